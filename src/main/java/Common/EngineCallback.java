/*
 * Sends results back to the game. Do hands module, func and data to the Unity player's
 * UnitySendMessage, and SetCrashReportUser gives the crash reporter (Bugly) the user id that its
 * reports carry.
 */
package Common;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

public class EngineCallback {

    public static void Do(String module, String func, String data) {
        UnityPlayer.UnitySendMessage(module, func, data);
    }

    public static void SetCrashReportUser(String user) {
        CrashReport.setUserId(user);
    }
}
