package com.brirorex.main;

import A.BuilderCompat;
import A.NotificationHelper;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import T0.VpnHelper;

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

    public static final AtomicReference instance = new AtomicReference<>();
    public static final AtomicReference tunnelFd = new AtomicReference<>(-1);
    public static final AtomicReference activeMode = new AtomicReference<>(null);
    public static final AtomicReference activeAppProxy = new AtomicReference<>(null);
    public static final AtomicReference startLatch = new AtomicReference<>(null);
    public static final AtomicReference errorMessage = new AtomicReference<>(null);

    public ParcelFileDescriptor tunnelDescriptor;

    /**
     * Clears both the descriptor and the shared fd, and resets the fd to -1 even when no tunnel
     * was open.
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

    public final int establishTunnel(String str, AppProxyConfig appProxyConfig, TunnelNetworkSettings tunnelNetworkSettings) {
        // Any earlier tunnel is closed first, so only one descriptor is held at a time.
        closeTunnel();
        Builder dns = new Builder().setSession("\u997f\u996d\u52a0\u901f\u5668").setMtu(tunnelNetworkSettings.mtu).addAddress(tunnelNetworkSettings.ipv4.address, tunnelNetworkSettings.ipv4.prefix).setBlocking(false);
        for (String str2 : (List<String>) tunnelNetworkSettings.dnsServers) {
            if (str2.length() > 0) {
                dns.addDnsServer(str2);
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            BuilderCompat.applyApi29(dns);
        }
        try {
            // With no usable per-app config, only this app is excluded, so every other app uses
            // the tunnel.
            if (appProxyConfig == null || !appProxyConfig.enabled || appProxyConfig.packages.isEmpty()) {
                dns.addDisallowedApplication(getPackageName());
            } else if (appProxyConfig.bypassMode) {
                // Bypass mode: this app and every listed package stay outside the tunnel
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                linkedHashSet.add(getPackageName());
                Iterator it = appProxyConfig.packages.iterator();
                while (it.hasNext()) {
                    String str3 = (String) it.next();
                    if (str3.length() > 0) {
                        linkedHashSet.add(str3);
                    }
                }
                Iterator it2 = linkedHashSet.iterator();
                while (it2.hasNext()) {
                    Object next = it2.next();
                    String str4 = (String) next;
                    try {
                        // A listed package that is not installed is skipped, so one bad entry does
                        // not fail the whole tunnel.
                        dns.addDisallowedApplication(str4);
                    } catch (PackageManager.NameNotFoundException unused) {
                    }
                }
            } else {
                // Proxy mode: only the listed packages go through the tunnel
                Set packages = appProxyConfig.packages;
                boolean z = false;
                Iterator it3 = packages.iterator();
                while (it3.hasNext()) {
                    String str5 = (String) it3.next();
                    // This app is never allowed in, and empty names are ignored.
                    if (str5.length() != 0 && !str5.equals(getPackageName())) {
                        try {
                            dns.addAllowedApplication(str5);
                            z = true;
                        } catch (PackageManager.NameNotFoundException unused2) {
                        }
                    }
                }
                // If no listed package could be allowed, this app is excluded instead, which
                // leaves the tunnel applying to all other apps.
                if (!z) {
                    dns.addDisallowedApplication(getPackageName());
                }
            }
        } catch (PackageManager.NameNotFoundException unused3) {
        }
        // Configured IPv4 routes are used as they are only when they already cover the whole address space
        List routes = tunnelNetworkSettings.ipv4.routes;
        boolean anyMatch = false;
        boolean lowerHalf = false;
        boolean upperHalf = false;
        if (!routes.isEmpty()) {
            Iterator it4 = routes.iterator();
            while (it4.hasNext()) {
                Route route = (Route) it4.next();
                if ("0.0.0.0".equals(route.address) && route.prefix == 0) {
                    anyMatch = true;
                    break;
                }
            }
            if (!anyMatch) {
                Iterator it5 = routes.iterator();
                while (it5.hasNext()) {
                    Route route2 = (Route) it5.next();
                    if ("0.0.0.0".equals(route2.address) && route2.prefix == 1) {
                        lowerHalf = true;
                        break;
                    }
                }
                Iterator it6 = routes.iterator();
                while (it6.hasNext()) {
                    Route route3 = (Route) it6.next();
                    if ("128.0.0.0".equals(route3.address) && route3.prefix == 1) {
                        upperHalf = true;
                        break;
                    }
                }
            }
        }
        List listOfNotNull;
        // Two /1 routes cover the same space as one /0, so either form counts as full coverage.
        if (anyMatch || (lowerHalf && upperHalf)) {
            listOfNotNull = routes;
        } else {
            // The LinkedHashSet keeps the configured routes first and drops exact duplicates of
            // the added ones, assuming Route compares by value.
            LinkedHashSet linkedHashSet2 = new LinkedHashSet();
            linkedHashSet2.addAll(routes);
            linkedHashSet2.add(new Route("198.18.16.0", 20));
            if (str.equals("global")) {
                linkedHashSet2.add(new Route("0.0.0.0", 0));
            } else {
                linkedHashSet2.add(new Route("0.0.0.0", 1));
                linkedHashSet2.add(new Route("128.0.0.0", 1));
            }
            listOfNotNull = CollectionsKt.toList(linkedHashSet2);
        }
        Iterator it7 = listOfNotNull.iterator();
        while (it7.hasNext()) {
            Route route4 = (Route) it7.next();
            dns.addRoute(route4.address, route4.prefix);
        }
        // An empty IPv6 address skips the IPv6 address, but IPv6 routes are still added below.
        if (tunnelNetworkSettings.ipv6.address.length() > 0) {
            dns.addAddress(tunnelNetworkSettings.ipv6.address, tunnelNetworkSettings.ipv6.prefix);
        }
        Iterator it8 = tunnelNetworkSettings.ipv6.routes.iterator();
        while (it8.hasNext()) {
            Route route5 = (Route) it8.next();
            dns.addRoute(route5.address, route5.prefix);
        }
        ParcelFileDescriptor establish = dns.establish();
        // establish() returns null when the VPN permission is not granted, so that case is turned
        // into an exception for onStartCommand to report.
        if (establish == null) {
            throw new IllegalStateException("无法建立 VPN 隧道");
        }
        this.tunnelDescriptor = establish;
        return establish.getFd();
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
        do {
        } while (!instance.compareAndSet(this, null) && instance.get() == this);
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        closeTunnel();
        stopSelf();
        super.onRevoke();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Boolean bool;
        Collection stringArrayListExtra;
        String stringExtra;
        String str = (intent == null || (stringExtra = intent.getStringExtra("mode")) == null) ? "rule" : stringExtra;
        AppProxyConfig appProxyConfig = null;
        if (intent != null) {
            boolean hasBypassMode = intent.hasExtra("app_proxy_bypass_mode");
            boolean hasPackages = intent.hasExtra("app_proxy_packages");
            if (hasBypassMode || hasPackages) {
                AppProxyConfig defaultConfig = AppProxyConfig.DEFAULT;
                if (hasBypassMode) {
                    bool = Boolean.valueOf(intent.getBooleanExtra("app_proxy_bypass_mode", true));
                } else {
                    bool = null;
                }
                stringArrayListExtra = intent.getStringArrayListExtra("app_proxy_packages");
                // A config is built only if the bypass flag was sent or the package list is
                // non-empty; bypass mode is the default when the flag is absent.
                if (bool != null || (stringArrayListExtra != null && !stringArrayListExtra.isEmpty())) {
                    boolean bypassMode;
                    if (bool != null) {
                        bypassMode = bool.booleanValue();
                    } else {
                        bypassMode = true;
                    }
                    Set set = null;
                    if (stringArrayListExtra != null) {
                        set = CollectionsKt.toSet(stringArrayListExtra);
                    }
                    if (set == null) {
                        set = SetsKt.emptySet();
                    }
                    appProxyConfig = new AppProxyConfig(true, bypassMode, set);
                }
            }
        }
        String stringExtra2 = intent == null ? null : intent.getStringExtra("tunnel_settings");
        List listOf = CollectionsKt.listOf(new String[]{"198.18.0.2", "fd00:198:18::2"});
        List list = CollectionsKt.emptyList();
        TunnelFamily tunnelFamily = new TunnelFamily("198.18.0.1", 24, list);
        List singletonList = CollectionsKt.listOf(new Route("::", 0));
        TunnelFamily tunnelFamily2 = new TunnelFamily("fd00:198:18::1", 126, singletonList);
        TunnelNetworkSettings tunnelNetworkSettings = new TunnelNetworkSettings(9000, listOf, tunnelFamily, tunnelFamily2);
        String trim = stringExtra2 == null ? null : StringsKt.trim(stringExtra2).toString();
        if (trim == null) {
            trim = "";
        }
        // Settings that are not a JSON object, or that fail to parse, leave the built-in defaults
        // in force.
        if (trim.length() != 0 && trim.startsWith("{")) {
            try {
                JSONObject jSONObject = new JSONObject(trim);
                TunnelFamily parseFamily = VpnHelper.parseFamily(jSONObject.optJSONObject("ipv4"), tunnelFamily);
                TunnelFamily parseFamily2 = VpnHelper.parseFamily(jSONObject.optJSONObject("ipv6"), tunnelFamily2);
                List parseDnsServers = VpnHelper.parseDnsServers(jSONObject, "dnsServers", "dnsServer");
                int optInt = jSONObject.optInt("mtu", 9000);
                // An MTU outside 576..9000 falls back to 9000
                int mtu = (optInt < 576 || optInt > 9000) ? 9000 : optInt;
                // Empty parsed DNS servers or IPv6 routes fall back to the defaults, so IPv6
                // always gets at least the ::/0 route.
                tunnelNetworkSettings = new TunnelNetworkSettings(mtu, parseDnsServers.isEmpty() ? listOf : parseDnsServers, parseFamily, new TunnelFamily(parseFamily2.address, parseFamily2.prefix, parseFamily2.routes.isEmpty() ? singletonList : parseFamily2.routes));
            } catch (Exception unused) {
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationHelper.init();
            notificationManager.createNotificationChannel(NotificationHelper.channel());
        }
        Intent intent2 = new Intent(this, MainActivity.class);
        intent2.setFlags(805306368);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent2, 201326592);
        Intent intent3 = new Intent(this, VpnNotificationActionReceiver.class);
        intent3.setAction("com.brirorex.main.action.VPN_NOTIFICATION_TOGGLE");
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, intent3, 201326592);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? NotificationHelper.builder(this) : new Notification.Builder(this);
        Notification.Builder contentText = builder.setContentTitle("\u997f\u996d\u52a0\u901f\u5668").setContentText("VPN 运行中");
        Notification.Builder ongoing = contentText.setSmallIcon(2131492864).setContentIntent(activity).setOngoing(true);
        ongoing.addAction(new Notification.Action.Builder(Icon.createWithResource(this, 2131165286), getString(2131558452), broadcast).build());
        Notification build = ongoing.build();
        // The service must go foreground before the slow tunnel setup so the system does not stop
        // it.
        startForeground(1, build);
        try {
            tunnelFd.set(Integer.valueOf(establishTunnel(str, appProxyConfig, tunnelNetworkSettings)));
            activeMode.set(str);
            activeAppProxy.set(appProxyConfig);
            // The latch is released on both success and failure, so a waiting caller never blocks
            // forever; it reads errorMessage to tell them apart.
            CountDownLatch countDownLatch = (CountDownLatch) startLatch.get();
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            // 1 is START_STICKY and 2 is START_NOT_STICKY, so a failed start is not restarted by
            // the system.
            return 1;
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.toString();
            }
            errorMessage.set(message);
            CountDownLatch countDownLatch2 = (CountDownLatch) startLatch.get();
            if (countDownLatch2 != null) {
                countDownLatch2.countDown();
            }
            stopSelf();
            return 2;
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
