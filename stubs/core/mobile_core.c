/*
 * Stand-in for the app's native core library, libprotocolabs_mobile.
 *
 * The real core is a proxy engine and API client that cannot be had here, so this plain
 * replacement keeps the core's state in memory and answers every native method of
 * client/Mobile.java (one Java_client_Mobile_* function each). It moves no traffic and talks to
 * no server: setters keep their value, connect keeps the tunnel descriptor it is handed, and
 * the app's Logger, AppDataCallback and SocketProtector are called back as the real core would.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int started, connected, debug, aggressive_memory, allow_ipv6, grow_dump_mb, dump_period;
static int tunnel_fd = -1;
static char *tag, *mode, *token, *app_directory, *config, *api_servers, *fcm_token, *fp;
static char *direct_domains, *direct_ips, *proxy_domains, *proxy_ips, *dns_servers, *interface_name;
static char *cached_app_data;
static jobject logger, app_data_callback, socket_protector;

static const char *text(const char *value) { return value ? value : ""; }

/* Replaces *slot with a copy of the Java string. */
static void keep(JNIEnv *env, char **slot, jstring value) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    free(*slot);
    *slot = strdup(chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Appends value to out as a JSON string literal; out has room for 2 * strlen + 3 more bytes. */
static char *json_string(char *out, const char *value) {
    *out++ = '"';
    for (; *value; value++) {
        if (*value == '"' || *value == '\\') *out++ = '\\';
        if ((unsigned char) *value < 0x20) { out += sprintf(out, "\\u%04x", *value); continue; }
        *out++ = *value;
    }
    *out++ = '"';
    *out = 0;
    return out;
}

/* Builds {"k1":"v1",...} from name/value pairs; a value starting with '\1' is written raw. */
static char *json_object(int count, const char **pairs) {
    size_t size = 3;
    for (int i = 0; i < 2 * count; i++) size += 6 * strlen(pairs[i]) + 4;
    char *out = malloc(size), *at = out;
    *at++ = '{';
    for (int i = 0; i < count; i++) {
        if (i) *at++ = ',';
        at = json_string(at, pairs[2 * i]);
        *at++ = ':';
        if (pairs[2 * i + 1][0] == 1) at += sprintf(at, "%s", pairs[2 * i + 1] + 1);
        else at = json_string(at, pairs[2 * i + 1]);
    }
    strcpy(at, "}");
    return out;
}

static jstring answer(JNIEnv *env, char *owned) {
    jstring result = (*env)->NewStringUTF(env, owned);
    free(owned);
    return result;
}

static jstring error(JNIEnv *env, const char *message) {
    const char *pairs[] = {"error", message};
    return answer(env, json_object(1, pairs));
}

static jobject swap_ref(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = value ? (*env)->NewGlobalRef(env, value) : NULL;
    return *slot;
}

/* Calls a one-argument Java callback; sig is the method's JNI signature. */
static jboolean call_back(JNIEnv *env, jobject target, const char *name, const char *sig, jvalue arg) {
    if (!target) return JNI_FALSE;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, sig);
    if (!method) return JNI_FALSE;
    jboolean result = sig[strlen(sig) - 1] == 'Z'
        ? (*env)->CallBooleanMethodA(env, target, method, &arg)
        : ((*env)->CallVoidMethodA(env, target, method, &arg), JNI_TRUE);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    return result;
}

/* Hands the Logger one JSON line naming the event and its value. */
static void log_event(JNIEnv *env, const char *event, const char *value) {
    const char *pairs[] = {"event", event, "value", text(value)};
    char *line = json_object(2, pairs);
    jvalue arg = {.l = (*env)->NewStringUTF(env, line)};
    free(line);
    call_back(env, logger, "log", "(Ljava/lang/String;)V", arg);
    (*env)->DeleteLocalRef(env, arg.l);
}

/* The core's state as app data, or NULL before an access token is set. */
static char *app_data(void) {
    if (!token || !*token) return NULL;
    const char *pairs[] = {"tag", text(tag), "mode", text(mode), "connected", connected ? "\1true" : "\1false"};
    return json_object(3, pairs);
}

#define SETTER(java_name, slot)                                                             \
    JNIEXPORT jstring JNICALL Java_client_Mobile_##java_name(JNIEnv *env, jclass cls, jstring value) { \
        pthread_mutex_lock(&lock);                                                          \
        keep(env, &slot, value);                                                            \
        pthread_mutex_unlock(&lock);                                                        \
        log_event(env, #java_name, slot);                                                   \
        return (*env)->NewStringUTF(env, "");                                               \
    }

