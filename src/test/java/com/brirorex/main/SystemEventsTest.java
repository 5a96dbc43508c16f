/*
 * Exercises how a connected VPN reacts to system events: before each test the core is started,
 * connected with tag hk-1 in rule mode and the VPN dialog granted, and afterwards it is stopped if
 * still connected. Pressing the notification toggle or revoking must clear CoreVpnService's
 * instance, the former also clearing CoreState.connected and finishing the receiver's broadcast,
 * the latter leaving the tunnel descriptor at -1; a broadcast with another action must change
 * nothing.
 */
package com.brirorex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import app.vpn.CoreState;

import host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    private Host host;

    @Before
    public void connect() throws Exception {
        host = new Host();
        host.call("core", "startup", null);
        host.call("core", "connect", Host.toJava(new JSONObject("{\"tag\":\"hk-1\",\"mode\":\"rule\"}")));
        host.answerVpnDialog(true);
    }

    @After
    public void stopCore() {
        // CoreState is static and outlives each Host, so a core left connected would carry into
        // the next test; tests that already disconnected skip stop.
        if (CoreState.connected) {
            host.call("core", "stop", null);
        }
    }

    @Test
    public void notificationToggleStopsTheVpnAndFinishesTheBroadcast() {
        host.pressNotificationToggle();

        assertNull(CoreVpnService.instance.get());
        assertFalse(CoreState.connected);
        for (ShadowApplication.Wrapper registered : shadowOf(host.app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof VpnNotificationActionReceiver) {
                BroadcastReceiver.PendingResult broadcast = shadowOf(registered.broadcastReceiver).getOriginalPendingResult();
                assertTrue(shadowOf(broadcast).getFuture().isDone());
            }
        }
    }

    @Test
    public void otherBroadcastsToTheReceiverAreIgnored() {
        // setClass makes the intent explicit, so it does reach VpnNotificationActionReceiver and
        // only the receiver's action check keeps the VPN up.
        host.app.sendBroadcast(new Intent("com.brirorex.main.action.OTHER").setClass(host.app, VpnNotificationActionReceiver.class));
        host.settle();

        assertNotNull(CoreVpnService.instance.get());
        assertTrue(CoreState.connected);
    }

    @Test
    public void revokeClosesTheTunnelAndStopsTheService() {
        host.revoke();

        assertNull(CoreVpnService.instance.get());
        assertEquals(-1, ((Number) CoreVpnService.tunnelFd.get()).intValue());
    }
}
