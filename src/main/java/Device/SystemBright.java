/*
 * Screen brightness: SetBright sets the activity window's brightness from 0..255, and
 * getSystemBrightness reads the system setting.
 */
package Device;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public class SystemBright {

    public static void SetBright(final Activity activity, final int bright) {
        activity.runOnUiThread(() -> {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = bright / 255f;
            activity.getWindow().setAttributes(lp);
        });
    }

    public static int getSystemBrightness(Activity activity) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }
}
