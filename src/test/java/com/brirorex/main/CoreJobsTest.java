/*
 * End-to-end tests of the core channel methods through Host, each starting with two installed apps
 * and a started core. A connect may stay open until the VPN consent dialog is answered. The answer
 * then shows the tunnel routes and per-app lists that the shadow builder recorded. Arguments
 * missing or empty are refused with invalid_arguments before the core is reached.
 */
package com.brirorex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.vpn.CoreState;

import client.Mobile;

import host.Host;
import host.ShadowVpnBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private Host host;

    @Before
    public void startCore() {
        host = new Host();
        host.install("org.example.browser", "Browser");
        host.install("org.example.chat", "Chat");
        host.call("core", "startup", null);
    }

    /**
     * CoreState keeps its fields in statics, so a connection left open would carry over into the
     * next test.
     */
    @After
    public void stopCore() {
        if (CoreState.connected) {
            host.call("core", "stop", null);
        }
    }

    private static Object args(String json) throws JSONException {
        return Host.toJava(new JSONObject(json));
    }

    /**
     * An answer that is not done yet is waiting on the VPN consent dialog; approving the dialog
     * lets the service start and the answer settle.
     */
    private Host.Answer connect(String json) throws JSONException {
        Host.Answer answer = host.call("core", "connect", args(json));
        if (!answer.done) {
            host.answerVpnDialog(true);
        }
        return answer;
    }

    private JSONObject state() throws JSONException {
        return new JSONObject((String) host.call("core", "getState", null).value);
    }

    @Test
    public void connectDeniedInTheVpnDialogFails() throws Exception {
        // Until the dialog is answered, the call stays open.
        Host.Answer answer = host.call("core", "connect", args("{\"tag\":\"hk-1\",\"mode\":\"rule\"}"));
        assertFalse(answer.done);

        host.answerVpnDialog(false);

        // After a denial, no service instance is left behind.
        assertEquals("vpn_permission_denied", answer.code);
        assertNull(CoreVpnService.instance.get());
    }

    @Test
    public void connectInRuleModeTunnelsOnlyTheAllowedApps() throws Exception {
        Host.Answer answer = connect("{\"tag\":\"hk-1\",\"mode\":\"rule\",\"appProxyRules\":{\"enabled\":true,"
                + "\"bypassMode\":false,\"packages\":[\"org.example.browser\",\"org.example.missing\"]}}");

        assertEquals("ok ", answer.toString());
        assertEquals(List.of("198.18.16.0/20", "0.0.0.0/1", "128.0.0.0/1", "::/0"), ShadowVpnBuilder.last.routes);
        assertEquals(List.of("org.example.browser"), ShadowVpnBuilder.last.allowed);
        JSONObject state = state();
        assertTrue(state.getBoolean("connected"));
        assertEquals("hk-1", state.getString("selectTag"));
        assertEquals("rule", state.getString("mode"));
        assertEquals("CONNECTED", state.getString("status"));
        assertEquals("已连接", state.getString("statusText"));
    }

    @Test
    public void connectInGlobalModeBypassesTheListedApps() throws Exception {
        connect("{\"tag\":\"hk-2\",\"mode\":\"global\",\"appProxyRules\":{\"packages\":[\"org.example.chat\"]}}");

        assertEquals(List.of("198.18.16.0/20", "0.0.0.0/0", "::/0"), ShadowVpnBuilder.last.routes);
        assertEquals(List.of("com.brirorex.main", "org.example.chat"), ShadowVpnBuilder.last.disallowed);
    }

    @Test
    public void connectWithAnEmptyTagIsRefused() throws Exception {
        assertEquals("invalid_arguments", host.call("core", "connect", args("{\"tag\":\"\",\"mode\":\"rule\"}")).code);
    }

    @Test
    public void connectRetriesOnceWhenTheCoreIsStillConnected() throws Exception {
        // After a revoke the core still counts as connected. Clearing the recorded output keeps
        // only this call's events, which must show a disconnect before the retried connect.
        connect("{\"tag\":\"hk-1\",\"mode\":\"rule\"}");
        host.revoke();
        host.fromApp.clear();

        String out = host.run("core connect {\"tag\":\"hk-1\",\"mode\":\"rule\"}");

        assertTrue(out, out.indexOf("\"event\":\"disconnect\"") < out.indexOf("\"event\":\"connect\""));
        assertTrue(out, out.contains("core connect: ok"));
        assertTrue(state().getBoolean("connected"));
    }

    @Test
    public void stopDisconnectsTheCoreAndStopsTheService() throws Exception {
        connect("{\"tag\":\"hk-1\",\"mode\":\"rule\"}");

        // Stopping removes the service instance, resets the core's tunnel descriptor to -1 and
        // puts the status back to IDLE.
        assertEquals("ok ", host.call("core", "stop", null).toString());

        assertNull(CoreVpnService.instance.get());
        assertEquals(-1, Mobile.getTunnelFileDescriptor());
        JSONObject state = state();
        assertFalse(state.getBoolean("connected"));
        assertEquals("IDLE", state.getString("status"));
    }

    @Test
    public void setTagAndModeSwitchesTheCore() throws Exception {
        // Works without a connection and reaches the core itself, as Mobile.getTagAndMode shows.
        // An empty mode is refused.
        assertEquals("ok ", host.call("core", "setTagAndMode", args("{\"tag\":\"jp-1\",\"mode\":\"global\"}")).toString());

        assertEquals("jp-1", state().getString("selectTag"));
        assertEquals("global", state().getString("mode"));
        assertEquals("jp-1", new JSONObject(Mobile.getTagAndMode()).getString("tag"));
        assertEquals("invalid_arguments", host.call("core", "setTagAndMode", args("{\"tag\":\"jp-1\",\"mode\":\"\"}")).code);
    }

    @Test
    public void updateAppProxyRulesReconnectsOnlyWhileConnected() throws Exception {
        // While not connected the rules are accepted but no tunnel is built, because the last
        // builder stays the same instance. While connected the tunnel is rebuilt, and with
        // bypassMode false only chat is allowed.
        String rules = "{\"appProxyRules\":{\"bypassMode\":false,\"packages\":[\"org.example.chat\"]}}";
        ShadowVpnBuilder before = ShadowVpnBuilder.last;
        assertEquals("ok ", host.call("core", "updateAppProxyRules", args(rules)).toString());
        assertSame(before, ShadowVpnBuilder.last);

        connect("{\"tag\":\"hk-1\",\"mode\":\"rule\"}");
        assertEquals("ok ", host.call("core", "updateAppProxyRules", args(rules)).toString());

        assertEquals(List.of("org.example.chat"), ShadowVpnBuilder.last.allowed);
        assertTrue(state().getBoolean("connected"));
    }

    @Test
    public void probeServerLatencyAnswersWithTheCoresProbe() throws Exception {
        // The answer's value is the core's probe JSON, which carries the tag. A missing tag is
        // refused.
        Host.Answer answer = host.call("core", "probeServerLatency", args("{\"tag\":\"hk-1\"}"));

        assertEquals("hk-1", new JSONObject((String) answer.value).getString("tag"));
        assertEquals("invalid_arguments", host.call("core", "probeServerLatency", args("{}")).code);
    }

    @Test
    public void setAccessTokenGivesTheCoreItsToken() throws Exception {
        // Once the token is set the core's app data is available. An empty token is refused.
        assertEquals("ok ", host.call("core", "setAccessToken", args("{\"token\":\"t-1\"}")).toString());

        assertTrue(Mobile.getAppData().contains("\"tag\""));
        assertEquals("invalid_arguments", host.call("core", "setAccessToken", args("{\"token\":\"\"}")).code);
    }

    @Test
    public void requestDefaultsToGet() throws Exception {
        // With no method given the request goes out as GET. A request without a path is refused.
        JSONObject reply = new JSONObject((String) host.call("core", "request", args("{\"path\":\"/user/info\"}")).value);

        assertEquals("GET", reply.getString("method"));
        assertEquals("/user/info", reply.getString("path"));
        assertEquals("invalid_arguments", host.call("core", "request", args("{\"method\":\"POST\"}")).code);
    }

    @Test
    public void getAppDataAndTheCachedCopyComeFromTheCore() throws Exception {
        // The forced fetch reflects the tag just set, and getCachedAppData afterwards returns the
        // very same string.
        host.call("core", "setAccessToken", args("{\"token\":\"t-1\"}"));
        host.call("core", "setTagAndMode", args("{\"tag\":\"sg-1\",\"mode\":\"rule\"}"));

        String data = (String) host.call("core", "getAppData", args("{\"force\":true}")).value;

        assertEquals("sg-1", new JSONObject(data).getString("tag"));
        assertEquals(data, host.call("core", "getCachedAppData", null).value);
    }
}
