/*
 * Part of the small working replacement for the cloud speech SDK (see SpeechRecognizer): told the
 * result of creating the recognizer, 0 for success.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
