/*
 * Runs the device VPN: each start request reads a mode, an optional per-app proxy choice and JSON
 * network settings from the intent, puts up an ongoing notification, and builds a tunnel whose
 * descriptor number is published in static fields. Other code shares state with the service
 * through static atomic references: the running service, the tunnel fd (-1 when none), the active
 * mode and app proxy config, a latch that is counted down when a start attempt ends, and the last
 * error text. establishTunnel closes any earlier tunnel before it builds a new one, and destroy
 * and revoke also close it, so this service holds at most one descriptor.
 */
package com.brirorex.main;

import helper.BuilderCompat;
import helper.NotificationHelper;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import helper.VpnHelper;

import kotlin.text.StringsKt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.vpn.TunnelFamily;
import app.vpn.TunnelNetworkSettings;
import app.vpn.AppProxyConfig;
import app.vpn.Route;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class CoreVpnService extends VpnService {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds the running service from onCreate until its own onDestroy.
     */
    public static final AtomicReference instance = new AtomicReference<>();
    /**
     * Raw descriptor number of the open tunnel, or -1 when no tunnel is open; closeTunnel resets
     * it and a successful start sets it.
     */
    public static final AtomicReference tunnelFd = new AtomicReference<>(-1);
    /**
     * Set only after a tunnel is established, together with activeAppProxy, to the mode and app
     * config that built it; a null config means no per-app rule was given.
     */
    public static final AtomicReference activeMode = new AtomicReference<>(null);
    public static final AtomicReference activeAppProxy = new AtomicReference<>(null);
    /**
     * Other code may place a latch here; onStartCommand counts it down on success and on failure,
     * so a waiter is released either way.
     */
    public static final AtomicReference startLatch = new AtomicReference<>(null);
    /**
     * Message of the last failed start; a successful start leaves it unchanged.
     */
    public static final AtomicReference errorMessage = new AtomicReference<>(null);

    /**
     * Kept open so the fd number handed out stays valid; null when no tunnel is open.
     */
    public ParcelFileDescriptor tunnelDescriptor;

    /**
     * If close throws an IOException, rethrow passes it on unchecked, and the field and tunnelFd
     * then keep their old values.
     */
    public final void closeTunnel() {
        try {
            ParcelFileDescriptor tunnel = this.tunnelDescriptor;
            if (tunnel != null) {
                tunnel.close();
            }
            this.tunnelDescriptor = null;
            tunnelFd.set(-1);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns the fd number of the new tunnel and keeps its descriptor in tunnelDescriptor; mode
     * must be non-null because it is compared with "global".
     */
    public final int establishTunnel(String mode, AppProxyConfig config, TunnelNetworkSettings settings) {
        // Drops any earlier tunnel first, so a restart never leaves two descriptors open.
        closeTunnel();
        Builder builder = new Builder().setSession("\u997f\u996d\u52a0\u901f\u5668").setMtu(settings.mtu).addAddress(settings.ipv4.address, settings.ipv4.prefix).setBlocking(false);
        // Blank DNS entries are skipped instead of being passed to the builder.
        for (String server : (List<String>) settings.dnsServers) {
            if (server.length() > 0) {
                builder.addDnsServer(server);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BuilderCompat.applyApi29(builder);
        }
        try {
            // With no usable per-app config only this app is excluded, so all other apps use the
            // tunnel. Android does not allow allowed and disallowed apps on the same builder, so
            // each branch uses only one kind.
            if (config == null || !config.enabled || config.packages.isEmpty()) {
                builder.addDisallowedApplication(getPackageName());
            } else if (config.bypassMode) {
                // Bypass mode: this app and every listed package stay outside the tunnel
                LinkedHashSet disallowed = new LinkedHashSet();
                disallowed.add(getPackageName());
                Iterator packageIterator = config.packages.iterator();
                while (packageIterator.hasNext()) {
                    String pkg = (String) packageIterator.next();
                    if (pkg.length() > 0) {
                        disallowed.add(pkg);
                    }
                }
                Iterator disallowedIterator = disallowed.iterator();
                while (disallowedIterator.hasNext()) {
                    String pkg = (String) disallowedIterator.next();
                    try {
                        builder.addDisallowedApplication(pkg);
                    } catch (PackageManager.NameNotFoundException unused) {
                    }
                }
            } else {
                // Proxy mode: only the listed packages go through the tunnel
                Set packages = config.packages;
                boolean anyAllowed = false;
                Iterator packageIterator = packages.iterator();
                while (packageIterator.hasNext()) {
                    String pkg = (String) packageIterator.next();
                    // This app is never put on the allowed list, and names of packages that are
                    // not installed are skipped.
                    if (pkg.length() != 0 && !pkg.equals(getPackageName())) {
                        try {
                            builder.addAllowedApplication(pkg);
                            anyAllowed = true;
                        } catch (PackageManager.NameNotFoundException unused2) {
                        }
                    }
                }
                // If no listed package could be allowed, only this app is excluded instead; for
                // example, the list {this app, an uninstalled package} ends up tunnelling every
                // other app.
                if (!anyAllowed) {
                    builder.addDisallowedApplication(getPackageName());
                }
            }
        } catch (PackageManager.NameNotFoundException unused3) {
        }
        // Configured IPv4 routes are used as they are only when they already cover the whole address space
        List routes = settings.ipv4.routes;
        boolean defaultRoute = false;
        boolean lowerHalf = false;
        boolean upperHalf = false;
        if (!routes.isEmpty()) {
            Iterator fullRouteSearch = routes.iterator();
            while (fullRouteSearch.hasNext()) {
                Route route = (Route) fullRouteSearch.next();
                if ("0.0.0.0".equals(route.address) && route.prefix == 0) {
                    defaultRoute = true;
                    break;
                }
            }
            if (!defaultRoute) {
                Iterator lowerHalfSearch = routes.iterator();
                while (lowerHalfSearch.hasNext()) {
                    Route lowerRoute = (Route) lowerHalfSearch.next();
                    if ("0.0.0.0".equals(lowerRoute.address) && lowerRoute.prefix == 1) {
                        lowerHalf = true;
                        break;
                    }
                }
                Iterator upperHalfSearch = routes.iterator();
                while (upperHalfSearch.hasNext()) {
                    Route upperRoute = (Route) upperHalfSearch.next();
                    if ("128.0.0.0".equals(upperRoute.address) && upperRoute.prefix == 1) {
                        upperHalf = true;
                        break;
                    }
                }
            }
        }
        List tunnelRoutes;
        if (defaultRoute || (lowerHalf && upperHalf)) {
            tunnelRoutes = routes;
        } else {
            LinkedHashSet routeSet = new LinkedHashSet();
            routeSet.addAll(routes);
            routeSet.add(new Route("198.18.16.0", 20));
            if (mode.equals("global")) {
                routeSet.add(new Route("0.0.0.0", 0));
            } else {
                routeSet.add(new Route("0.0.0.0", 1));
                routeSet.add(new Route("128.0.0.0", 1));
            }
            tunnelRoutes = CollectionsKt.toList(routeSet);
        }
        Iterator tunnelRouteIterator = tunnelRoutes.iterator();
        while (tunnelRouteIterator.hasNext()) {
            Route tunnelRoute = (Route) tunnelRouteIterator.next();
            builder.addRoute(tunnelRoute.address, tunnelRoute.prefix);
        }
        // The IPv6 address is optional, but the IPv6 routes are added even when no IPv6 address is
        // set.
        if (settings.ipv6.address.length() > 0) {
            builder.addAddress(settings.ipv6.address, settings.ipv6.prefix);
        }
        Iterator ipv6RouteIterator = settings.ipv6.routes.iterator();
        while (ipv6RouteIterator.hasNext()) {
            Route ipv6Route = (Route) ipv6RouteIterator.next();
            builder.addRoute(ipv6Route.address, ipv6Route.prefix);
        }
        // establish returns null when the app is not prepared for VPN use; that case becomes an
        // exception, which onStartCommand stores in errorMessage.
        ParcelFileDescriptor descriptor = builder.establish();
        if (descriptor == null) {
            throw new IllegalStateException("无法建立 VPN 隧道");
        }
        this.tunnelDescriptor = descriptor;
        // The returned number is valid only while tunnelDescriptor stays open.
        return descriptor.getFd();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance.set(this);
    }

    @Override
    public final void onDestroy() {
        closeTunnel();
        // Clear the instance only while it still points at this service
        instance.compareAndSet(this, null);
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        // The system calls this when it takes the VPN away; the tunnel is closed and the service
        // stops itself.
        closeTunnel();
        stopSelf();
        super.onRevoke();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Boolean bypassFlag;
        Collection packageList;
        String modeExtra;
        // Mode defaults to "rule". A sticky restart with a null intent gets the same default,
        // along with no app config and the default settings.
        String mode = (intent == null || (modeExtra = intent.getStringExtra("mode")) == null) ? "rule" : modeExtra;
        AppProxyConfig config = null;
        if (intent != null) {
            boolean hasBypassMode = intent.hasExtra("app_proxy_bypass_mode");
            boolean hasPackages = intent.hasExtra("app_proxy_packages");
            // Examples: only app_proxy_packages [a, b] gives an enabled bypass config with {a, b},
            // because bypass defaults to true; only app_proxy_bypass_mode=false gives proxy mode
            // with no packages, which establishTunnel handles as if there were no config; an empty
            // package list with no bypass extra leaves config null.
            if (hasBypassMode || hasPackages) {
                if (hasBypassMode) {
                    bypassFlag = intent.getBooleanExtra("app_proxy_bypass_mode", true);
                } else {
                    bypassFlag = null;
                }
                packageList = intent.getStringArrayListExtra("app_proxy_packages");
                if (bypassFlag != null || (packageList != null && !packageList.isEmpty())) {
                    boolean bypassMode;
                    if (bypassFlag != null) {
                        bypassMode = bypassFlag;
                    } else {
                        bypassMode = true;
                    }
                    Set packages = null;
                    if (packageList != null) {
                        packages = CollectionsKt.toSet(packageList);
                    }
                    if (packages == null) {
                        packages = SetsKt.emptySet();
                    }
                    config = new AppProxyConfig(true, bypassMode, packages);
                }
            }
        }
        String settingsExtra = intent == null ? null : intent.getStringExtra("tunnel_settings");
        List defaultDnsServers = CollectionsKt.listOf(new String[]{"198.18.0.2", "fd00:198:18::2"});
        List noRoutes = CollectionsKt.emptyList();
        // The default IPv4 family has no routes, so establishTunnel supplies them from the mode,
        // while the default IPv6 family routes ::/0.
        TunnelFamily defaultIpv4 = new TunnelFamily("198.18.0.1", 24, noRoutes);
        List defaultIpv6Routes = CollectionsKt.listOf(new Route("::", 0));
        TunnelFamily defaultIpv6 = new TunnelFamily("fd00:198:18::1", 126, defaultIpv6Routes);
        TunnelNetworkSettings settings = new TunnelNetworkSettings(9000, defaultDnsServers, defaultIpv4, defaultIpv6);
        String settingsText = settingsExtra == null ? null : StringsKt.trim(settingsExtra).toString();
        if (settingsText == null) {
            settingsText = "";
        }
        // The JSON is read only when the trimmed text starts with '{'; any exception while parsing
        // keeps every default rather than a partial mix.
        if (settingsText.length() != 0 && settingsText.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(settingsText);
                TunnelFamily ipv4 = VpnHelper.parseFamily(json.optJSONObject("ipv4"), defaultIpv4);
                TunnelFamily ipv6 = VpnHelper.parseFamily(json.optJSONObject("ipv6"), defaultIpv6);
                List dnsServers = VpnHelper.parseDnsServers(json, "dnsServers", "dnsServer");
                // A missing mtu reads as 9000; for example, 1500 is kept and 100000 falls back.
                int requestedMtu = json.optInt("mtu", 9000);
                // An MTU outside 576..9000 falls back to 9000
                int mtu = (requestedMtu < 576 || requestedMtu > 9000) ? 9000 : requestedMtu;
                // Empty DNS lists and empty IPv6 routes fall back to the defaults, but empty IPv4
                // routes stay empty and establishTunnel fills them in.
                settings = new TunnelNetworkSettings(mtu, dnsServers.isEmpty() ? defaultDnsServers : dnsServers, ipv4, new TunnelFamily(ipv6.address, ipv6.prefix, ipv6.routes.isEmpty() ? defaultIpv6Routes : ipv6.routes));
            } catch (Exception unused) {
            }
        }
        // From Android 8 a notification channel must exist before anything is posted on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationHelper.init();
            notificationManager.createNotificationChannel(NotificationHelper.channel());
        }
        Intent openIntent = new Intent(this, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request codes 0 and 1 keep the open and toggle PendingIntents apart; Android 12 and
        // later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent openApp = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent toggleIntent = new Intent(this, VpnNotificationActionReceiver.class);
        toggleIntent.setAction("com.brirorex.main.action.VPN_NOTIFICATION_TOGGLE");
        PendingIntent toggle = PendingIntent.getBroadcast(this, 1, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationHelper.builder(this) : new Notification.Builder(this);
        Notification.Builder contentText = builder.setContentTitle("\u997f\u996d\u52a0\u901f\u5668").setContentText("VPN 运行中");
        Notification.Builder ongoing = contentText.setSmallIcon(R.mipmap.ic_launcher).setContentIntent(openApp).setOngoing(true);
        ongoing.addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_qs_tile), getString(R.string.vpn_notification_toggle), toggle).build());
        Notification notification = ongoing.build();
        // The service enters the foreground before the tunnel is built, so the notification is up
        // even when establishing fails and the service then stops.
        startForeground(1, notification);
        try {
            // The state fields are set only after establishTunnel returns, so a failed start
            // leaves the previous mode and config in place.
            tunnelFd.set(establishTunnel(mode, config, settings));
            activeMode.set(mode);
            activeAppProxy.set(config);
            CountDownLatch latch = (CountDownLatch) startLatch.get();
            if (latch != null) {
                latch.countDown();
            }
            // Sticky: if the system kills the service it may restart it with a null intent, and
            // that intent falls back to the defaults above.
            return START_STICKY;
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.toString();
            }
            // The message, or the exception text when it has no message, is stored before the
            // latch is released, so a waiter can read it.
            errorMessage.set(message);
            CountDownLatch latch = (CountDownLatch) startLatch.get();
            if (latch != null) {
                latch.countDown();
            }
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
