/*
 * Binds the Java API to a native library. The static initializer loads the library and then
 * applies the host debug flag. Lowercase static native methods do the work, capitalized aliases
 * forward to them, and long variants narrow or widen numbers around the int-based natives. Because
 * every member is static, the class initializer always runs before any native call. Logger
 * registration goes through initLogger, which reapplies the debug flag before calling the private
 * native registration.
 */
package client;

/**
 * Public JNI entrypoints of the native mobile library.
 *
 * <p>The native method names must match the JNI exports:
 * {@code Java_client_Mobile_*}</p>
 */
public final class Mobile {

    static {
        // Must run before applyHostDebuggable, since that may call the native setDebug; if loading
        // itself fails, class initialization fails and the class cannot be used at all.
        System.loadLibrary("protocolabs_mobile");
        // With the library already loaded, a debuggable host gets debug mode before any other
        // native call can be made.
        applyHostDebuggable();
    }

    private Mobile() {}

    // ========== Capitalized aliases ==========

    public static void ClearMemDumps() { clearMemDumps(); }

    /**
     * Each capitalized alias below just calls the lowercase method of the same name, so the
     * behavior lives in the native declarations further down.
     */
    public static String Connect(int fd) { return connect(fd); }

    public static String Disconnect() { return disconnect(); }

    public static String DumpMemorySnapshot() { return dumpMemorySnapshot(); }

    public static void EnableMemDumpOnGrowth(int thresholdMB) { enableMemDumpOnGrowth(thresholdMB); }

    public static void EnableMemDumpPeriodic(int intervalSeconds) { enableMemDumpPeriodic(intervalSeconds); }

    public static String ForceGetAppData() { return forceGetAppData(); }

    public static String GetAppData() { return getAppData(); }

    public static String GetCachedAppData() { return getCachedAppData(); }

    public static String GetRequestHeaders() { return getRequestHeaders(); }

    public static String GetTagAndMode() { return getTagAndMode(); }

    public static int GetTunnelFileDescriptor() { return getTunnelFileDescriptor(); }

    public static String GetTunnelNetworkSettings() { return getTunnelNetworkSettings(); }

    /**
     * Goes through initLogger rather than initLoggerNative, so the host debug flag is applied
     * first.
     */
    public static void InitLogger(final Logger logger) { initLogger(logger); }

    public static String ListMemDumps() { return listMemDumps(); }

    public static String OnNetworkChange() { return onNetworkChange(); }

    public static String OnSleep() { return onSleep(); }

    public static String OnWake() { return onWake(); }

    public static String ProbeServerLatency(String tag) { return probeServerLatency(tag); }

    public static String ReadCrashLog() { return readCrashLog(); }

    public static String ReadMemorySummary() { return readMemorySummary(); }

    public static String Request(String method, String path, String body) { return request(method, path, body); }

    public static int RestartHttpServer() { return restartHttpServer(); }

    public static String SetAccessToken(String token) { return setAccessToken(token); }

    public static String SetAllowIPv6(boolean allow) { return setAllowIPv6(allow); }

    public static String SetApiServers(String config) { return setApiServers(config); }

    public static void SetAppDataCallback(final AppDataCallback callback) { setAppDataCallback(callback); }

    public static void SetAppDirectory(String dir) { setAppDirectory(dir); }

    public static void SetDebug(boolean enable) { setDebug(enable); }

    public static String SetDirectDomains(String domains) { return setDirectDomains(domains); }

    public static String SetDirectIPs(String ips) { return setDirectIPs(ips); }

    public static String SetFcmToken(String token) { return setFcmToken(token); }

    public static String SetFp(String fp) { return setFp(fp); }

    public static void SetMemoryLimit(final boolean aggressive) { setMemoryLimit(aggressive); }

    public static String SetPhysicalInterface(String ifName) { return setPhysicalInterface(ifName); }

    public static String SetProxyDomains(String domains) { return setProxyDomains(domains); }

    public static String SetProxyIPs(String ips) { return setProxyIPs(ips); }

    public static void SetSocketProtector(final SocketProtector protector) { setSocketProtector(protector); }

    public static String SetSystemDnsServers(String servers) { return setSystemDnsServers(servers); }

    public static String SetTagAndMode(String tag, String mode) { return setTagAndMode(tag, mode); }

    public static int StartHttpServer() { return startHttpServer(); }

    public static void Startup(String config) { startup(config); }

    public static String Stop() { return stop(); }

