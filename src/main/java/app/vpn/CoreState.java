/*
 * Process-wide static state and entry points for the VPN core, used by the activity, the
 * quick-settings tile and the service. startWithCallback is the toggle path: a compare-and-set on
 * settling lets one request run at a time, and a 45-second timeout goes on the main handler. The
 * work then goes to the attached UI, a reconnect task or a cleanup task on the single-thread
 * executor. startCore opens the tunnel and connects the core library, reporting failures as
 * strings. updateDnsServers feeds the core the DNS servers and interface of the underlying
 * network.
 */
package app.vpn;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.TileService;

import client.Mobile;

import com.brirorex.main.CoreVpnService;
import com.brirorex.main.MainActivity;
import com.brirorex.main.VpnQuickTileService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import helper.VpnHelper;
import callback.CoreCallback;
import channel.ProxySession;
import plugin.PluginResult;

public final class CoreState {

    /**
     * Single thread, so connect and cleanup tasks submitted here run one after another in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Timeouts are posted on this handler, so removeCallbacks must use the same handler to find
     * them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context appContext;

    public static MainActivity mainActivity;

    /**
     * volatile, so reads on any thread see the latest write without locking.
     */
    public static volatile boolean connected = false;

    public static String state = "IDLE";

    public static String statusMessage = "";

    public static CoreCallback deferredCallback;

    public static PluginResult appDataResult;

    /**
     * Timeout paired with appDataResult; settleAppData cancels it and clears it.
     */
    public static ActionTask appDataTimeout;

    public static boolean stopping = false;

    public static boolean restarting = false;

    public static channel.MethodChannel quickTileChannel;

    public static boolean attached = false;

    public static String lastError;

    public static long startTime = 0;

    public static String mode = "rule";

    public static boolean started = false;

    public static String selectedNode = "";

    public static ProxySession proxySession;

    public static String pendingAction;

    public static long pendingActionTime = 0;

    // Bits of clearMask drop the matching argument: 1 = data, 2 = code, 4 = message.
    public static void settleAppData(String data, String code, String message, int clearMask) {
        // Each set bit overrides its argument before anything is used, so a masked code can
        // never reach the result.
        if ((clearMask & 1) != 0) data = null;
        if ((clearMask & 2) != 0) code = null;
        if ((clearMask & 4) != 0) message = null;
        // The pending app-data timeout is cancelled first, so it cannot fire after the request is
        // settled.
        ActionTask timeout = appDataTimeout;
        if (timeout != null) mainHandler.removeCallbacks(timeout);
        appDataTimeout = null;
        // The result is detached before it is called, so it gets at most one answer. A code
        // wins over data, and if both are null it is dropped without any call.
        PluginResult result = appDataResult;
        if (result != null) {
            appDataResult = null;
            // For example, settleAppData("x", "E1", null, 2) clears the code first, so
            // result.success("x") is called.
            if (code != null) {
                result.error(code, message, null);
            } else if (data != null) {
                result.success(data);
            }
        }
    }

    /**
     * Returns null for null or blank input, and the non-empty "error" member when the text is a
     * JSON object that has one. Any other non-blank text, whether JSON or not, comes back trimmed,
     * so " boom " yields "boom".
     */
    public static String parseError(String result) {
        if (result == null) return null;
        String trimmed = kotlin.text.StringsKt.trim(result).toString();
        if (trimmed.length() == 0) return null;
        try {
            JSONObject root = new JSONObject(trimmed);
            String err = root.optString("error");
            if (err.length() > 0) {
                return err;
            }
        } catch (Exception ignored) {
        }
        return trimmed;
    }

    /**
     * Returns null on success or an error message; every failure path, thrown or reported, closes
     * the tunnel before returning.
     */
    public static String startCore(Context ctx, AppProxyConfig rules, String tag, String mode) {
        try {
            // Any mode other than "global" is opened as "rule".
            String normalizedMode = kotlin.jvm.internal.Intrinsics.areEqual(mode, "global") ? "global" : "rule";
            Mobile.setTagAndMode(tag, mode);
            // Pushes the current DNS servers and interface to the core before the tunnel opens,
            // without triggering onNetworkChange.
            updateDnsServers(false);
            // Per-app rules go to openTunnel only when they are enabled and name at least one
            // package; otherwise null is passed.
            boolean hasRules = rules.enabled && !rules.packages.isEmpty();
            AppProxyConfig filter = hasRules ? rules : null;
            long fd = VpnHelper.openTunnel(ctx, filter, normalizedMode, Mobile.getTunnelNetworkSettings());
            String error = parseError(Mobile.connect(fd));
            // Retries exactly once on "already connected": it drops the old session, reapplies tag
            // and mode, then reconnects with the same fd.
            if (error != null && kotlin.text.StringsKt.contains(error, "already connected", true)) {
                Mobile.disconnect();
                Mobile.setTagAndMode(tag, mode);
                error = parseError(Mobile.connect(fd));
            }
            if (error != null) {
                VpnHelper.closeTunnel(ctx);
                return error;
            }
            return null;
        } catch (Exception e) {
            VpnHelper.closeTunnel(ctx);
            String message = e.getMessage();
            // Exceptions without a message are reported through toString.
            return message == null ? e.toString() : message;
        }
    }

