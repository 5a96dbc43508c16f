package app.vpn;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.brirorex.main.CoreVpnService;

import helper.VpnHelper;

import io.sentry.ILogger;
import io.sentry.IScopes;
import io.sentry.ProfileChunk;
import io.sentry.SentryOptions;
import io.sentry.android.core.BuildInfoProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Dispatches on kind; each kind fixes which type every slot is cast to, so a mismatched
 * constructor call fails with a ClassCastException.
 */
public final class SentryTask implements Runnable {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object extra;

    /**
     * Slot order is extra, primary, secondary, tertiary; kind 0 expects context, result, config
     * and error in primary, secondary, tertiary and extra.
     */
    public SentryTask(Object extra, Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Fixes kind to 1 and fills the slots in the order the kind 1 branch casts them.
     */
    public SentryTask(io.sentry.android.core.EnvelopeFileObserverIntegration integration, IScopes scopes, SentryOptions options, String path) {
        this.kind = 1;
        this.primary = integration;
        this.secondary = scopes;
        this.tertiary = options;
        this.extra = path;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                onAppProxyUpdated(
                        (Context) primary,
                        (plugin.PluginResult) secondary,
                        (AppProxyConfig) tertiary,
                        (String) extra
                );
                return;
            case 1:
                io.sentry.android.core.EnvelopeFileObserverIntegration.a(
                        (io.sentry.android.core.EnvelopeFileObserverIntegration) primary,
                        (IScopes) secondary,
                        (SentryOptions) tertiary,
                        (String) extra
                );
                return;
            case 2:
                io.sentry.android.core.PerfettoContinuousProfiler.a(
                        (io.sentry.android.core.PerfettoContinuousProfiler) extra,
                        (IScopes) primary,
                        (ProfileChunk.Builder) secondary,
                        (SentryOptions) tertiary
                );
                return;
            case 3:
                io.sentry.android.core.ScreenshotEventProcessor.b(
                        (io.sentry.android.core.ScreenshotEventProcessor) extra,
                        (AtomicReference) primary,
                        (Activity) secondary,
                        (CountDownLatch) tertiary
                );
                return;
            case 4:
                io.sentry.android.core.internal.util.FirstDrawDoneListener.a(
                        (Window) extra,
                        (Window.Callback) primary,
                        (Runnable) secondary,
                        (BuildInfoProvider) tertiary
                );
                return;
            default:
                io.sentry.android.core.internal.util.ScreenshotUtils.a(
                        (View) extra,
                        (android.graphics.Canvas) primary,
                        (ILogger) secondary,
                        (CountDownLatch) tertiary
                );
        }
    }

    // Finishes an app proxy rule update; a non-null error stops the VPN.
    private static void onAppProxyUpdated(Context context, plugin.PluginResult result, AppProxyConfig config, String error) {
        ExecutorService executor = CoreState.executor;

        // On error the VPN and core are both stopped before the caller is told of the failure.
        if (error != null) {
            ExecutorService serviceExecutor = CoreVpnService.executor;
            VpnHelper.stopVpn(context);
            CoreState.stopCore();
            result.error(
                    "update_app_proxy_failed",
                    ErrorMessages.pickDisplayMessage(error, "更新应用代理规则失败，请稍后再试"),
                    (Object) null
            );
            return;
        }

        // Success marks the state connected and stores the new config before refreshing and
        // answering.
        CoreState.connected = true;
        CoreState.state = "CONNECTED";
        CoreState.proxyConfig = config;
        CoreState.refreshState();
        result.success("");
    }
}
