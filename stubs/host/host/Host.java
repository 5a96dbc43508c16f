// Stand-in for the Flutter engine's Dart side and for the Android system (test scope). It launches
// the real MainActivity in Robolectric, calls the app's channels as the Dart UI would, and plays
// the system's part: starting and stopping the service the app asks for, the VPN dialog, the quick
// settings tile, the notification's button, installed apps and network changes. Each step waits
// on the main looper until the app has answered.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.quicksettings.Tile;

import app.vpn.AppListProvider;
import app.vpn.CoreState;

import channel.MethodCall;
import channel.MethodCallHandler;

import client.Mobile;

import com.brirorex.main.CoreVpnService;
import com.brirorex.main.MainActivity;
import com.brirorex.main.VpnQuickTileService;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

public final class Host {
    private static final long WAIT_MILLIS = 20_000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final MainActivity activity;
    /** What the app sent to the Dart side and what the core logged, not yet printed. */
    public final List<String> fromApp = new ArrayList<>();
    private final List<Answer> pending = new ArrayList<>();
    private ServiceController<CoreVpnService> vpnService;
    private VpnQuickTileService tileService;
    private int startId;
    private int networkId = 100;

    /** The Dart side's view of one method call's answer. */
    public static final class Answer implements plugin.PluginResult {
        public String label;
        public volatile boolean done;
        public Object value;
        public String code;
        public String message;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object details) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        @Override
        public void notImplemented() {
            error("not_implemented", null, null);
        }