SETTER(setAccessToken, token)
SETTER(setApiServers, api_servers)
SETTER(setDirectDomains, direct_domains)
SETTER(setDirectIPs, direct_ips)
SETTER(setFcmToken, fcm_token)
SETTER(setFp, fp)
SETTER(setPhysicalInterface, interface_name)
SETTER(setProxyDomains, proxy_domains)
SETTER(setProxyIPs, proxy_ips)
SETTER(setSystemDnsServers, dns_servers)

JNIEXPORT jstring JNICALL Java_client_Mobile_setAllowIPv6(JNIEnv *env, jclass cls, jboolean allow) {
    allow_ipv6 = allow;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_client_Mobile_setAppDirectory(JNIEnv *env, jclass cls, jstring dir) {
    pthread_mutex_lock(&lock);
    keep(env, &app_directory, dir);
    pthread_mutex_unlock(&lock);
    log_event(env, "setAppDirectory", app_directory);
}

JNIEXPORT void JNICALL Java_client_Mobile_setDebug(JNIEnv *env, jclass cls, jboolean enable) { debug = enable; }

JNIEXPORT void JNICALL Java_client_Mobile_setMemoryLimit(JNIEnv *env, jclass cls, jboolean value) { aggressive_memory = value; }

JNIEXPORT void JNICALL Java_client_Mobile_enableMemDumpOnGrowth(JNIEnv *env, jclass cls, jint mb) { grow_dump_mb = mb; }

JNIEXPORT void JNICALL Java_client_Mobile_enableMemDumpPeriodic(JNIEnv *env, jclass cls, jint seconds) { dump_period = seconds; }

JNIEXPORT void JNICALL Java_client_Mobile_clearMemDumps(JNIEnv *env, jclass cls) {}

JNIEXPORT jstring JNICALL Java_client_Mobile_listMemDumps(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "[]"); }