    /**
     * Guard for startWithCallback; false means no toggle is in flight.
     */
    public static final AtomicBoolean settling = new AtomicBoolean(false);

    /**
     * Timeout for the current toggle; each new toggle replaces it.
     */
    public static ActionTask pendingTimeout;

    /**
     * Node tag used for reconnects; while it is empty no reconnect is started.
     */
    public static String lastNode = "";

    public static String lastProfile = "rule";

    public static AppProxyConfig proxyConfig = AppProxyConfig.DEFAULT;

    /**
     * Returns true when a toggle is already in flight or was handed off, and false only when
     * nothing could be done. done is either invoked here or passed to the task that was started.
     */
    public static boolean startWithCallback(Context ctx, kotlin.jvm.functions.Function0 done) {
        // A call made during a toggle only invokes done and reports true.
        if (!settling.compareAndSet(false, true)) {
            if (done != null) {
                done.invoke();
            }
            return true;
        }
        // Cancels any earlier timeout so only one is pending, then posts the new one for 45000 ms
        // (45 s).
        ActionTask previous = pendingTimeout;
        if (previous != null) mainHandler.removeCallbacks(previous);
        ActionTask timeout = new ActionTask(2);
        pendingTimeout = timeout;
        mainHandler.postDelayed(timeout, 45000L);
        refreshState();
        channel.MethodChannel quickTile = quickTileChannel;
        // An attached UI is asked over the quick-tile channel to toggle, instead of connecting here.
        if (attached && quickTile != null) {
            mainHandler.post(new ToggleTask(1, quickTile));
            if (done != null) {
                done.invoke();
            }
            return true;
        } else {
            Context app = ctx.getApplicationContext();
            // A negative tunnelFd means no tunnel is open. If one is open, or a stop is under way,
            // the cleanup task runs instead.
            if (!stopping && ((Number) CoreVpnService.tunnelFd.get()).intValue() < 0) {
                if (connected) {
                    String tag = lastNode;
                    // VpnService.prepare returns null only when VPN permission is already granted,
                    // and an empty tag cannot start.
                    if (tag.length() != 0 && android.net.VpnService.prepare(app) == null) {
                        String mode = lastProfile;
                        AppProxyConfig rules = proxyConfig;
                        // The task receives done, so done is not called on this path.
                        executor.execute(new ConnectTask(app, tag, mode, rules, done, 3));
                        return true;
                    }
                }
                // Nothing can be started, so the guard and timeout are undone for the next call
                // and false is reported.
                ActionTask pending = pendingTimeout;
                if (pending != null) mainHandler.removeCallbacks(pending);
                pendingTimeout = null;
                settling.set(false);
                refreshState();
                if (done != null) {
                    done.invoke();
                }
                return false;
            } else {
                executor.execute(new CleanupTask(0, app, done));
                return true;
            }
        }
    }

    /**
     * Missing or mistyped values fall back to defaults. A null map or rules gives DEFAULT,
     * bypassMode defaults to true, and packages keep only non-empty strings with duplicates
     * removed. For example, packages ["a", "", 5, "a"] with no flags gives enabled true, bypass
     * true and {"a"}.
     */
    public static AppProxyConfig parseAppProxyConfig(Map map) {
        if (map == null) {
            return AppProxyConfig.DEFAULT;
        }
        Object rulesValue = map.get("appProxyRules");
        Map rules = rulesValue instanceof Map ? (Map) rulesValue : null;
        if (rules == null) {
            return AppProxyConfig.DEFAULT;
        }
        Object bypassValue = rules.get("bypassMode");
        Boolean bypassFlag = bypassValue instanceof Boolean ? (Boolean) bypassValue : null;
        boolean bypassMode = bypassFlag != null ? bypassFlag : true;
        Object packagesValue = rules.get("packages");
        List packageList = packagesValue instanceof List ? (List) packagesValue : null;
        Set packages = null;
        if (packageList != null) {
            ArrayList<String> names = new ArrayList<>();
            for (Object item : packageList) {
                if (item instanceof String && ((String) item).length() > 0) {
                    names.add((String) item);
                }
            }
            packages = kotlin.collections.CollectionsKt.toSet(names);
        }
        if (packages == null) {
            packages = kotlin.collections.SetsKt.emptySet();
        }
        Object enabledValue = rules.get("enabled");
        Boolean enabledFlag = enabledValue instanceof Boolean ? (Boolean) enabledValue : null;
        // Without an explicit flag the rules are on whenever packages are listed.
        boolean enabled = enabledFlag != null ? enabledFlag : !packages.isEmpty();
        return new AppProxyConfig(enabled, bypassMode, packages);
    }

