/*
 * Finishes an app proxy rule update. Kind 0 unpacks its four objects by position, and any other
 * kind does nothing. The casts require primary to be a Context, secondary the result, tertiary the
 * new AppProxyConfig, and extra the error string or null.
 */
package app.vpn;

import android.content.Context;

import helper.VpnHelper;

public final class AppProxyUpdateTask implements Runnable {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object extra;

    public AppProxyUpdateTask(Object extra, Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                onAppProxyUpdated(
                        (Context) primary,
                        (plugin.PluginResult) secondary,
                        (AppProxyConfig) tertiary,
                        (String) extra
                );
                return;
            default:
                return;
        }
    }

    // Finishes an app proxy rule update; a non-null error stops the VPN.
    private static void onAppProxyUpdated(Context context, plugin.PluginResult result, AppProxyConfig config, String error) {

        // The error reaches the caller only after the tunnel is closed and shared state is
        // cleared, so the caller does not see a half-torn-down connection.
        if (error != null) {
            VpnHelper.closeTunnel(context);
            CoreState.clearState();
            result.error(
                    "update_app_proxy_failed",
                    ErrorMessages.pickDisplayMessage(error, "更新应用代理规则失败，请稍后再试"),
                    null
            );
            return;
        }

        // On success the new config is stored and state is refreshed before success is sent back
        // with an empty string.
        CoreState.connected = true;
        CoreState.state = "CONNECTED";
        CoreState.proxyConfig = config;
        CoreState.refreshState();
        result.success("");
    }
}
