/*
 * Reports a failure on the plugin callback: kind 0 for listing installed apps and any other kind
 * for startup. Each report carries a fixed code and user message, with the exception's localized
 * message as details, which may be null.
 */
package app.vpn;

public final class FailureNotifier implements Runnable {
    public final int kind;
    public final plugin.PluginResult callback;
    public final Exception error;

    public FailureNotifier(plugin.PluginResult callback, Exception error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String msg = error.getLocalizedMessage();
                callback.error("list_apps_failed", "获取已安装应用列表失败", msg);
                return;
            }
            default: {
                String msg = error.getLocalizedMessage();
                callback.error("startup_failed", "创建 Core 应用目录失败", msg);
                return;
            }
        }
    }
}
