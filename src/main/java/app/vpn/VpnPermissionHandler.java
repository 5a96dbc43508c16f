/*
 * Callback for the VPN permission answer. A denial is reported as vpn_permission_denied; a grant
 * parses the per-app proxy config from extras and runs ConnectTask kind 0 on CoreState.executor
 * with the stored context, tag and mode.
 */
package app.vpn;

import android.content.Context;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class VpnPermissionHandler implements Function1 {
    public final plugin.PluginResult callback;
    public final Map extras;
    public final Context context;
    public final String tag;
    public final String mode;

    public VpnPermissionHandler(plugin.PluginResult callback, Map extras, Context context, String tag, String mode) {
        this.callback = callback;
        this.extras = extras;
        this.context = context;
        this.tag = tag;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        // Unboxing requires the value to be a non-null Boolean.
        boolean granted = (Boolean) value;
        if (!granted) {
            callback.error("vpn_permission_denied", "\u672a\u6388\u4e88 VPN \u6743\u9650", null);
        } else {
            AppProxyConfig appProxyConfig = CoreState.parseAppProxyConfig(extras);
            CoreState.executor.execute(new ConnectTask(context, tag, mode, appProxyConfig, callback, 0));
        }
        return kotlin.Unit.INSTANCE;
    }
}