    /** Turns on debug mode when the host application is debuggable. */
    public static void applyHostDebuggable() {
        // Catching Throwable keeps this check from breaking class loading: off Android the class
        // lookup fails, and any reflection failure or native link error is absorbed here.
        try {
            // The lookup is by name through reflection, so this class still loads where the
            // Android framework classes are absent.
            Class<?> at = Class.forName("android.app.ActivityThread");
            // This is a static call, hence the null receiver; it can yield null before an
            // application object exists, and the method then returns without touching debug mode.
            Object app = at.getMethod("currentApplication").invoke(null);
            if (app == null) return;
            Object info = app.getClass().getMethod("getApplicationInfo").invoke(app);
            // Reads the public int flags field of the application's ApplicationInfo through
            // reflection.
            int flags = info.getClass().getField("flags").getInt(info);
            // Tests bit 2 only: flags 0x3 gives 0x3 & 2 = 2 and turns debug on, while flags 0x1
            // gives 0 and does nothing; this path never calls setDebug(false).
            if ((flags & 2 /* FLAG_DEBUGGABLE */) != 0) setDebug(true);
        } catch (Throwable ignored) {
            // Debug mode is left unchanged
        }
    }

    // ========== Long variants ==========

    public static String connect(final long fd) { return connect((int)fd); }

    /**
     * Narrows with a plain cast: 4096L stays 4096, but 4294967297L becomes 1 because the high 32
     * bits are dropped.
     */
    public static void enableMemDumpOnGrowth(final long thresholdMB) { enableMemDumpOnGrowth((int)thresholdMB); }

    /**
     * Applies the same narrowing cast to the interval before the int-based native call.
     */
    public static void enableMemDumpPeriodic(final long intervalSeconds) { enableMemDumpPeriodic((int)intervalSeconds); }

    /**
     * Widens the int descriptor; a negative value such as -1 stays -1 as a long.
     */
    public static long getTunnelFileDescriptorLong() { return (long)getTunnelFileDescriptor(); }

    // ========== Logger ==========

    /** Applies the host debug flag, then registers the logger with the native side. */
    public static void initLogger(final Logger logger) { applyHostDebuggable(); initLoggerNative(logger); }

    /**
     * Widens the native int result to long with its sign kept; startHttpServerLong below does the
     * same.
     */
    public static long restartHttpServerLong() { return (long)restartHttpServer(); }

    public static long startHttpServerLong() { return (long)startHttpServer(); }

    /**
     * Delegates to the long connect overload, which narrows to int before the native call.
     */
    public static String Connect(final long fd) { return connect(fd); }

    // ========== Native methods ==========

    public static native void clearMemDumps();

    /**
     * The only native connect, since the long overload above is plain Java, so the native export
     * has a single signature to match.
     */
    public static native String connect(int fd);

    public static native String disconnect();

    public static native String dumpMemorySnapshot();

    public static native void enableMemDumpOnGrowth(int thresholdMB);

    public static native void enableMemDumpPeriodic(int intervalSeconds);

    public static native String forceGetAppData();

    public static native String getAppData();

    public static native String getCachedAppData();

    public static native String getRequestHeaders();

    public static native String getTagAndMode();

    public static native int getTunnelFileDescriptor();

    public static native String getTunnelNetworkSettings();

    /**
     * It is private, so code outside this class can register a logger only through initLogger,
     * which applies the debug check first.
     */
    private static native void initLoggerNative(Logger logger);

    public static native String listMemDumps();

    public static native String onNetworkChange();

    public static native String onSleep();

    public static native String onWake();

    public static native String probeServerLatency(String tag);

    public static native String readCrashLog();

    public static native String readMemorySummary();

    public static native String request(String method, String path, String body);

    public static native int restartHttpServer();

    public static native String setAccessToken(String token);

    public static native String setAllowIPv6(boolean allow);

    public static native String setApiServers(String config);

    public static native void setAppDataCallback(AppDataCallback callback);

    public static native void setAppDirectory(String dir);

    /**
     * This can be the first native call, made during class initialization through
     * applyHostDebuggable right after the library loads.
     */
    public static native void setDebug(boolean enable);

    public static native String setDirectDomains(String domains);

    public static native String setDirectIPs(String ips);

    public static native String setFcmToken(String token);

    public static native String setFp(String fp);

    public static native void setMemoryLimit(boolean aggressive);

    public static native String setPhysicalInterface(String ifName);

    public static native String setProxyDomains(String domains);

    public static native String setProxyIPs(String ips);

    public static native void setSocketProtector(SocketProtector protector);

    public static native String setSystemDnsServers(String servers);

    public static native String setTagAndMode(String tag, String mode);

    public static native int startHttpServer();

    public static native void startup(String config);

    public static native String stop();

}
