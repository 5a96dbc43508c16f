/*
 * Connects the core in two stages. Mode 0 or 3 calls CoreState.startCore on a worker thread and
 * posts a new ConnectTask carrying the returned error to the main handler. There, mode 2 or mode 1
 * records the outcome. Mode 0 pairs with mode 2, which answers a PluginResult. Mode 3 pairs with
 * mode 1, which also cancels the pending timeout, clears the settling flag and calls an optional
 * done callback. A null error means success, and the stored mode, node, flags and config in
 * CoreState are filled in.
 */
package app.vpn;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * General constructor, used for the start stages 0 and 3, with the fields stored in positional
     * order.
     */
    public ConnectTask(Object first, Object second, Object third, Object fourth, Object fifth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Builds the mode 2 stage: error goes to second, mode to first, tag to third and the result to
     * fifth.
     */
    public ConnectTask(String error, plugin.PluginResult result, String tag, String mode, AppProxyConfig proxyConfig) {
        this.mode = 2;
        this.second = error;
        this.fifth = result;
        this.third = tag;
        this.first = mode;
        this.fourth = proxyConfig;
    }

    /**
     * Builds the mode 1 stage with the same mapping, but with the done callback in fifth instead
     * of a result.
     */
    public ConnectTask(String error, String tag, String mode, AppProxyConfig proxyConfig, kotlin.jvm.functions.Function0 done) {
        this.mode = 1;
        this.second = error;
        this.third = tag;
        this.first = mode;
        this.fourth = proxyConfig;
        this.fifth = done;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // In the start stages second holds the node tag and third the mode. The posted
                // task moves them to third and first and puts the error in second. For example,
                // second "nodeA" and third "rule" end up as selectedNode "nodeA" and mode "rule".
                String error = CoreState.startCore((Context) first, (AppProxyConfig) fourth, (String) second, (String) third);
                CoreState.mainHandler.post(new ConnectTask(error, (plugin.PluginResult) fifth, (String) second, (String) third, (AppProxyConfig) fourth));
                return;
            }
            case 1: {
                String error = (String) second;
                // On error only the state is cleared and no error is reported; the timeout cleanup
                // below runs either way.
                if (error != null) {
                    CoreState.clearState();
                } else {
                    String profileName = (String) first;
                    CoreState.mode = profileName;
                    String nodeName = (String) third;
                    CoreState.selectedNode = nodeName;
                    CoreState.state = "CONNECTED";
                    CoreState.connected = true;
                    CoreState.lastNode = nodeName;
                    CoreState.lastProfile = profileName;
                    CoreState.proxyConfig = (AppProxyConfig) fourth;
                    CoreState.refreshState();
                }

                // Removing the queued timeout ActionTask keeps it from settling as a timeout after
                // this outcome has arrived.
                ActionTask task = CoreState.pendingTimeout;
                if (task != null) {
                    CoreState.mainHandler.removeCallbacks(task);
                }

                CoreState.pendingTimeout = null;
                CoreState.settling.set(false);
                // State is refreshed again after settling is cleared, so the final flag is
                // published even on the error path.
                CoreState.refreshState();
                kotlin.jvm.functions.Function0 done = (kotlin.jvm.functions.Function0) fifth;
                if (done != null) {
                    done.invoke();
                }
                return;
            }
            case 2: {
                String error = (String) second;
                plugin.PluginResult result = (plugin.PluginResult) fifth;
                // The error is reported with a message chosen by ErrorMessages, which falls back
                // to a fixed text.
                if (error != null) {
                    CoreState.clearState();
                    result.error("connect_failed", ErrorMessages.pickDisplayMessage(error, "连接失败，请稍后再试"), null);
                    return;
                }

                String profileName = (String) first;
                CoreState.mode = profileName;
                String nodeName = (String) third;
                CoreState.selectedNode = nodeName;
                CoreState.state = "CONNECTED";
                CoreState.connected = true;
                CoreState.lastNode = nodeName;
                CoreState.lastProfile = profileName;
                CoreState.proxyConfig = (AppProxyConfig) fourth;
                CoreState.refreshState();
                result.success("");
                return;
            }
            case 3: {
                Context context = (Context) first;
                // Unlike mode 0, this path checks the context before starting the core.
                Intrinsics.checkNotNull(context);
                String error = CoreState.startCore(context, (AppProxyConfig) fourth, (String) second, (String) third);
                CoreState.mainHandler.post(new ConnectTask(error, (String) second, (String) third, (AppProxyConfig) fourth, (kotlin.jvm.functions.Function0) fifth));
                return;
            }
            default:
                return;
        }
    }
}
