package app.vpn;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Finishes startup on the main thread: the core counts as started, network changes are
 * followed from then on, and the caller is answered.
 */
public final class CoreTask implements Runnable {
    /**
     * Static, so one registration covers every CoreTask; if no ConnectivityManager is returned it
     * stays null and a later run tries again.
     */
    private static NetworkChangeCallback networkCallback;

    public final int kind;
    public final Context context;
    public final plugin.PluginResult result;

    public CoreTask(Context context, plugin.PluginResult result, int kind) {
        this.kind = kind;
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        // Context and started are set before the caller is answered, so its next call finds a
        // started core.
        CoreState.appContext = context;
        CoreState.started = true;
        // The callback is registered once, however often startup runs.
        if (networkCallback == null) {
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            if (connectivityManager != null) {
                networkCallback = new NetworkChangeCallback();
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        }
        result.success("");
    }
}
