/*
 * Part of the small working replacement for the cloud speech SDK (see SpeechRecognizer): why a
 * session ended without a result. 10118 means that no speech was recognised.
 */
package com.iflytek.cloud;

public class SpeechError {
    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }
}