    /**
     * Set once an interface name is first recorded; until then updateDnsServers never calls
     * onNetworkChange.
     */
    public static boolean networkReady = false;

    /**
     * Interface from the last accepted update, compared against new ones to detect a change.
     */
    public static String lastPhysicalInterface = "";

    /**
     * Does nothing until appContext is set. Otherwise it posts ActionTask(4) on the tile service's
     * handler and asks the system to bind the tile.
     */
    public static void refreshState() {
        Context ctx = appContext;
        if (ctx == null) return;
        VpnQuickTileService.mainHandler.post(new ActionTask(4));
        TileService.requestListeningState(
                ctx, new ComponentName(ctx, VpnQuickTileService.class));
    }

    /**
     * Leaves restarting, started, lastError and the pending fields untouched.
     */
    public static void clearState() {
        stopping = false;
        connected = false;
        state = "IDLE";
        statusMessage = "";
        refreshState();
    }

    public static void updateDnsServers(boolean notifyNetworkChange) {
        Context ctx = appContext;
        if (ctx == null) return;
        UnderlyingNetworkSnapshot snapshot;
        Object connService = ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) (connService instanceof ConnectivityManager ? connService : null);
        if (cm != null) {
            Network activeNetwork = cm.getActiveNetwork();
            // Active network first, then the rest; the LinkedHashSet drops the repeat and keeps
            // that order.
            LinkedHashSet<Network> candidates = new LinkedHashSet<>();
            if (activeNetwork != null) {
                candidates.add(activeNetwork);
            }
            Network[] allNetworks = cm.getAllNetworks();
            for (Network network : allNetworks) {
                candidates.add(network);
            }
            LinkedHashSet<String> servers = new LinkedHashSet<>();
            String physicalInterface = "";
            for (Network network : candidates) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities == null
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    continue;
                }
                LinkProperties linkProperties = cm.getLinkProperties(network);
                if (linkProperties == null) {
                    continue;
                }
                // The interface name comes from the first network that passes the filters.
                if (physicalInterface.length() == 0) {
                    String name = linkProperties.getInterfaceName();
                    physicalInterface = name != null ? kotlin.text.StringsKt.trim(name).toString() : "";
                }
                for (InetAddress address : linkProperties.getDnsServers()) {
                    String hostAddress = address.getHostAddress();
                    String server;
                    if (hostAddress != null) {
                        // Drop the IPv6 scope suffix ("%wlan0").
                        int zoneIndex = hostAddress.indexOf('%');
                        if (zoneIndex != -1) {
                            hostAddress = hostAddress.substring(0, zoneIndex);
                        }
                        server = kotlin.text.StringsKt.trim(hostAddress).toString();
                    } else {
                        server = "";
                    }
                    // Skip the tunnel's own fake-IP ranges.
                    if (server.length() > 0 && !server.startsWith("198.18.") && !server.startsWith("198.19.")) {
                        String lower = server.toLowerCase(Locale.ROOT);
                        if (!lower.startsWith("fd00:198:18") && !lower.startsWith("fdfe:dcba:9876")) {
                            servers.add(server);
                        }
                    }
                }
                // Stops at the first network that gave a name or any server, so the servers come
                // from a single network. A network with neither lets the search continue.
                if (physicalInterface.length() > 0 || !servers.isEmpty()) {
                    break;
                }
            }
            snapshot = new UnderlyingNetworkSnapshot(physicalInterface, kotlin.collections.CollectionsKt.toList(servers));
        } else {
            snapshot = UnderlyingNetworkSnapshot.EMPTY;
        }
        List<String> dnsServers = snapshot.dnsServers;
        String interfaceName = snapshot.interfaceName;
        String dnsJson = "";
        if (!dnsServers.isEmpty()) {
            dnsJson = new JSONArray(snapshot.dnsServers).toString();
        }
        try {
            Mobile.setSystemDnsServers(dnsJson);
            if (interfaceName.length() > 0) {
                Mobile.setPhysicalInterface(interfaceName);
            }
        } catch (Exception ignored) {
            // When the core rejects the update, lastPhysicalInterface and networkReady stay as
            // they were.
            return;
        }
        boolean interfaceChanged = interfaceName.length() > 0 && !interfaceName.equals(lastPhysicalInterface);
        // Example: a first update records wlan0 and sets networkReady. A later call with
        // notifyNetworkChange true that finds rmnet0 calls onNetworkChange, while finding wlan0
        // again does not.
        if (notifyNetworkChange && interfaceChanged && networkReady) {
            try {
                Mobile.onNetworkChange();
            } catch (Exception ignored) {
            }
        }
        if (interfaceName.length() > 0) {
            lastPhysicalInterface = interfaceName;
            networkReady = true;
        }
    }

}
