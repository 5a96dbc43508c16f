/*
 * Prepares the core on a worker thread. It makes sure the app directory exists, installs a socket
 * protector, starts the core with the config only when enableCore is set, registers the data
 * callback and updates DNS servers. It ends by posting a CoreTask in mode 1 to the main handler,
 * or a FailureNotifier if the directory cannot be made.
 */
package app.vpn;

import android.content.Context;
import android.os.Handler;

import client.Mobile;

import java.io.File;
import java.io.IOException;

public final class SetupTask implements Runnable {
    public final String path;
    public final boolean enableCore;
    public final String config;
    public final callback.CoreCallback dataCallback;
    public final plugin.PluginResult resultCallback;
    public final Context context;

    public SetupTask(String path, boolean enableCore, String config, callback.CoreCallback dataCallback, plugin.PluginResult resultCallback, Context context) {
        this.path = path;
        this.enableCore = enableCore;
        this.config = config;
        this.dataCallback = dataCallback;
        this.resultCallback = resultCallback;
        this.context = context;
    }

    @Override
    public void run() {
        Handler mainHandler = CoreState.mainHandler;

        try {
            File dir = new File(path);
            // mkdirs returns false when the directory already exists, so isDirectory separates
            // that case from a real failure.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("cannot create " + path);
            }
        } catch (Exception e) {
            // The error is reported and the task stops before any core setup.
            mainHandler.post(new FailureNotifier(resultCallback, e, 1));
            return;
        }

        Mobile.setSocketProtector(new util.SocketProtector(23));
        if (enableCore) {
            Mobile.setAppDirectory(path);
            Mobile.startup(config);
        }

        Mobile.setAppDataCallback(dataCallback);

        // DNS update errors are ignored so setup still reports completion.
        try {
            CoreState.updateDnsServers(false);
        } catch (Exception ignored) {
        }

        mainHandler.post(new CoreTask(context, resultCallback, 1));
    }
}
