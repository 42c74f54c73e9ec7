/*
 * Part of the small working replacement for the cloud speech SDK (see SpeechRecognizer): there is no
 * cloud to sign in to, so creating the utility only logs the parameters (the app id) it is given.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        Log.i("SpeechUtility", "createUtility " + params);
        return new SpeechUtility();
    }
}
