/*
 * Part of the small working replacement for the cloud speech SDK (see SpeechRecognizer): one piece
 * of recognised text.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mText;

    public RecognizerResult(String text) {
        mText = text;
    }

    public String getResultString() {
        return mText;
    }
}