JNIEXPORT jstring JNICALL Java_client_Mobile_dumpMemorySnapshot(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_client_Mobile_readCrashLog(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_client_Mobile_readMemorySummary(JNIEnv *env, jclass cls) {
    char growth[16], period[16];
    snprintf(growth, sizeof growth, "\1%d", grow_dump_mb);
    snprintf(period, sizeof period, "\1%d", dump_period);
    const char *pairs[] = {"aggressive", aggressive_memory ? "\1true" : "\1false", "dumpOnGrowthMB", growth, "dumpPeriodSeconds", period};
    return answer(env, json_object(3, pairs));
}

/* The stand-in serves no HTTP: -1 says no server runs. */
JNIEXPORT jint JNICALL Java_client_Mobile_startHttpServer(JNIEnv *env, jclass cls) { return -1; }

JNIEXPORT jint JNICALL Java_client_Mobile_restartHttpServer(JNIEnv *env, jclass cls) { return -1; }

JNIEXPORT void JNICALL Java_client_Mobile_initLoggerNative(JNIEnv *env, jclass cls, jobject value) { swap_ref(env, &logger, value); }

JNIEXPORT void JNICALL Java_client_Mobile_setAppDataCallback(JNIEnv *env, jclass cls, jobject value) {
    swap_ref(env, &app_data_callback, value);
    log_event(env, "setAppDataCallback", value ? "set" : "");
}

JNIEXPORT void JNICALL Java_client_Mobile_setSocketProtector(JNIEnv *env, jclass cls, jobject value) {
    swap_ref(env, &socket_protector, value);
    log_event(env, "setSocketProtector", value ? "set" : "");
}

JNIEXPORT void JNICALL Java_client_Mobile_startup(JNIEnv *env, jclass cls, jstring metadata) {
    pthread_mutex_lock(&lock);
    keep(env, &config, metadata);
    started = 1;
    pthread_mutex_unlock(&lock);
    log_event(env, "startup", config);
}

JNIEXPORT jstring JNICALL Java_client_Mobile_setTagAndMode(JNIEnv *env, jclass cls, jstring new_tag, jstring new_mode) {
    jsize tag_length = new_tag ? (*env)->GetStringLength(env, new_tag) : 0;
    jsize mode_length = new_mode ? (*env)->GetStringLength(env, new_mode) : 0;
    if (!tag_length || !mode_length) return error(env, "tag and mode must not be empty");
    pthread_mutex_lock(&lock);
    keep(env, &tag, new_tag);
    keep(env, &mode, new_mode);
    pthread_mutex_unlock(&lock);
    log_event(env, "setTagAndMode", tag);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_client_Mobile_getTagAndMode(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    const char *pairs[] = {"tag", text(tag), "mode", text(mode)};
    char *json = json_object(2, pairs);
    pthread_mutex_unlock(&lock);
    return answer(env, json);
}

JNIEXPORT jstring JNICALL Java_client_Mobile_connect(JNIEnv *env, jclass cls, jint fd) {
    if (!started) return error(env, "not started");
    if (fd < 0) return error(env, "invalid tunnel fd");
    if (connected) return error(env, "already connected");
    /* The core's own upstream socket must stay outside the tunnel. */
    int upstream = socket(AF_INET, SOCK_DGRAM, 0);
    jvalue arg = {.i = upstream};
    jboolean protected_ = upstream >= 0 && call_back(env, socket_protector, "protect", "(I)Z", arg);
    if (upstream >= 0) close(upstream);
    if (!protected_) return error(env, "socket protect failed");
    pthread_mutex_lock(&lock);
    tunnel_fd = fd;
    connected = 1;
    pthread_mutex_unlock(&lock);
    char value[16];
    snprintf(value, sizeof value, "%d", fd);
    log_event(env, "connect", value);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_client_Mobile_disconnect(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    connected = 0;
    tunnel_fd = -1;
    pthread_mutex_unlock(&lock);
    log_event(env, "disconnect", "");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_client_Mobile_stop(JNIEnv *env, jclass cls) { return Java_client_Mobile_disconnect(env, cls); }

JNIEXPORT jint JNICALL Java_client_Mobile_getTunnelFileDescriptor(JNIEnv *env, jclass cls) { return connected ? tunnel_fd : -1; }

/* Empty: the app's own tunnel defaults apply. */
JNIEXPORT jstring JNICALL Java_client_Mobile_getTunnelNetworkSettings(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_client_Mobile_onNetworkChange(JNIEnv *env, jclass cls) {
    log_event(env, "onNetworkChange", interface_name);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_client_Mobile_onSleep(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_client_Mobile_onWake(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_client_Mobile_getAppData(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    char *data = app_data();
    pthread_mutex_unlock(&lock);
    return data ? answer(env, data) : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_client_Mobile_forceGetAppData(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    char *data = app_data();
    if (data) {
        free(cached_app_data);
        cached_app_data = strdup(data);
    }
    pthread_mutex_unlock(&lock);
    /* The callback hears of every refresh, an empty one too. */
    jvalue arg = {.l = (*env)->NewStringUTF(env, text(data))};
    call_back(env, app_data_callback, "onAppDataUpdated", "(Ljava/lang/String;)V", arg);
    (*env)->DeleteLocalRef(env, arg.l);
    return data ? answer(env, data) : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_client_Mobile_getCachedAppData(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jstring result = (*env)->NewStringUTF(env, text(cached_app_data));
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jstring JNICALL Java_client_Mobile_getRequestHeaders(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    const char *pairs[] = {"Authorization", text(token)};
    char *json = json_object(token && *token ? 1 : 0, pairs);
    pthread_mutex_unlock(&lock);
    return answer(env, json);
}

/* No servers are known to the stand-in, so every probe answers latency -1. */
JNIEXPORT jstring JNICALL Java_client_Mobile_probeServerLatency(JNIEnv *env, jclass cls, jstring addresses) {
    char *probed = NULL;
    keep(env, &probed, addresses);
    const char *pairs[] = {"tag", probed, "latency", "\1-1"};
    char *json = json_object(2, pairs);
    free(probed);
    return answer(env, json);
}

/* Serves no API: the answer names the request it was given. */
JNIEXPORT jstring JNICALL Java_client_Mobile_request(JNIEnv *env, jclass cls, jstring method, jstring path, jstring body) {
    char *values[3] = {NULL, NULL, NULL};
    keep(env, &values[0], method);
    keep(env, &values[1], path);
    keep(env, &values[2], body);
    const char *pairs[] = {"method", values[0], "path", values[1], "body", values[2]};
    char *json = json_object(3, pairs);
    for (int i = 0; i < 3; i++) free(values[i]);
    return answer(env, json);
}
