/*
 * Fetches app data from the core off the main thread, forcing a fresh fetch when forceRefresh is
 * set. It then posts the string to the main handler as a ProxyTask in mode 2 for the callback.
 */
package app.vpn;

import client.Mobile;

public final class AppDataTask implements Runnable {
    public final boolean forceRefresh;
    public final plugin.PluginResult callback;

    public AppDataTask(boolean forceRefresh, plugin.PluginResult callback) {
        this.forceRefresh = forceRefresh;
        this.callback = callback;
    }

    @Override
    public void run() {
        String result = forceRefresh ? Mobile.forceGetAppData() : Mobile.getAppData();
        CoreState.mainHandler.post(new ProxyTask(callback, result, 2));
    }
}
