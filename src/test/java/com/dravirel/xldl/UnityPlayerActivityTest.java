/*
 * Checks UnityPlayerActivity as the host runs it: a full-screen window holding the focused
 * UnityPlayer view, lifecycle and input events passed on to the player, accelerometer turns
 * reported to the game, clipboard and safe-top queries, the record permission answer, device
 * strings, and a call that has no func.
 */
package com.dravirel.xldl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class UnityPlayerActivityTest extends LaunchedGame {

    @Test
    public void startsFullScreenWithTheUnityPlayerAndForwardsEvents() {
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof UnityPlayer && content.getChildAt(0).isFocused());
        assertTrue(logs("SpeechUtility").contains("createUtility appid=eyou_msc"));
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        // One accelerometer listener is registered at start; the later check expects destroy to
        // remove it.
        assertEquals(1, sensors.getListeners().size());

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
        // Resume and focus come from startup, then the back key, the portrait change
        // (ORIENTATION_PORTRAIT is 1), low memory from the critical trim level, and finally pause
        // and quit on destroy.
        assertEquals(Arrays.asList("resume", "windowFocusChanged true",
                "injectEvent KeyEvent", "configurationChanged 1", "lowMemory", "pause", "quit"), logs("UnityPlayer"));
    }

    @Test
    public void turnsOfMoreThanFiftyDegreesReachTheGame() {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int angle : new int[]{90, 120, 270, 180}) {
            // The angle is turned into a gravity vector: 90 gives (-9.8, 0), 180 gives (0, -9.8)
            // and 270 gives (9.8, 0).
            double rad = Math.toRadians(90 - angle);
            float[] gravity = {(float) (-9.8 * Math.cos(rad)), (float) (9.8 * Math.sin(rad)), 0};
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
            if (angle == 120) {
                // 120 is only 30 degrees from the reported 90, so nothing is sent for it and the
                // answer stays the one for 90.
                assertEquals(4, game.CallIntFunc("{\"module\":\"SystemData\",\"func\":\"OrientationChanged\"}"));
            }
        }
        assertEquals(Arrays.asList("SDKSystem/OrientationChanged/90", "SDKSystem/OrientationChanged/270",
                "SDKSystem/OrientationChanged/180"), sent());
        assertEquals(3, game.CallIntFunc("{\"module\":\"SystemData\",\"func\":\"OrientationChanged\"}"));
    }

    @Test
    public void clipboardAndSafeTop() {
        game.GameCallInto("{\"module\":\"SystemData\",\"func\":\"Clipboard\",\"data\":\"room 42\"}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String safeTop = "{\"module\":\"SystemData\",\"func\":\"GetSafeTop\"}";
        // With no display cutout the safe top is 0.
        assertEquals(0, game.CallIntFunc(safeTop));
        ViewRootImpl root = game.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        // A cutout with a 96-pixel left inset and a 20-pixel bottom inset, bounded by a 96x50
        // rectangle at the top-left corner.
        state.setDisplayCutout(new DisplayCutout(Insets.of(96, 0, 0, 20), new Rect(0, 0, 96, 50), null, null, null));
        root.getInsetsController().onStateChanged(state);
        // Idling lets the new insets reach the window before the safe top is queried again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(96, game.CallIntFunc(safeTop));
    }

    @Test
    public void recordPermissionAnswersOneOrZero() {
        String ask = "{\"module\":\"SDKSystem\",\"func\":\"RecordPermission\"}";
        game.GameCallInto(ask);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer to the first request must send 0; once the permission is granted, asking
        // again must send 1.
        game.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.GameCallInto(ask);
        assertEquals(Arrays.asList("SDKSystem/RecordPermission/0", "SDKSystem/RecordPermission/1"), sent());
    }

    @Test
    public void deviceStrings() throws Exception {
        String imei = "{\"module\":\"SDKSystem\",\"func\":\"GetIMEI\"}";
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        // Without READ_PHONE_STATE the IMEI answer is an empty string.
        assertEquals("", game.CallStringFunc(imei));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Below API 26 the IMEI is the device id.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked so that the device id path is taken, then restored so that the next
        // query uses the IMEI path; a distinct IMEI value proves that path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        assertEquals("356938035643809", game.CallStringFunc(imei));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        telephony.setImei("356938035643810");
        assertEquals("356938035643810", game.CallStringFunc(imei));

        assertEquals("com.example.eyou", game.CallStringFunc("{\"module\":\"SDKSystem\",\"func\":\"GetPackageName\"}"));
        String obbPath = "{\"module\":\"SDKSystem\",\"func\":\"GetObbPath\"}";
        // The OBB path stays empty until the main OBB file exists under the external storage's
        // Android/obb/<package> folder.
        assertEquals("", game.CallStringFunc(obbPath));
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.eyou/main.0.com.example.eyou.obb");
        obb.getParentFile().mkdirs();
        obb.createNewFile();
        assertEquals(obb.getPath(), game.CallStringFunc(obbPath));
    }

    @Test
    public void aCallWithoutFuncIsOnlyLogged() {
        game.GameCallInto("{\"module\":\"SDKSystem\"}");
        // A call without func only logs the JSONException as the second GameCallInto entry; a
        // string call answers "" and nothing reaches the game.
        assertEquals("org.json.JSONException: No value for func", logs("GameCallInto").get(1));
        assertEquals("", game.CallStringFunc("{\"module\":\"SDKSystem\"}"));
        assertTrue(sent().isEmpty());
    }
}
