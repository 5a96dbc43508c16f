/*
 * Checks that the core channel is gated by startup: each of the eleven listed methods first
 * answers not_started; "core startup" must then report ok, create the Core folder under the app's
 * files directory, emit events setting the socket protector, that folder and the app-data
 * callback, plus a startup event whose Base64 value names the package, and getState must then
 * answer without an error code.
 */
package com.brirorex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startupHandsTheCoreItsPartsAndUnlocksTheOtherMethods() throws Exception {
        Host host = new Host();
        String[] methods = {"connect", "stop", "setTagAndMode", "updateAppProxyRules", "probeServerLatency",
                "setAccessToken", "getAppData", "getCachedAppData", "getForceAppData", "request", "getState"};
        for (String method : methods) {
            assertEquals(method, "not_started", host.call("core", method, null).code);
        }

        String out = host.run("core startup");

        assertTrue(out, out.contains("core startup: ok"));
        assertTrue(new File(host.app.getFilesDir(), "Core").isDirectory());
        assertTrue(out.contains("\"event\":\"setSocketProtector\",\"value\":\"set\""));
        assertTrue(out.contains("\"event\":\"setAppDirectory\",\"value\":\"" + new File(host.app.getFilesDir(), "Core")));
        assertTrue(out.contains("\"event\":\"setAppDataCallback\",\"value\":\"set\""));
        // The (?s) flag lets .* span the newline-separated lines that run() returns, so the whole
        // output reduces to the value captured from the startup event.
        String metadata = out.replaceAll("(?s).*\"event\":\"startup\",\"value\":\"([^\"]*)\".*", "$1");
        assertTrue(new String(Base64.decode(metadata, Base64.NO_WRAP), "UTF-8").contains("\"PackageName\":\"com.brirorex.main\""));
        assertNull(host.call("core", "getState", null).code);
    }
}
