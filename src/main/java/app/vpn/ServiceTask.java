/*
 * Runnable that makes one background call to the Mobile core and posts the outcome to a
 * main-thread handler. Kind picks both the call and how the three untyped fields are cast: 0
 * switches tag and mode, 1 rebuilds the tunnel with new per-app rules, 2 disconnects and closes
 * the tunnel, 3 lists installed apps, and any other kind does nothing.
 */
package app.vpn;

import android.content.Context;
import android.os.Handler;

import client.Mobile;

import helper.VpnHelper;

public final class ServiceTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ServiceTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String tag = (String) first;
                String mode = (String) second;
                plugin.PluginResult callback = (plugin.PluginResult) third;
                Handler handler = CoreState.mainHandler;
                try {
                    // Only exceptions go to ProxyFailureTask kind 2; an error string returned by
                    // the core is parsed and handed to RequestTask along with mode and tag.
                    String error = Mobile.setTagAndMode(tag, mode);
                    handler.post(new RequestTask(CoreState.parseError(error), callback, mode, tag));
                } catch (Exception ignored) {
                    handler.post(new ProxyFailureTask(callback, 2));
                }
                return;
            }
            case 1: {
                Context context = (Context) first;
                AppProxyConfig config = (AppProxyConfig) second;
                plugin.PluginResult callback = (plugin.PluginResult) third;
                Handler handler = CoreState.mainHandler;
                try {
                    // Only an exact "global" keeps global mode; any other value, null included,
                    // gives "rule".
                    String mode = !kotlin.jvm.internal.Intrinsics.areEqual(CoreState.mode, "global") ? "rule" : "global";
                    // The rebuild runs in order: disconnect, reapply the stored node and the raw
                    // stored mode, mark as not connected, then open a new tunnel and connect
                    // through it.
                    Mobile.disconnect();
                    Mobile.setTagAndMode(CoreState.selectedNode, CoreState.mode);
                    CoreState.connected = false;
                    // A disabled config or an empty package set opens the tunnel without per-app
                    // filtering.
                    AppProxyConfig filter = (config.enabled && !config.packages.isEmpty()) ? config : null;
                    String error = Mobile.connect(VpnHelper.openTunnel(context, filter, mode, Mobile.getTunnelNetworkSettings()));
                    handler.post(new AppProxyUpdateTask(CoreState.parseError(error), context, callback, config, 0));
                } catch (Exception ignored) {
                    // Any exception along the way closes the tunnel before failure kind 1 is
                    // posted, and that task also clears CoreState.
                    VpnHelper.closeTunnel(context);
                    handler.post(new ProxyFailureTask(callback, 1));
                }
                return;
            }
            case 2: {
                Context context = (Context) first;
                plugin.PluginResult callback = (plugin.PluginResult) second;
                // Disconnect runs before the tunnel closes, and ProxyTask kind 6 parses the core's
                // result afterwards.
                String error = Mobile.disconnect();
                VpnHelper.closeTunnel(context);
                CoreState.mainHandler.post(new ProxyTask(callback, error, 6));
                return;
            }
            case 3: {
                Context context = (Context) first;
                plugin.PluginResult callback = (plugin.PluginResult) second;
                try {
                    String json = AppListProvider.getInstalledAppsJson(context);
                    // Both outcomes are posted through AppListProvider.mainHandler, not
                    // CoreState.mainHandler.
                    AppListProvider.mainHandler.post(new ProxyTask(callback, json, 0));
                } catch (Exception e) {
                    AppListProvider.mainHandler.post(new FailureNotifier(callback, e, 0));
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Kinds 2 and 3 need only a context and a result.
     */
    public ServiceTask(Object first, Object second, int kind) {
        this(first, second, null, kind);
    }
}
