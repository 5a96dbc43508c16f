/*
 * Static forwarders onto Mobile: each capitalized method calls Mobile's capitalized alias, each
 * lowercase one calls Mobile's lowercase method, and results come back unchanged. Loading this
 * class applies the host debug flag, and both logger setters apply it again before registering. No
 * state is kept here, and every call ends in one of Mobile's native methods.
 */
package client;

/**
 * Static aliases for the Mobile bindings.
 */
public final class Client {
    static {
        // The first reference to Mobile runs its static initializer, which loads the native
        // library and applies the debug flag itself, so this repeats that check; it can only turn
        // debug on, never off.
        Mobile.applyHostDebuggable();
    }

    /**
     * The private constructor leaves only the static methods as the way in.
     */
    private Client() { }

    public static void ClearMemDumps() { Mobile.ClearMemDumps(); }

    /**
     * The int descriptor goes straight through; the long overloads at the end of the class narrow
     * it before the same native call.
     */
    public static String Connect(int fd) { return Mobile.Connect(fd); }

    public static String Disconnect() { return Mobile.Disconnect(); }

    public static String DumpMemorySnapshot() { return Mobile.DumpMemorySnapshot(); }

    /**
     * Threshold and interval go to the native side as given; nothing here checks for zero or
     * negative values.
     */
    public static void EnableMemDumpOnGrowth(int thresholdMB) { Mobile.EnableMemDumpOnGrowth(thresholdMB); }

    public static void EnableMemDumpPeriodic(int intervalSeconds) { Mobile.EnableMemDumpPeriodic(intervalSeconds); }

    public static String ForceGetAppData() { return Mobile.ForceGetAppData(); }

    public static String GetAppData() { return Mobile.GetAppData(); }

    public static String GetCachedAppData() { return Mobile.GetCachedAppData(); }

    public static String GetRequestHeaders() { return Mobile.GetRequestHeaders(); }

    public static String GetTagAndMode() { return Mobile.GetTagAndMode(); }

    /**
     * Returns the descriptor as an int straight from the native side; Mobile has a widening long
     * variant if a long is needed.
     */
    public static int GetTunnelFileDescriptor() { return Mobile.GetTunnelFileDescriptor(); }

    /**
     * Applies the host debug flag here, and Mobile.InitLogger applies it once more on the way to
     * the native registration, so on a debuggable host debug mode is set before the logger is
     * registered.
     */
    public static void InitLogger(final Logger logger) { Mobile.applyHostDebuggable(); Mobile.InitLogger(logger); }

    public static String ListMemDumps() { return Mobile.ListMemDumps(); }

    public static String OnNetworkChange() { return Mobile.OnNetworkChange(); }

    public static String OnSleep() { return Mobile.OnSleep(); }

    public static String OnWake() { return Mobile.OnWake(); }

    public static String ProbeServerLatency(String tag) { return Mobile.ProbeServerLatency(tag); }

    public static String ReadCrashLog() { return Mobile.ReadCrashLog(); }

    public static String ReadMemorySummary() { return Mobile.ReadMemorySummary(); }

    /**
     * Method, path and body pass through unchanged; nothing is validated on the Java side.
     */
    public static String Request(String method, String path, String body) { return Mobile.Request(method, path, body); }

    public static int RestartHttpServer() { return Mobile.RestartHttpServer(); }

    public static String SetAccessToken(String token) { return Mobile.SetAccessToken(token); }

    public static String SetAllowIPv6(boolean allow) { return Mobile.SetAllowIPv6(allow); }

    public static String SetApiServers(String config) { return Mobile.SetApiServers(config); }

    /**
     * Hands the callback object to the native side; this class keeps no reference to it.
     */
    public static void SetAppDataCallback(final AppDataCallback callback) { Mobile.SetAppDataCallback(callback); }

    public static void SetAppDirectory(String path) { Mobile.SetAppDirectory(path); }

    public static void SetDebug(boolean enabled) { Mobile.SetDebug(enabled); }

    public static String SetDirectDomains(String domains) { return Mobile.SetDirectDomains(domains); }

    public static String SetDirectIPs(String ips) { return Mobile.SetDirectIPs(ips); }

    public static String SetFcmToken(String token) { return Mobile.SetFcmToken(token); }

    public static String SetFp(String fp) { return Mobile.SetFp(fp); }

    public static void SetMemoryLimit(boolean aggressive) { Mobile.SetMemoryLimit(aggressive); }

    public static String SetPhysicalInterface(String ifName) { return Mobile.SetPhysicalInterface(ifName); }

    public static String SetProxyDomains(String domains) { return Mobile.SetProxyDomains(domains); }

    public static String SetProxyIPs(String ips) { return Mobile.SetProxyIPs(ips); }

    /**
     * The protector is passed through as is and not held here; its protect method takes an int
     * descriptor.
     */
    public static void SetSocketProtector(final SocketProtector protector) { Mobile.SetSocketProtector(protector); }

