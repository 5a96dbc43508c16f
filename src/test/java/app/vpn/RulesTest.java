/*
 * Robolectric tests for parsing app-proxy rules, error text and core errors, and for how
 * CoreVpnService applies tunnel settings. Each tunnel test runs the service through create,
 * startCommand and destroy. It then reads the values the shadow VPN builder recorded.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brirorex.main.CoreVpnService;

import host.Host;
import host.ShadowVpnBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Host.toJava turns the JSON into plain Java maps and lists, the shape parseAppProxyConfig
     * takes.
     */
    private static Map rules(String json) throws Exception {
        return (Map) Host.toJava(new JSONObject(json));
    }

    @Test
    public void appProxyRulesAreOnWhenEnabledOrWhenPackagesAreListed() throws Exception {
        // A non-empty package list turns the rules on with no enabled flag, and bypass mode
        // defaults to true. The empty string and the number 7 are dropped, which leaves only
        // "a.b".
        AppProxyConfig listed = CoreState.parseAppProxyConfig(rules("{\"appProxyRules\":{\"packages\":[\"a.b\",\"\",7]}}"));
        assertTrue(listed.enabled);
        assertTrue(listed.bypassMode);
        assertEquals(Set.of("a.b"), listed.packages);

        // An explicit enabled false wins even though a package is listed.
        AppProxyConfig disabled = CoreState.parseAppProxyConfig(rules("{\"appProxyRules\":{\"enabled\":false,\"bypassMode\":false,\"packages\":[\"a.b\"]}}"));
        assertFalse(disabled.enabled);
        assertFalse(disabled.bypassMode);

        // An empty rules object comes out disabled. A non-object value, or null input, returns the
        // shared DEFAULT instance itself, which is why assertSame is used.
        assertFalse(CoreState.parseAppProxyConfig(rules("{\"appProxyRules\":{}}")).enabled);
        assertSame(AppProxyConfig.DEFAULT, CoreState.parseAppProxyConfig(rules("{\"appProxyRules\":\"all\"}")));
        assertSame(AppProxyConfig.DEFAULT, CoreState.parseAppProxyConfig(null));
    }

    @Test
    public void onlyPlainOrChineseErrorTextIsShown() {
        // An address with a port, blank text and English-only text all give the fallback. Only
        // text containing Chinese is shown, trimmed.
        assertEquals("fallback", ErrorMessages.pickDisplayMessage("dial tcp 1.2.3.4:443: connection refused", "fallback"));
        assertEquals("fallback", ErrorMessages.pickDisplayMessage("  ", "fallback"));
        assertEquals("fallback", ErrorMessages.pickDisplayMessage("something broke", "fallback"));
        assertEquals("节点不可用", ErrorMessages.pickDisplayMessage(" 节点不可用 ", "fallback"));
        assertEquals("请先完成 startup", ErrorMessages.pickDisplayMessage("请先完成 startup", "fallback"));
    }

    @Test
    public void coreErrorsAreReadFromTheirJson() {
        // Blank input gives null, a JSON object gives its error field, and any other text comes
        // back trimmed.
        assertEquals(null, CoreState.parseError("  "));
        assertEquals("already connected", CoreState.parseError("{\"error\":\"already connected\"}"));
        assertEquals("plain failure", CoreState.parseError(" plain failure "));
    }

    private static ShadowVpnBuilder startTunnel(String mode, String settings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoreVpnService.class)
                .putExtra("mode", mode).putExtra("tunnel_settings", settings);
        // A null prepare result makes the shadow treat VPN permission as already granted, so
        // startCommand reaches the builder.
        ShadowVpnService.setPrepareResult(null);
        Robolectric.buildService(CoreVpnService.class, intent).create().startCommand(0, 1).destroy();
        // ShadowVpnBuilder.last is the builder of the most recent start, so each call returns the
        // values of its own run.
        return ShadowVpnBuilder.last;
    }

    @Test
    public void tunnelSettingsFromTheCoreApplyWithinLimits() {
        // The DNS entry is trimmed. The empty ipv6 address adds no IPv6 address, yet the routes
        // still end with ::/0 even though the ipv6 routes array is empty. The app's own package is
        // always disallowed, and the tunnel is not metered.
        ShadowVpnBuilder tunnel = startTunnel("rule", "{\"mtu\":1400,\"dnsServers\":[\" 9.9.9.9 \"],"
                + "\"ipv4\":{\"address\":\"10.0.0.2\",\"prefixLength\":30,\"routes\":[{\"address\":\"0.0.0.0\",\"prefixLength\":0}]},"
                + "\"ipv6\":{\"address\":\"\",\"routes\":[]}}");

        assertEquals(1400, tunnel.mtu);
        assertEquals(List.of("9.9.9.9"), tunnel.dnsServers);
        assertEquals(List.of("10.0.0.2/30"), tunnel.addresses);
        assertEquals(List.of("0.0.0.0/0", "::/0"), tunnel.routes);
        assertEquals(List.of("com.brirorex.main"), tunnel.disallowed);
        assertFalse(tunnel.metered);

        // An MTU of 100 or of 9001 is out of range and falls back to the default of 9000, so 9000
        // is the largest accepted value.
        assertEquals(9000, startTunnel("rule", "{\"mtu\":100}").mtu);
        assertEquals(9000, startTunnel("rule", "{\"mtu\":9001}").mtu);
    }

    @Test
    public void missingOrBrokenSettingsFallBackToTheDefaults() {
        ShadowVpnBuilder tunnel = startTunnel("global", "{broken");

        assertEquals(9000, tunnel.mtu);
        assertEquals(List.of("198.18.0.2", "fd00:198:18::2"), tunnel.dnsServers);
        assertEquals(List.of("198.18.0.1/24", "fd00:198:18::1/126"), tunnel.addresses);
        assertEquals(List.of("198.18.16.0/20", "0.0.0.0/0", "::/0"), tunnel.routes);
    }

    @Test
    public void settingsWithoutIpv6CanBeKeptInASet() {
        // A null ipv6 family must not break equals or hashCode, or the settings could not be found
        // again in a HashSet.
        TunnelNetworkSettings settings = new TunnelNetworkSettings(9000, List.of("9.9.9.9"), new TunnelFamily("10.0.0.2", 30, List.of()), null);

        assertTrue(new HashSet<>(List.of(settings)).contains(settings));
    }
}
