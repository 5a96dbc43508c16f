/*
 * Static entry points whose bodies all run in a native library loaded through go.Seq, with no Java
 * logic beyond class initialization. Loading the class loads that library and runs _init, so any
 * static call first triggers this setup. Calls pass plain strings, numbers and booleans, plus the
 * three callback interfaces. The nested proxy classes stand for native-side objects identified by
 * an integer refnum, so native implementations can be used wherever Logger, AppDataCallback or
 * SocketProtector is expected.
 */
package client.mobile;

import go.Seq;

// Android Java binding for Mobile.

public abstract class Mobile {

    static {
        // Seq.touch must come first so the native library is loaded before the native _init is
        // invoked; otherwise that call cannot be linked.
        Seq.touch(); // for loading the native library
        _init();
    }

    /**
     * Together with abstract, the private constructor keeps the class purely static.
     */
    private Mobile() {} // uninstantiable

    // touch is called from other bound packages to initialize this package
    public static void touch() {}

    private static native void _init();

    /**
     * Calls to log on this proxy go to the native object that refnum identifies.
     */
    public static final class proxyLogger implements Seq.Proxy, Logger {
        private final int refnum;

        /**
         * Seq.incGoRef records another reference for refnum before the number is handed back
         * across the boundary.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        /**
         * Seq.trackGoRef registers the proxy with Seq under its refnum when it is built.
         */
        public proxyLogger(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void log(String msg);
    }

    /**
     * Any Logger works here, whether written in Java or a proxyLogger from the native side.
     */
    public static native void initLogger(Logger logger);

    public static native void startup(String configJson);

    public static native long restartHttpServer();

    public static native long startHttpServer();

    public static native String stop();

    public static native int getTunnelFileDescriptor();

    public static native String setDirectIPs(String ips);

    public static native String setDirectDomains(String domains);

    public static native String setProxyDomains(String domains);

    public static native String setProxyIPs(String ips);

    public static native String onWake();

    public static native String onNetworkChangeWithInterface(String interfaceName);

    public static native String onNetworkChange();

    public static native String setFp(String fp);

    public static native String setAccessToken(String token);

    public static native String setTagAndMode(String tag, String mode);

    public static native String getTagAndMode();

    public static native void setAppDataCallback(AppDataCallback callback);

    public static native String getAppData();

    public static native String forceGetAppData();

    /**
     * Same refnum proxy pattern as proxyLogger, forwarding onAppDataUpdated to the native object.
     */
    public static final class proxyAppDataCallback implements Seq.Proxy, AppDataCallback {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxyAppDataCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void onAppDataUpdated(String data);
    }
    public static native String setAllowIPv6(boolean allowIPv6);

    public static native void setMemoryLimit(boolean enable);

    public static native void enableMemDumpPeriodic(long intervalSeconds);

    public static native void enableMemDumpOnGrowth(long thresholdMB);

    public static native void clearMemDumps();

    public static native String listMemDumps();

    public static native String readMemorySummary();

    public static native String dumpMemorySnapshot();

    public static native String connect(long fd);

    public static native String request(String method, String path, String body);

    public static native String setFcmToken(String token);

    public static native String disconnect();
    /**
     * Accepts a Java SocketProtector or a proxySocketProtector.
     */
    public static native void setSocketProtector(SocketProtector protector);


    /**
     * Same refnum proxy pattern as proxyLogger, forwarding protect to the native object.
     */
    public static final class proxySocketProtector implements Seq.Proxy, SocketProtector {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        public proxySocketProtector(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        /**
         * Per SocketProtector, the boolean reports whether the descriptor fd was protected.
         */
        public native boolean protect(long fd);
    }
    public static native void setAppDirectory(String appDir);

    public static native String readCrashLog();

    public static native String probeServerLatency(String baseURL);

    /**
     * Takes an interface name, as onNetworkChangeWithInterface does, in contrast to onWake.
     */
    public static native String onWakeWithInterface(String interfaceName);

    public static native String onAppWake();
}
