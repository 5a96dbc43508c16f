/*
 * Tests the quick-settings tile through Host: the state it shows, clicks with and without an
 * attached UI, the pending toggle that opens the app, and stopping or restarting a tunnel. After
 * each test the UI is detached and marked settled and any connection is stopped, so no tile or
 * core state carries over.
 */
package com.brirorex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.vpn.CoreState;

import host.Host;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickTileTest {
    private Host host;

    @Before
    public void startCore() {
        host = new Host();
        host.call("core", "startup", null);
    }

    @After
    public void stopCore() {
        host.call("quick_tile", "detach", null);
        host.call("quick_tile", "settled", null);
        if (CoreState.connected) {
            host.call("core", "stop", null);
        }
    }

    private void connect() throws Exception {
        host.call("core", "connect", Host.toJava(new JSONObject("{\"tag\":\"hk-1\",\"mode\":\"rule\"}")));
        host.answerVpnDialog(true);
    }

    @Test
    public void tileShowsBusyConnectedOrIdle() throws Exception {
        // The state numbers follow Android's Tile constants: 1 inactive while idle, 2 active while
        // connected, 0 unavailable while busy. A click with the UI attached leaves the tile busy.
        assertEquals("tile 加速 state 1 subtitle 未连接", host.showTile());
        connect();
        assertEquals("tile 加速 state 2 subtitle 已连接", host.showTile());
        host.call("quick_tile", "attach", null);
        host.clickTile();
        assertEquals("tile 加速 state 0 subtitle 连接中", host.showTile());
    }

    @Test
    public void attachedUiIsToldToToggleUntilItSettles() throws Exception {
        // With the UI attached, a click only invokes "toggle" on the quick_tile channel.
        assertEquals("ok null", host.call("quick_tile", "attach", null).toString());

        String out = host.run("tile click");

        assertTrue(out, out.contains("com.brirorex.main/quick_tile invoke toggle"));
        // Marking the toggle settled returns the tile to idle. After 46 more seconds it is still
        // idle, so no leftover timeout changes it later.
        assertEquals("ok null", host.call("quick_tile", "settled", null).toString());
        assertEquals("tile 加速 state 1 subtitle 未连接", host.showTile());
        host.advance(Duration.ofSeconds(46));
        assertEquals("tile 加速 state 1 subtitle 未连接", host.showTile());
    }

    @Test
    public void clickWithNothingToRestartOpensTheAppWithAPendingToggle() throws Exception {
        // With no earlier connection there is nothing to restart, so the click opens the app and
        // stores the pending toggle. Consuming it returns the toggle once and null after that.
        String out = host.run("tile click");

        assertTrue(out, out.contains("app opened: .MainActivity, pending action toggle"));
        assertEquals("toggle", host.call("quick_tile", "consumePendingAction", null).value);
        assertNull(host.call("quick_tile", "consumePendingAction", null).value);
    }

    @Test
    public void pendingActionIsGivenOnlyWithinTwoMinutesAndUntilCleared() {
        // The toggle is still given after 119 s but is gone after 121 s, and clearPendingAction
        // drops it at once.
        host.clickTile();
        host.advance(Duration.ofSeconds(119));
        assertEquals("toggle", host.call("quick_tile", "consumePendingAction", null).value);

        host.clickTile();
        host.advance(Duration.ofSeconds(121));
        assertNull(host.call("quick_tile", "consumePendingAction", null).value);

        host.clickTile();
        host.call("quick_tile", "clearPendingAction", null);
        assertNull(host.call("quick_tile", "consumePendingAction", null).value);
    }

    @Test
    public void clickStopsARunningTunnel() throws Exception {
        connect();

        // A click while connected stops the tunnel, leaving no service instance and the tile idle.
        host.clickTile();

        assertNull(CoreVpnService.instance.get());
        assertEquals("tile 加速 state 1 subtitle 未连接", host.showTile());
    }

    @Test
    public void clickBringsBackARevokedTunnelOnTheLastNode() throws Exception {
        connect();
        host.revoke();

        // After a revoke the click starts the tunnel again on the last node, so a service exists
        // and the state is connected.
        host.clickTile();

        assertTrue(CoreVpnService.instance.get() != null);
        assertTrue(new JSONObject((String) host.call("core", "getState", null).value).getBoolean("connected"));
    }

    @Test
    public void promptAddTileAsksTheSystemOnce() {
        // The call records the "prompted" flag in the efan_quick_tile preferences, which marks
        // that the prompt has been shown.
        assertEquals("ok null", host.call("quick_tile", "promptAddTile", null).toString());
        assertTrue(host.activity.getSharedPreferences("efan_quick_tile", 0).getBoolean("prompted", false));
    }
}