        @Override
        public String toString() {
            return !done ? "pending" : code != null ? "error " + code + ": " + message : "ok " + value;
        }
    }

    public Host() {
        // The VPN is not allowed yet: the first connect asks through the system dialog.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        Mobile.initLogger(line -> record("core log " + line));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.messenger.dartSide = (channel, message) -> record(channel + " "
                + (message instanceof MethodCall ? "invoke " + ((MethodCall) message).method : "event " + message));
    }

    private void record(String line) {
        synchronized (fromApp) {
            fromApp.add(line);
        }
    }

    /** Calls a method on a channel ("core", "apps", "quick_tile" or "app_data") and waits for the answer. */
    public Answer call(String channel, String method, Object arguments) {
        Answer answer = send(channel, method, arguments);
        settle();
        return answer;
    }

    /** Calls a method on a channel without waiting for the app's work. */
    public Answer send(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        answer.label = channel + " " + method;
        MethodCallHandler handler = activity.messenger.handlers.get("com.brirorex.main/" + channel);
        pending.add(answer);
        handler.onMethodCall(new MethodCall(method, arguments), answer);
        return answer;
    }

    /**
     * Runs one script line: "core|apps|tile method [JSON arguments]" or a host action, and gives
     * what came back.
     */
    public String run(String line) throws JSONException {
        String[] words = line.trim().split("\\s+", 3);
        String what = words.length > 1 ? words[1] : "";
        ShadowVpnBuilder tunnelBefore = ShadowVpnBuilder.last;
        int waitingBefore = pending.size();
        StringBuilder out = new StringBuilder();
        switch (words[0]) {
            case "vpn-dialog":
                answerVpnDialog(what.equals("grant"));
                break;
            case "install":
                install(what, words[2]);
                break;
            case "notification":
                pressNotificationToggle();
                break;
            case "revoke":
                revoke();
                break;
            case "network":
                changeNetwork(what, words[2].split("\\s+"));
                break;
            case "listen":
                call(what, "listen", null);
                break;
            case "tile":
                if (what.equals("show")) {
                    out.append(showTile()).append('\n');
                    break;
                } else if (what.equals("click")) {
                    clickTile();
                    break;
                }
                // Any other tile line is a call on the quick-tile channel.
            default:
                String channel = words[0].equals("tile") ? "quick_tile" : words[0];
                call(channel, what, words.length > 2 ? toJava(new JSONObject(words[2])) : null);
        }
        synchronized (fromApp) {
            for (String sent : fromApp) {
                out.append(sent).append('\n');
            }
            fromApp.clear();
        }
        ShadowVpnBuilder tunnel = ShadowVpnBuilder.last;
        if (tunnel != tunnelBefore) {
            out.append("tunnel addresses ").append(tunnel.addresses).append(" routes ").append(tunnel.routes)
                    .append(" dns ").append(tunnel.dnsServers).append(" mtu ").append(tunnel.mtu)
                    .append(" allowed ").append(tunnel.allowed).append(" disallowed ").append(tunnel.disallowed).append('\n');
        }
        for (int i = 0; i < pending.size(); i++) {
            Answer answer = pending.get(i);
            if (answer.done || i >= waitingBefore) {
                out.append(answer.label).append(": ").append(answer).append('\n');
            }
        }
        pending.removeIf(answer -> answer.done);
        return out.toString();
    }

    /**
     * Idles the main looper and serves the app's services until its work has run out and every
     * call is answered, or a call waits on the VPN dialog or on a timer.
     */
    public void settle() {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        for (int round = 0; ; round++) {
            Future<?> coreWork = CoreState.executor.submit(() -> { });
            Future<?> appsWork = AppListProvider.executor.submit(() -> { });
            do {
                step(end);
            } while (!coreWork.isDone() || !appsWork.isDone());
            step(end);
            boolean waiting = false;
            for (Answer answer : pending) {
                waiting |= !answer.done;
            }
            if (round >= 3 && (!waiting || dialogShown() || round >= 100)) {
                return;
            }
        }
    }

    private void step(long end) {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("the app did not answer in time");
        }
        shadowOf(Looper.getMainLooper()).idle();
        serveServices();
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper's delayed work that falls due within the given time. */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    private boolean dialogShown() {
        return shadowOf(activity).peekNextStartedActivityForResult() != null;
    }

    private void serveServices() {
        Intent stopped;
        // Any stopService intent destroys the VPN service and any startService intent goes to
        // CoreVpnService, whatever component either names; Android acts only on the named service.
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            destroyVpnService();
        }
        if (vpnService != null && shadowOf(vpnService.get()).isStoppedBySelf()) {
            destroyVpnService();
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (vpnService == null) {
                vpnService = Robolectric.buildService(CoreVpnService.class, started).create();
                record("vpn service started");
            }
            vpnService.withIntent(started).startCommand(0, ++startId);
        }
    }

    private void destroyVpnService() {
        if (vpnService != null) {
            vpnService.destroy();
            vpnService = null;
            record("vpn service stopped");
        }
    }

    public void answerVpnDialog(boolean grant) {
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        if (grant) {
            ShadowVpnService.setPrepareResult(null);
        }
        shadowOf(activity).receiveResult(dialog.intent, grant ? MainActivity.RESULT_OK : MainActivity.RESULT_CANCELED, null);
        settle();
    }

    public void install(String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        launcher.activityInfo.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Binds the tile as the system UI does when the panel opens, and reads it. */
    public String showTile() {
        if (tileService == null) {
            tileService = Robolectric.buildService(VpnQuickTileService.class).create().get();
        }
        tileService.onStartListening();
        settle();
        Tile tile = tileService.getQsTile();
        return "tile " + tile.getLabel() + " state " + tile.getState() + " subtitle " + tile.getSubtitle();
    }

    public void clickTile() {
        showTile();
        shadowOf(app).clearNextStartedActivities();
        tileService.onClick();
        settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened != null) {
            record("app opened: " + opened.getComponent().getShortClassName() + ", pending action " + CoreState.pendingAction);
        }
    }

    public void pressNotificationToggle() {
        Notification notification = shadowOf(vpnService.get()).getLastForegroundNotification();
        try {
            notification.actions[0].actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** The user lets another VPN take over, or turns this one off in the system settings. */
    public void revoke() {
        vpnService.get().onRevoke();
        settle();
    }

    /** The device moves to a network with the given interface and DNS servers. */
    public void changeNetwork(String interfaceName, String... dnsServers) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(++networkId);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkId, 0, true, NetworkInfo.State.CONNECTED);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(interfaceName);
        try {
            for (String server : dnsServers) {
                link.addDnsServer(InetAddress.getByName(server));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(network, info);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        shadowOf(connectivity).setLinkProperties(network, link);
        // Every registered callback gets onAvailable and onLinkPropertiesChanged, whatever its
        // request; Android calls only callbacks whose request matches and sends
        // onCapabilitiesChanged between those two calls.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onLinkPropertiesChanged(network, link);
        }
        settle();
    }

    /** Turns JSON into the maps and lists that Flutter's codec hands to Java. */
    public static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
