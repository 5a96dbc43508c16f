/*
 * Routes channel method calls by name, and either answers them directly or hands them to
 * background tasks that drive the core, passing the channel result along so the task sends the
 * reply. With any kind other than 1, startup must run first: it gathers app and device metadata,
 * Base64-encodes it as JSON, makes sure the shared CoreState.deferredCallback exists and hands
 * everything to SetupTask. Every other known method is refused with "not_started" until
 * CoreState.started is set. State shared with the tasks and with MainActivity lives in CoreState's
 * static fields.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.util.Base64;

import callback.CoreCallback;

import com.brirorex.main.MainActivity;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import app.vpn.ActionTask;
import app.vpn.AppDataTask;
import app.vpn.AppListProvider;
import app.vpn.AppProxyConfig;
import app.vpn.CoreState;
import app.vpn.ProxyFailureTask;
import app.vpn.PluginCallback;
import app.vpn.ProxyTask;
import app.vpn.RequestTask;
import app.vpn.ServiceTask;
import app.vpn.SetupTask;
import app.vpn.VpnPermissionHandler;

// Handles method calls: kind 1 lists the installed apps, any other kind serves the core requests.
public final class CoreMethodHandler implements channel.MethodCallHandler {
    /**
     * Fixed at construction: 1 serves only the app list, and any other value serves the core
     * methods below.
     */
    public final int kind;
    /**
     * Used for the app list and as the source of the application context in startup; the other
     * core methods read CoreState.appContext instead.
     */
    public final Context context;

    public CoreMethodHandler(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void onMethodCall(channel.MethodCall call, plugin.PluginResult result) {
        switch (this.kind) {
            case 1:
                if ("listInstalledApps".equals(call.method)) {
                    // The listing runs on AppListProvider.executor, and the ServiceTask receives
                    // result and owns the reply.
                    AppListProvider.executor.execute(new ServiceTask(this.context, result, 3));
                } else {
                    result.notImplemented();
                }
                return;
            default:
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        // Startup runs even when the core has already started; firstStart tells
                        // SetupTask whether this is the first start.
                        case "startup": {
                            Context applicationContext = this.context.getApplicationContext();
                            // Absolute path of a "Core" folder under the app's files directory; it
                            // is only computed here and handed to SetupTask.
                            String dir = new File(applicationContext.getFilesDir(), "Core").getAbsolutePath();
                            PackageManager pm = applicationContext.getPackageManager();
                            String packageName = applicationContext.getPackageName();
                            PackageInfo packageInfo;
                            // Looks up this app's own package; if the lookup throws
                            // NameNotFoundException, packageInfo stays null and both the version
                            // name and the build number become empty strings.
                            try {
                                packageInfo = pm.getPackageInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException unused) {
                                packageInfo = null;
                            }
                            String versionName = (packageInfo == null || packageInfo.versionName == null) ? "" : packageInfo.versionName;
                            String buildNumber;
                            if (packageInfo == null) {
                                buildNumber = "";
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                buildNumber = String.valueOf(packageInfo.getLongVersionCode());
                            } else {
                                buildNumber = String.valueOf(packageInfo.versionCode);
                            }
                            String[] abis = Build.SUPPORTED_ABIS;
                            // The first entry of SUPPORTED_ABIS is the device's preferred ABI; an
                            // empty array gives null, which the map below turns into "".
                            Object arch = abis.length != 0 ? abis[0] : null;
                            // DeviceName falls back to "Android" when Build.MODEL is null; AppName
                            // is the fixed value "demoapp".
                            Map metadata = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                                    new kotlin.Pair("AppName", "demoapp"),
                                    new kotlin.Pair("DeviceName", Build.MODEL == null ? "Android" : Build.MODEL),
                                    new kotlin.Pair("OS", "android"),
                                    new kotlin.Pair("OSVersion", Build.VERSION.RELEASE),
                                    new kotlin.Pair("OSArch", arch == null ? "" : arch),
                                    new kotlin.Pair("AppVersion", versionName),
                                    new kotlin.Pair("BuildNumber", buildNumber),
                                    new kotlin.Pair("PackageName", packageName)});
                            String metadataJson = "";
                            // The map becomes JSON, then UTF-8 bytes, then Base64 with NO_WRAP so
                            // the value has no line breaks; if any step throws, startup still
                            // proceeds with an empty string.
                            try {
                                String json = new JSONObject(metadata).toString();
                                byte[] bytes = json.getBytes(kotlin.text.Charsets.UTF_8);
                                metadataJson = Base64.encodeToString(bytes, Base64.NO_WRAP);
                            } catch (Exception unused2) {
                                metadataJson = "";
                            }
                            // firstStart is true only when the core has not started yet.
                            boolean firstStart = !CoreState.started;
                            // The callback is created only once and stored in CoreState, so a
                            // repeated startup hands SetupTask the same CoreCallback instance
                            // instead of a new one.
                            CoreCallback coreCallback = CoreState.deferredCallback;
                            if (coreCallback == null) {
                                PluginCallback pluginCallback = new PluginCallback(0);
                                coreCallback = new CoreCallback(15, pluginCallback);
                                CoreState.deferredCallback = coreCallback;
                            }
                            // SetupTask receives result and sends the startup reply itself.
                            CoreState.executor.execute(new SetupTask(dir, firstStart, metadataJson, coreCallback, result, applicationContext));
                            return;
                        }
                        case "probeServerLatency": {
                            // Like every method except startup, this one stops with "not_started"
                            // until CoreState.started is true.
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再测试节点延迟", null);
                                return;
                            }
                            // Arguments that are not a Map are treated as absent, so the tag is
                            // null and the call fails with "invalid_arguments"; an empty tag
                            // string fails the same way.
                            Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
                            Object tagArg = args != null ? args.get("tag") : null;
                            String tag = tagArg instanceof String ? (String) tagArg : null;
                            if (tag == null || tag.length() == 0) {
                                result.error("invalid_arguments", "tag 不能为空", null);
                                return;
                            }
                            // Latency probes go to CoreState.cachedExecutor, a different executor
                            // from the one used by the other core requests.
                            CoreState.cachedExecutor.execute(new ProxyTask(tag, result, 8));
                            return;
                        }
                        case "updateAppProxyRules": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再更新应用代理规则", null);
                                return;
                            }
                            Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
                            // The rules are parsed before the connection check; when the core is
                            // not connected, the call succeeds with an empty string and no task is
                            // queued.
                            AppProxyConfig proxyConfig = CoreState.parseAppProxyConfig(args);
                            if (!CoreState.connected) {
                                result.success("");
                                return;
                            }
                            Context appContext = CoreState.appContext;
                            // Unlike the disconnected case above, a connected core still needs the
                            // stored application context, and a missing one ends the call with
                            // "app_context_unavailable".
                            if (appContext == null) {
                                result.error("app_context_unavailable", "应用上下文不可用", null);
                                return;
                            }
                            CoreState.executor.execute(new ServiceTask(appContext, proxyConfig, result, 1));
                            return;
                        }
                        case "setTagAndMode": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再切换节点", null);
                                return;
                            }
                            Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
                            Object tagArg = args != null ? args.get("tag") : null;
                            String tag = tagArg instanceof String ? (String) tagArg : null;
                            Object modeArg = args != null ? args.get("mode") : null;
                            String mode = modeArg instanceof String ? (String) modeArg : null;
                            // Both tag and mode must be non-empty strings; for example {"tag":
                            // "a"} without a mode is rejected.
                            if (tag == null || tag.length() == 0 || mode == null || mode.length() == 0) {
                                result.error("invalid_arguments", "tag 和 mode 不能为空", null);
                                return;
                            }
                            CoreState.executor.execute(new ServiceTask(tag, mode, result, 0));
                            return;
                        }
                        case "getCachedAppData": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再获取应用数据", null);
                                return;
                            }
                            // No arguments are read; the task only receives result.
                            CoreState.executor.execute(new ProxyFailureTask(result, 0));
                            return;
                        }
                        case "stop": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再断开连接", null);
                                return;
                            }
                            Context appContext = CoreState.appContext;
                            // CoreState.appContext is passed exactly as stored, without the null
                            // check that connect and updateAppProxyRules make.
                            CoreState.executor.execute(new ServiceTask(appContext, result, 2));
                            return;
                        }
                        case "getAppData": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再获取应用数据", null);
                                return;
                            }
                            Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
                            Object forceArg = args != null ? args.get("force") : null;
                            // force stays false unless the argument is a real Boolean; {"force":
                            // "true"} is a String and therefore still gives false.
                            boolean force = false;
                            Boolean forceFlag = forceArg instanceof Boolean ? (Boolean) forceArg : null;
                            if (forceFlag != null) {
                                force = forceFlag;
                            }
                            CoreState.executor.execute(new AppDataTask(force, result));
                            return;
                        }
                        case "setAccessToken": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再设置登录凭证", null);
                                return;
                            }
                            Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
                            Object tokenArg = args != null ? args.get("token") : null;
                            String token = tokenArg instanceof String ? (String) tokenArg : null;
                            // A missing, non-string or empty token is rejected before any task is
                            // queued.
                            if (token == null || token.length() == 0) {
                                result.error("invalid_arguments", "token 不能为空", null);
                                return;
                            }
                            CoreState.executor.execute(new ProxyTask(token, result, 1));
                            return;
                        }
                        case "connect": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再连接", null);
                                return;
                            }
                            Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
                            Object tagArg = args != null ? args.get("tag") : null;
                            String tag = tagArg instanceof String ? (String) tagArg : null;
                            Object modeArg = args != null ? args.get("mode") : null;
                            String mode = modeArg instanceof String ? (String) modeArg : null;
                            if (tag == null || tag.length() == 0 || mode == null || mode.length() == 0) {
                                result.error("invalid_arguments", "tag 和 mode 不能为空", null);
                                return;
                            }
                            Context appContext = CoreState.appContext;
                            if (appContext == null) {
                                result.error("app_context_unavailable", "应用上下文不可用", null);
                                return;
                            }
                            // The handler is always built, and it learns the permission outcome
                            // through invoke: TRUE when consent is granted and FALSE when it
                            // cannot be asked for.
                            VpnPermissionHandler permissionHandler = new VpnPermissionHandler(result, args, appContext, tag, mode);
                            // VpnService.prepare returns null when the app already holds VPN
                            // consent, so the connect can proceed at once without any user
                            // interaction.
                            if (VpnService.prepare(appContext) == null) {
                                permissionHandler.invoke(Boolean.TRUE);
                                return;
                            }
                            MainActivity activity = CoreState.mainActivity;
                            // Without an activity the consent dialog cannot be started, so the
                            // connect is reported as not permitted.
                            if (activity == null) {
                                permissionHandler.invoke(Boolean.FALSE);
                                return;
                            }
                            // Consent is checked again against the activity; a null intent means
                            // it has been granted in the meantime.
                            Intent intent = VpnService.prepare(activity);
                            if (intent == null) {
                                permissionHandler.invoke(Boolean.TRUE);
                                return;
                            }
                            // The activity hands the VPN permission outcome back to this handler.
                            activity.pendingResultCallback = permissionHandler;
                            // 1001 is the request code the consent dialog's result comes back
                            // under.
                            activity.startActivityForResult(intent, 1001);
                            return;
                        }
                        case "request": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再发起请求", null);
                                return;
                            }
                            Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
                            Object pathArg = args != null ? args.get("path") : null;
                            String path = pathArg instanceof String ? (String) pathArg : null;
                            if (path == null || path.length() == 0) {
                                result.error("invalid_arguments", "path 不能为空", null);
                                return;
                            }
                            // args cannot be null here: a null map would already have failed the
                            // path check above.
                            Object methodArg = args.get("method");
                            // Defaults to "GET" when the method argument is missing or not a
                            // string; likewise, body stays null unless it is a string.
                            String httpMethod = methodArg instanceof String ? (String) methodArg : null;
                            if (httpMethod == null) {
                                httpMethod = "GET";
                            }
                            Object bodyArg = args.get("body");
                            String body = bodyArg instanceof String ? (String) bodyArg : null;
                            CoreState.executor.execute(new RequestTask(httpMethod, path, body, result));
                            return;
                        }
                        case "getForceAppData": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再获取应用数据", null);
                                return;
                            } else if (CoreState.appDataResult != null) {
                                result.error("app_data_request_pending", "应用数据正在刷新，请稍后再试", null);
                                return;
                            } else {
                                // The reply is not sent here; result is parked in
                                // CoreState.appDataResult for a later answer, and that field stays
                                // non-null until it is cleared elsewhere.
                                CoreState.appDataResult = result;
                                ActionTask timeoutTask = new ActionTask(0);
                                CoreState.appDataTimeout = timeoutTask;
                                // The timeout task is posted to the main handler to run after
                                // 30000 ms (30 s) and is also kept in CoreState.appDataTimeout
                                // next to the parked result.
                                CoreState.mainHandler.postDelayed(timeoutTask, 30000L);
                                // The refresh itself runs as a separate ActionTask on
                                // CoreState.executor.
                                CoreState.executor.execute(new ActionTask(1));
                                return;
                            }
                        }
                        case "getState": {
                            if (!CoreState.started) {
                                result.error("not_started", "请先完成 CoreRequest.startup 后再获取连接状态", null);
                                return;
                            }
                            // Connected wins first: connected gives "已连接", a state of exactly
                            // "CONNECTING" gives "连接中...", and anything else, null included, gives
                            // "连接".
                            String statusText = CoreState.connected ? "已连接"
                                    : "CONNECTING".equals(CoreState.state) ? "连接中..." : "连接";
                            Boolean connected = CoreState.connected;
                            // The reply is a JSON string built from the map, with keys mode,
                            // selectTag, status, connected and statusText; for example
                            // {"connected": true, "statusText": "已连接", ...}.
                            Map state = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                                    new kotlin.Pair("mode", CoreState.mode),
                                    new kotlin.Pair("selectTag", CoreState.selectedNode),
                                    new kotlin.Pair("status", CoreState.state),
                                    new kotlin.Pair("connected", connected),
                                    new kotlin.Pair("statusText", statusText)});
                            String stateJson = new JSONObject(state).toString();
                            result.success(stateJson);
                            return;
                        }
                        default:
                            // Unknown method names leave the switch and, like a null method name,
                            // end in notImplemented below.
                            break;
                    }
                }
                result.notImplemented();
                return;
        }
    }
}
