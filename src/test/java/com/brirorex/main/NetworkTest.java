/*
 * Tests that, while connected, each reported underlying network reaches the core as its DNS
 * servers and its physical interface. Only a change from one interface to another is announced as
 * a network change.
 */
package com.brirorex.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Test
    public void theCoreFollowsTheUnderlyingNetwork() throws Exception {
        Host host = new Host();
        host.call("core", "startup", null);
        host.call("core", "connect", Host.toJava(new JSONObject("{\"tag\":\"hk-1\",\"mode\":\"rule\"}")));
        host.answerVpnDialog(true);

        // The command gives the interface name and then its DNS addresses.
        String first = host.run("network wlan0 8.8.8.8");
        String second = host.run("network rmnet0 1.1.1.1 198.18.0.2 fd00:198:18::2");

        assertTrue(first, first.contains("{\"event\":\"setSystemDnsServers\",\"value\":\"[\\\"8.8.8.8\\\"]\"}"));
        assertTrue(first, first.contains("{\"event\":\"setPhysicalInterface\",\"value\":\"wlan0\"}"));
        // The first network only sets the interface; onNetworkChange appears only once the
        // interface changes to rmnet0.
        assertFalse(first, first.contains("onNetworkChange"));
        assertTrue(second, second.contains("{\"event\":\"setSystemDnsServers\",\"value\":\"[\\\"1.1.1.1\\\"]\"}"));
        assertTrue(second, second.contains("{\"event\":\"onNetworkChange\",\"value\":\"rmnet0\"}"));
    }
}
