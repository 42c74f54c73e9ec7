/*
 * Starts the app the way Android would and plays the game's part: launches UnityPlayerActivity under
 * Robolectric, on a device with the manifest's permissions granted, then reads one game call a line from
 * standard input, naming the activity's method and its JSON, for example
 *   CallStringFunc {"module":"SDKSystem","func":"GetPackageName"}
 * It prints each answer, each message that the app sends to the game (tag "Unity") and the app's
 * log, starts the app's own activities that the app asks for, prints the other requests, and closes
 * the activity at the end of input.
 */
package com.dravirel.xldl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Robolectric leaves threads behind that would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // The device: an accelerometer, an IMEI and a screen brightness setting.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            String[] call = line.trim().split(" ", 2);
            Method method = null;
            for (Method m : UnityPlayerActivity.class.getMethods()) {
                if (m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1) {
                    method = m;
                }
            }
            if (method == null) {
                System.out.println("no game call: " + line);
                continue;
            }
            Object answer = method.invoke(game.get(), (Object[]) Arrays.copyOfRange(call, 1, call.length));
            if (method.getReturnType() != void.class) {
                System.out.println(call[0] + " answers: " + answer);
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                } else {
                    System.out.println("asks Android for: " + next);
                }
            }
        }
        game.pause().stop().destroy();
    }
}
