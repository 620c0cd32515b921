/*
 * Checks RecallManager against its listener: version strings, the validation time-out threshold,
 * the answers it gives offline from stored flags, and an online check fed by a supplier that
 * parses a JSON RecallResult or returns null. Each callback name goes into calls in order, so one
 * string comparison checks both which callbacks ran and their order.
 */
package com.pelletix.net.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecallManagerTest {

    private final List<String> calls = new ArrayList<>();
    private final RecallManager.RecallListener listener = new RecallManager.RecallListener() {
        public void onValid() { calls.add("valid"); }
        public void onRecalled() { calls.add("recalled"); }
        public void onVersionConflict() { calls.add("versionConflict"); }
        public void onValidationTimeOut() { calls.add("timeOut"); }
        public void onNeverValidated() { calls.add("neverValidated"); }
        public void onLocked() { calls.add("locked"); }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives a test's Application, so it is cleared for each test to
        // let a new check start.
        ValidationTask.running = false;
    }

    private void init(long threshold, final String answer) {
        // A null answer makes the supplier return null, the no-answer case; otherwise the JSON
        // becomes the service's RecallResult.
        RecallManager.init(app, Object.class, () -> answer == null ? null : new Gson().fromJson(answer, RecallResult.class), threshold);
    }

    private void goOffline() {
        // With no active network, checkStatus answers from stored state at once, which is why the
        // offline test reads calls without waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void runOnline() throws Exception {
        RecallManager.checkStatus(listener);
        // Polls up to 100 times, 20 ms apart, idling the main looper each time so posted callbacks
        // run; it stops at the first recorded callback.
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void versionsCompareSegmentBySegment() {
        // Segments compare as numbers: 2 is less than 10, so 1.2.3 is lower; and 1.2 sorts below
        // 1.2.0.
        assertEquals(-1, (int) RecallManager.compareVersions("1.2.3", "1.10"));
        assertEquals(-1, (int) RecallManager.compareVersions("1.2", "1.2.0"));
        assertEquals(0, (int) RecallManager.compareVersions("1.0.0", "1.0.0"));
        assertEquals(1, (int) RecallManager.compareVersions("2.0", "1.9.9"));
    }

    @Test
    public void thresholdDecidesTheValidationTimeOut() {
        // -1 never times out, 0 times out here, and 60000 times out until recordValidationTime
        // stores a time.
        init(-1, null);
        assertFalse(RecallManager.isValidationTimedOut());
        init(0, null);
        assertTrue(RecallManager.isValidationTimedOut());
        init(60000, null);
        assertTrue(RecallManager.isValidationTimedOut());
        RecallManager.recordValidationTime();
        assertFalse(RecallManager.isValidationTimedOut());
    }

    @Test
    public void offlineAnswersInStoredOrder() {
        init(-1, null);
        goOffline();
        // Nothing stored yet gives locked; each following step adds one flag, giving valid,
        // versionConflict, then recalled, and with both flags cleared and threshold 0,
        // neverValidated.
        RecallManager.checkStatus(listener);
        RecallManager.markValidated();
        RecallManager.checkStatus(listener);
        RecallManager.saveRecalled(true);
        RecallManager.checkStatus(listener);
        RecallManager.saveDecommissioned(true);
        RecallManager.checkStatus(listener);
        RecallManager.saveDecommissioned(false);
        RecallManager.saveRecalled(false);
        init(0, null);
        RecallManager.checkStatus(listener);
        assertEquals("[locked, valid, versionConflict, recalled, neverValidated]", calls.toString());
    }

    @Test
    public void serviceAnswerIsStoredThenOneListenerCalled() throws Exception {
        init(1296000000L, "{\"appId\":\"a\",\"minVersion\":\"9.0\",\"recalled\":false,\"decommissioned\":false}");
        // Only timeOut is called, yet the answer's minimum version, the validation and its time
        // are all stored.
        runOnline();
        assertEquals("[timeOut]", calls.toString());
        assertTrue(RecallManager.hasValidated());
        assertEquals("9.0", RecallManager.getValidVersion());
        assertTrue(RecallManager.isVersionConflict());
        assertFalse(RecallManager.isValidationTimedOut());
    }

    @Test
    public void noServiceAnswerLocksANeverValidatedApp() throws Exception {
        init(1296000000L, null);
        runOnline();
        // A second wait after the first callback would catch any later one, so the list proves
        // exactly one arrived.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[locked]", calls.toString());
        assertFalse(RecallManager.hasValidated());
    }
}
