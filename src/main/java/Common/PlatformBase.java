/*
 * Base of the platform SDK delegates that EngineActivity keeps in mSdkDelegate. The lifecycle hooks
 * do nothing by default, and the four call routes answer like EngineActivity's own fallbacks:
 * nothing, 0, false and "".
 */
package Common;

import android.content.Intent;
import android.content.res.Configuration;

public abstract class PlatformBase {

    public abstract void Init(EngineActivity activity);

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void callMethodCallback(String func, String json) {
    }

    public int CallIntFunc(String func, String json) {
        return 0;
    }

    public boolean CallBoolFunc(String func, String json) {
        return false;
    }

    public String CallStringFunc(String func, String json) {
        return "";
    }
}
