/*
 * Checks the battery and brightness modules through the game's JSON calls. Battery broadcasts are
 * sent to the running activity, and the test checks which messages reach the game before and after
 * the activity is destroyed.
 */
package com.dravirel.xldl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Test;

public class DeviceTest extends LaunchedGame {

    /**
     * The main looper is idled so that the registered receiver runs before the caller checks the
     * messages.
     */
    private void battery(int level, int scale, int status) {
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryChangesReachTheGameUntilTheActivityCloses() {
        game.GameCallInto("{\"module\":\"BatteryModule\",\"func\":\"Init\"}");
        // A second Init must not add a second receiver, or each broadcast would be reported twice.
        game.GameCallInto("{\"module\":\"BatteryModule\",\"func\":\"Init\"}");
        // 40 out of a scale of 50 gives 40*100/50 = 80, and the charging status adds 1, giving
        // "80,1".
        battery(40, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        controller.pause().stop().destroy();
        // Sent after destroy, so no third message is expected.
        battery(30, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(Arrays.asList("BatteryModule/BatteryChanged/80,1", "BatteryModule/BatteryChanged/10,0"), sent());
    }

    @Test
    public void brightness() {
        game.GameCallInto("{\"module\":\"SystemBright\",\"func\":\"SetBright\",\"bright\":128}");
        assertEquals(128 / 255f, game.getWindow().getAttributes().screenBrightness, 0.001);
        // A SetBright call without a bright value leaves the window brightness at 128/255.
        game.GameCallInto("{\"module\":\"SystemBright\",\"func\":\"SetBright\"}");
        assertEquals(128 / 255f, game.getWindow().getAttributes().screenBrightness, 0.001);

        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
        // GetBright answers the system setting, 77, not the window's own brightness.
        assertEquals(77, game.CallIntFunc("{\"module\":\"SystemBright\",\"func\":\"GetBright\"}"));
    }
}
