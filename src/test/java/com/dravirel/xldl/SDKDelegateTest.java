/*
 * Checks SDKDelegate through the game's SDKPlatform calls. A price in the table must reach the
 * store, whose answer becomes the pay result, while an unknown price must fail at once. The
 * channel is read back, and the crash reporter's user id is checked after SubmitExtendData.
 */
package com.dravirel.xldl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SDKDelegateTest extends LaunchedGame {

    @Test
    public void payForAPriceInTheTableGoesToTheStoreAndComesBackUnpaid() {
        game.GameCallInto("{\"module\":\"SDKPlatform\",\"func\":\"Pay\",\"price\":\"2.99\"}");
        // The store is expected to log one purchase and report it unpaid, which becomes PayResult
        // 0.
        assertEquals(Collections.singletonList("purchase com.eyougame.lostlineage.299: unpaid"), logs("AppStore"));
        assertEquals(Collections.singletonList("SDKPlatform/PayResult/0"), sent());
    }

    @Test
    public void payForAPriceNotInTheTableFailsAtOnce() {
        game.GameCallInto("{\"module\":\"SDKPlatform\",\"func\":\"Pay\",\"price\":\"1.23\"}");
        // No table row has price 1.23, so the store is never called and 0 is sent straight away.
        assertTrue(logs("AppStore").isEmpty());
        assertEquals(Collections.singletonList("SDKPlatform/PayResult/0"), sent());
    }

    @Test
    public void channel() {
        assertEquals("xl_eyou_en", game.CallStringFunc("{\"module\":\"SDKPlatform\",\"func\":\"GetChannel\"}"));
    }

    @Test
    public void submitExtendDataSetsTheCrashReportUserOnce() {
        // As the game would, with the report upload put off beyond the test.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(game.getApplicationContext());
        strategy.setAppReportDelay(600000);
        CrashReport.initCrashReport(game.getApplicationContext(), "eyou", false, strategy);
        game.GameCallInto("{\"module\":\"SDKPlatform\",\"func\":\"SubmitExtendData\",\"server_name\":\"S1\",\"role_name\":\"Hero\"}");
        game.GameCallInto("{\"module\":\"SDKPlatform\",\"func\":\"SubmitExtendData\",\"server_name\":\"S2\",\"role_name\":\"Mage\"}");
        // The user id is server_name and role_name joined with a comma, and the second submit must
        // not replace the first one.
        assertEquals("S1,Hero", CrashReport.getUserId());
    }
}
