/*
 * Runnable whose kind picks one step of a plugin call. Some kinds call the Mobile core and post a
 * follow-up ProxyTask or ProxyFailureTask to CoreState.mainHandler, and the others deliver text to
 * the callback. Kinds 0, 2, 3 and 5 pass text unchanged, while 4 and 7 turn null into an empty
 * string.
 */
package app.vpn;

import android.os.Handler;

import client.Mobile;

public final class ProxyTask implements Runnable {
    public final int kind;
    public final String text;
    public final plugin.PluginResult callback;

    public ProxyTask(String text, plugin.PluginResult callback, int kind) {
        this.kind = kind;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                callback.success(text);
                return;
            }
            case 1: {
                String error = Mobile.setAccessToken(text);
                // Whatever setAccessToken returns, even null, is handed back unchanged through
                // kind 3.
                CoreState.mainHandler.post(new ProxyTask(callback, error, 3));
                return;
            }
            case 2: {
                callback.success(text);
                return;
            }
            case 3: {
                callback.success(text);
                return;
            }
            case 4: {
                callback.success(text != null ? text : "");
                return;
            }
            case 5: {
                callback.success(text);
                return;
            }
            case 6: {
                // A parsed disconnect error is reported as stop_failed with a filtered message;
                // otherwise state is cleared and an empty string returned.
                String error = CoreState.parseError(text);
                if (error != null) {
                    callback.error("stop_failed", ErrorMessages.pickDisplayMessage(error, "断开连接失败，请稍后再试"), null);
                } else {
                    CoreState.clearState();
                    callback.success("");
                }
                return;
            }
            case 7: {
                callback.success(text != null ? text : "");
                return;
            }
            default: {
                Handler handler = CoreState.mainHandler;
                try {
                    // Any other kind passes text to probeServerLatency, and an exception becomes
                    // ProxyFailureTask kind 3.
                    String latency = Mobile.probeServerLatency(text);
                    handler.post(new ProxyTask(callback, latency, 4));
                } catch (Exception e) {
                    handler.post(new ProxyFailureTask(callback, 3));
                }
                return;
            }
        }
    }

    /**
     * Sets the same fields as the other constructor but takes callback first; only the argument
     * order tells the two constructors apart.
     */
    public ProxyTask(plugin.PluginResult callback, String text, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.text = text;
    }
}
