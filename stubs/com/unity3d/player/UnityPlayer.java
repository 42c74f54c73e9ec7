/*
 * Stand-in for the Unity engine's player view, which can't be had outside Unity. It is a plain
 * FrameLayout built from the activity; each call from the activity is logged under the tag
 * "UnityPlayer", and UnitySendMessage logs each message meant for the game under the tag "Unity" as
 * gameObject/method/message, so a run shows what the game receives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "/" + method + "/" + message);
    }

    public void quit() {
        Log.d("UnityPlayer", "quit");
    }

    public void pause() {
        Log.d("UnityPlayer", "pause");
    }

    public void resume() {
        Log.d("UnityPlayer", "resume");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("UnityPlayer", "windowFocusChanged " + hasFocus);
    }

    public void lowMemory() {
        Log.d("UnityPlayer", "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d("UnityPlayer", "configurationChanged " + newConfig.orientation);
    }

    public boolean injectEvent(InputEvent event) {
        Log.d("UnityPlayer", "injectEvent " + event.getClass().getSimpleName());
        return true;
    }
}
