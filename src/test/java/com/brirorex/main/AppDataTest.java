/*
 * Tests the forced app-data request through Host. The request answers with the data only after the
 * core's app-data callback arrives, and the same data also reaches the app_data event stream. A
 * second request made while one is pending is refused, and the first times out when the core does
 * not respond.
 */
package com.brirorex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.vpn.CoreState;

import host.Host;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    @Test
    public void forcedAppDataSettlesTheCallAndReachesTheStream() throws Exception {
        Host host = new Host();
        host.call("core", "startup", null);
        // With no access token the core has no app data, so the forced call fails with
        // empty_app_data.
        assertEquals("empty_app_data", host.call("core", "getForceAppData", null).code);

        // Listening first lets the event raised by the forced call show up in the run's output.
        host.run("listen app_data");
        host.call("core", "setAccessToken", Host.toJava(new JSONObject("{\"token\":\"t-1\"}")));
        String out = host.run("core getForceAppData");

        assertTrue(out, out.contains("com.brirorex.main/app_data event {\"tag\""));
        assertTrue(out, out.contains("core getForceAppData: ok {\"tag\""));
    }

    @Test
    public void aSecondCallWaitsItsTurnAndASlowCoreTimesOut() throws Exception {
        Host host = new Host();
        host.call("core", "startup", null);
        CountDownLatch coreBusy = new CountDownLatch(1);
        // This waiting task occupies the core executor, and the test relies on it to keep the
        // first request from completing.
        CoreState.executor.execute(() -> {
            try {
                coreBusy.await();
            } catch (InterruptedException ignored) {
            }
        });

        Host.Answer first = host.send("core", "getForceAppData", null);
        assertEquals("app_data_request_pending", host.send("core", "getForceAppData", null).code);
        // Advancing the main looper by 30 s of fake time lets the pending request's timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals("app_data_timeout", first.code);
        // Releasing the latch and settling lets the queued core work drain before the test ends.
        coreBusy.countDown();
        host.settle();
    }
}