    public static String SetSystemDnsServers(String servers) { return Mobile.SetSystemDnsServers(servers); }

    public static String SetTagAndMode(String tag, String mode) { return Mobile.SetTagAndMode(tag, mode); }

    public static int StartHttpServer() { return Mobile.StartHttpServer(); }

    /**
     * Returns void, unlike Stop, so no status string comes back from startup through this call.
     */
    public static void Startup(String config) { Mobile.Startup(config); }

    public static String Stop() { return Mobile.Stop(); }

    /**
     * The lowercase forwarders below call Mobile's lowercase methods, most of which are the native
     * declarations themselves.
     */
    public static void clearMemDumps() { Mobile.clearMemDumps(); }

    /**
     * An int descriptor reaches Mobile's native connect without any conversion.
     */
    public static String connect(int fd) { return Mobile.connect(fd); }

    public static String disconnect() { return Mobile.disconnect(); }

    public static String dumpMemorySnapshot() { return Mobile.dumpMemorySnapshot(); }

    public static void enableMemDumpOnGrowth(int thresholdMB) { Mobile.enableMemDumpOnGrowth(thresholdMB); }

    public static void enableMemDumpPeriodic(int intervalSeconds) { Mobile.enableMemDumpPeriodic(intervalSeconds); }

    public static String forceGetAppData() { return Mobile.forceGetAppData(); }

    public static String getAppData() { return Mobile.getAppData(); }

    public static String getCachedAppData() { return Mobile.getCachedAppData(); }

    public static String getRequestHeaders() { return Mobile.getRequestHeaders(); }

    public static String getTagAndMode() { return Mobile.getTagAndMode(); }

    public static int getTunnelFileDescriptor() { return Mobile.getTunnelFileDescriptor(); }

    /**
     * Same two-step registration as InitLogger: the flag is applied here and again inside
     * Mobile.initLogger.
     */
    public static void initLogger(final Logger logger) { Mobile.applyHostDebuggable(); Mobile.initLogger(logger); }

    public static String listMemDumps() { return Mobile.listMemDumps(); }

    public static String onNetworkChange() { return Mobile.onNetworkChange(); }

    public static String onSleep() { return Mobile.onSleep(); }

    public static String onWake() { return Mobile.onWake(); }

    public static String probeServerLatency(String tag) { return Mobile.probeServerLatency(tag); }

    public static String readCrashLog() { return Mobile.readCrashLog(); }

    public static String readMemorySummary() { return Mobile.readMemorySummary(); }

    public static String request(String method, String path, String body) { return Mobile.request(method, path, body); }

    public static int restartHttpServer() { return Mobile.restartHttpServer(); }

    public static String setAccessToken(String token) { return Mobile.setAccessToken(token); }

    /**
     * Named enabled here but allow on the Mobile side; the boolean passes through unchanged.
     */
    public static String setAllowIPv6(boolean enabled) { return Mobile.setAllowIPv6(enabled); }

    public static String setApiServers(String config) { return Mobile.setApiServers(config); }

    public static void setAppDataCallback(final AppDataCallback callback) { Mobile.setAppDataCallback(callback); }

    public static void setAppDirectory(String path) { Mobile.setAppDirectory(path); }

    public static void setDebug(boolean enabled) { Mobile.setDebug(enabled); }

    public static String setDirectDomains(String domains) { return Mobile.setDirectDomains(domains); }

    public static String setDirectIPs(String ips) { return Mobile.setDirectIPs(ips); }

    public static String setFcmToken(String token) { return Mobile.setFcmToken(token); }

    public static String setFp(String fp) { return Mobile.setFp(fp); }

    public static void setMemoryLimit(boolean aggressive) { Mobile.setMemoryLimit(aggressive); }

    public static String setPhysicalInterface(String ifName) { return Mobile.setPhysicalInterface(ifName); }

    public static String setProxyDomains(String domains) { return Mobile.setProxyDomains(domains); }

    public static String setProxyIPs(String ips) { return Mobile.setProxyIPs(ips); }

    public static void setSocketProtector(final SocketProtector protector) { Mobile.setSocketProtector(protector); }

    public static String setTagAndMode(String tag, String mode) { return Mobile.setTagAndMode(tag, mode); }

    public static int startHttpServer() { return Mobile.startHttpServer(); }

    public static void startup(String config) { Mobile.startup(config); }

    public static String stop() { return Mobile.stop(); }

    /**
     * A long descriptor is narrowed to int inside Mobile with a plain cast, so values beyond int
     * range wrap, e.g. 4294967297L arrives as 1.
     */
    public static String connect(final long fd) { return Mobile.connect(fd); }

    /**
     * Routes through Mobile.Connect(long), which calls the lowercase long overload and so reaches
     * the same int cast.
     */
    public static String Connect(final long fd) { return Mobile.Connect(fd); }
}
