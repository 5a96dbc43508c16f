package app.vpn;

import android.content.Context;
import android.graphics.Typeface;

import client.Mobile;

import com.brirorex.main.CoreVpnService;

import helper.VpnHelper;

import io.sentry.Breadcrumb;
import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.SpanContext;
import io.sentry.android.replay.ScreenshotRecorderConfig;
import io.sentry.protocol.Contexts;
import io.sentry.protocol.Request;
import io.sentry.protocol.SentryId;
import io.sentry.protocol.User;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import support.Checks;

/**
 * Mode 0 stops the connection and VPN; other modes call the method matching the slot types.
 */
public final class CleanupTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public CleanupTask(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                Context context = (Context) first;
                functions.ThunkFunction done = (functions.ThunkFunction) second;
                try {
                    // Disconnect is tried only while running, and its failure does not block
                    // stopping the VPN.
                    if (CoreState.running) {
                        try {
                            Mobile.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                    ExecutorService executor = CoreVpnService.executor;
                    Checks.checkNotNull(context);
                    VpnHelper.stopVpn(context);
                } finally {
                    // The completion is posted in finally, so the caller is answered even if
                    // stopping the VPN throws.
                    CoreState.mainHandler.post(new androidx.lifecycle.w_2(2, done));
                }
                return;
            }
            case 1:
                io.sentry.android.core.anr.AnrProfilingIntegration.b((io.sentry.android.core.anr.AnrProfilingIntegration) first, (io.sentry.android.core.anr.AnrProfileManager) second);
                return;
            case 2:
                io.sentry.android.core.internal.util.SentryFrameMetricsCollector.e((io.sentry.android.core.internal.util.SentryFrameMetricsCollector) first, (ILogger) second);
                return;
            case 3:
                io.sentry.android.ndk.NdkScopeObserver.f((io.sentry.android.ndk.NdkScopeObserver) first, (SpanContext) second);
                return;
            case 4:
                io.sentry.android.ndk.NdkScopeObserver.e((io.sentry.android.ndk.NdkScopeObserver) first, (Breadcrumb) second);
                return;
            case 5:
                io.sentry.android.ndk.NdkScopeObserver.b((io.sentry.android.ndk.NdkScopeObserver) first, (User) second);
                return;
            case 6:
                io.sentry.android.replay.capture.BufferCaptureStrategy.c((File) first, (io.sentry.android.replay.capture.BufferCaptureStrategy) second);
                return;
            case 7:
                io.sentry.android.replay.util.ReplayExecutorService.a((Runnable) first, (io.sentry.android.replay.util.ReplayExecutorService) second);
                return;
            case 8:
                io.sentry.cache.PersistingScopeObserver.f((io.sentry.cache.PersistingScopeObserver) first, (SentryId) second);
                return;
            case 9:
                io.sentry.cache.PersistingScopeObserver.m((io.sentry.cache.PersistingScopeObserver) first, (Contexts) second);
                return;
            case 10:
                io.sentry.cache.PersistingScopeObserver.h((io.sentry.cache.PersistingScopeObserver) first, (String) second);
                return;
            case 11:
                io.sentry.cache.PersistingScopeObserver.c((io.sentry.cache.PersistingScopeObserver) first, (User) second);
                return;
            case 12:
                io.sentry.cache.PersistingScopeObserver.k((io.sentry.cache.PersistingScopeObserver) first, (SentryLevel) second);
                return;
            case 13:
                io.sentry.cache.PersistingScopeObserver.l((io.sentry.cache.PersistingScopeObserver) first, (Runnable) second);
                return;
            case 14:
                io.sentry.cache.PersistingScopeObserver.i((io.sentry.cache.PersistingScopeObserver) first, (Request) second);
                return;
            case 15:
                io.sentry.cache.PersistingScopeObserver.d((io.sentry.cache.PersistingScopeObserver) first, (Collection) second);
                return;
            case 16:
                io.sentry.cache.PersistingScopeObserver.n((io.sentry.cache.PersistingScopeObserver) first, (Breadcrumb) second);
                return;
            case 17:
                io.sentry.flutter.SentryFlutterReplayRecorder.e((io.sentry.flutter.SentryFlutterReplayRecorder) first, (ScreenshotRecorderConfig) second);
                return;
            default:
                ((font.TypefaceTarget) first).applyTypeface((Typeface) second);
        }
    }
}
