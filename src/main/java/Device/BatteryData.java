/*
 * Tells the game the battery level and charging state: once InitBatteryState has registered the
 * receiver, each ACTION_BATTERY_CHANGED broadcast sends BatteryModule/BatteryChanged/<percent>,<1
 * when charging, else 0>. UnRegisterReceiver releases it, and does nothing when none is registered.
 */
package Device;

import Common.EngineCallback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryData {

    private static BroadcastReceiver mReceiver;

    public static void InitBatteryState(Activity activity) {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int charging = status == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0;
                EngineCallback.Do("BatteryModule", "BatteryChanged", level * 100 / scale + "," + charging);
            }
        };
        activity.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static void UnRegisterReceiver(Activity activity) {
        if (mReceiver != null) {
            activity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
