package helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.vpn.AppProxyConfig;
import app.vpn.Route;
import app.vpn.TunnelFamily;

import com.brirorex.main.CoreVpnService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens and closes the tunnel of CoreVpnService, and reads the core's tunnel settings.
 */
public final class VpnHelper {
    private VpnHelper() {}

    /**
     * Starts the service and waits up to 10 s for its tunnel; returns the tunnel's fd, or throws
     * with the service's error message.
     */
    public static int openTunnel(Context context, AppProxyConfig config, String mode, String settingsJson) throws InterruptedException {
        // The old error is cleared and this latch published before the start, so an earlier
        // failure cannot fail this call.
        CountDownLatch latch = new CountDownLatch(1);
        CoreVpnService.errorMessage.set(null);
        CoreVpnService.startLatch.set(latch);
        Intent intent = new Intent(context, CoreVpnService.class);
        intent.putExtra("mode", mode);
        intent.putExtra("tunnel_settings", settingsJson);
        if (config != null) {
            intent.putExtra("app_proxy_bypass_mode", config.bypassMode);
            intent.putStringArrayListExtra("app_proxy_packages", new ArrayList<String>(config.packages));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        // await returns false if 10 s pass without a countdown.
        boolean started = latch.await(10, TimeUnit.SECONDS);
        // compareAndSet clears only this call's latch, leaving one from a newer call in place.
        CoreVpnService.startLatch.compareAndSet(latch, null);
        String error = (String) CoreVpnService.errorMessage.get();
        // A reported error wins over both a timeout and a finished start.
        if (error != null) {
            throw new IllegalStateException(error);
        }
        if (!started) {
            throw new IllegalStateException("VPN 服务启动超时");
        }
        // Read only after a start without error; tunnelFd must then hold a Number.
        return ((Number) CoreVpnService.tunnelFd.get()).intValue();
    }

    /**
     * Closes the tunnel of a running instance, if any, and stops the service either way.
     */
    public static void closeTunnel(Context context) {
        CoreVpnService service = (CoreVpnService) CoreVpnService.instance.get();
        if (service != null) {
            service.closeTunnel();
        }
        context.stopService(new Intent(context, CoreVpnService.class));
    }

    /**
     * Reads "address", "prefixLength" and "routes" of one address family; each missing part
     * keeps the fallback's value.
     */
    public static TunnelFamily parseFamily(JSONObject json, TunnelFamily fallback) {
        if (json == null) {
            return fallback;
        }
        // An empty address is kept: the service then adds no address of this family.
        String address = json.optString("address", fallback.address).trim();
        int prefix = json.optInt("prefixLength", fallback.prefix);
        // A present "routes" array replaces the fallback's routes entirely, so [] means no routes
        // of this family.
        List routes = fallback.routes;
        JSONArray array = json.optJSONArray("routes");
        if (array != null) {
            routes = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject route = array.optJSONObject(i);
                // Entries that are not objects count as an empty address and are skipped.
                String routeAddress = route == null ? "" : route.optString("address", "").trim();
                // has() checks presence only; a non-numeric prefixLength becomes 0 through optInt.
                if (routeAddress.length() > 0 && route.has("prefixLength")) {
                    routes.add(new Route(routeAddress, route.optInt("prefixLength")));
                }
            }
        }
        return new TunnelFamily(address, prefix, routes);
    }

    /**
     * The trimmed, non-empty servers of the array under arrayKey, then the one under singleKey.
     */
    public static List parseDnsServers(JSONObject json, String arrayKey, String singleKey) {
        ArrayList<String> servers = new ArrayList<>();
        JSONArray array = json.optJSONArray(arrayKey);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String server = array.optString(i, "").trim();
                if (server.length() > 0 && !servers.contains(server)) {
                    servers.add(server);
                }
            }
        }
        String single = json.optString(singleKey, "").trim();
        if (single.length() > 0 && !servers.contains(single)) {
            servers.add(single);
        }
        return servers;
    }
}
