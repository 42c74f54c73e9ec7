/*
 * Test base: launches UnityPlayerActivity as the host starts it, on a device with an accelerometer,
 * and closes it after each test.
 */
package com.dravirel.xldl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedGame {
    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity game;

    @Before
    public void launch() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
    }

    @After
    public void close() {
        if (!game.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Messages that the app has sent to the game, as module/func/data. */
    static List<String> sent() {
        return logs("Unity");
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
