/*
 * Runnable whose kind picks either a failure report or a cached-data reply on the plugin callback.
 * The failure kinds send a fixed code and message with no details.
 */
package app.vpn;

import client.Mobile;

public final class ProxyFailureTask implements Runnable {
    public final int kind;
    public final plugin.PluginResult callback;

    public ProxyFailureTask(plugin.PluginResult callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Reads the cached app data on the thread running this task and replies through
                // ProxyTask kind 7, which sends an empty string for null.
                String cached = Mobile.getCachedAppData();
                CoreState.mainHandler.post(new ProxyTask(callback, cached, 7));
                return;
            }
            case 1: {
                // The update failure also clears CoreState before reporting.
                CoreState.clearState();
                callback.error("update_app_proxy_failed", "更新应用代理规则失败，请稍后再试", null);
                return;
            }
            case 2: {
                callback.error("set_tag_failed", "切换节点失败，请稍后再试", null);
                return;
            }
            default: {
                callback.error("probe_latency_failed", "测试节点延迟失败，请稍后再试", null);
                return;
            }
        }
    }
}
