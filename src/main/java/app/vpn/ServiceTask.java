package app.vpn;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import client.Mobile;

import com.brirorex.main.CoreVpnService;

import io.sentry.IScope;
import io.sentry.ReplayRecording;
import io.sentry.SentryOptions;
import io.sentry.SpanContext;
import io.sentry.android.ndk.NdkScopeObserver;
import io.sentry.android.replay.ReplayCache;
import io.sentry.android.replay.screenshot.PixelCopyStrategy;
import io.sentry.android.replay.util.ExecutorsKt;
import io.sentry.android.replay.util.PersistableLinkedList;
import io.sentry.cache.PersistingScopeObserver;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Runnable dispatched by kind; the three objects must have the types that kind casts them to.
 */
public final class ServiceTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ServiceTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int k = this.kind;
        Object t = this.third;
        Object s = this.second;
        Object f = this.first;
        switch (k) {
            case 0: {
                String tag = (String) f;
                String mode = (String) s;
                t0.j_2 callback = (t0.j_2) t;
                Handler handler = CoreState.mainHandler;
                try {
                    // Runs off the main thread; both the result and any failure are posted back to
                    // the main handler.
                    String error = Mobile.setTagAndMode(tag, mode);
                    handler.post(new RequestTask(CoreState.toErrorMessage(error), callback, mode, tag));
                } catch (Exception ignored) {
                    handler.post(new ProxyFailureTask(callback, 2));
                }
                return;
            }
            case 1: {
                Context context = (Context) f;
                AppProxyConfig config = (AppProxyConfig) s;
                t0.j_2 callback = (t0.j_2) t;
                Handler handler = CoreState.mainHandler;
                try {
                    ExecutorService executor = CoreState.executor;
                    // Any mode other than "global" is passed on as "rule".
                    String mode = !R0.h_2.a(CoreState.mode, "global") ? "rule" : "global";
                    // The current connection is dropped and tag and mode are re-applied before
                    // reconnecting with the new app rules.
                    Mobile.disconnect();
                    Mobile.setTagAndMode(CoreState.tag, CoreState.mode);
                    CoreState.setRunning(false);
                    ExecutorService executorService = CoreVpnService.executor;
                    // An enabled config with no packages is passed as null, the same as disabled.
                    AppProxyConfig config2 = (config.enabled && !config.packages.isEmpty()) ? config : null;
                    String error = Mobile.connect((long) T0.a_2.T(context, config2, mode, Mobile.getTunnelNetworkSettings()));
                    handler.post(new SentryTask(CoreState.toErrorMessage(error), context, callback, config, 0));
                } catch (Exception ignored) {
                    ExecutorService executorService = CoreVpnService.executor;
                    // Failure undoes the partial restart before reporting the update failure.
                    T0.a_2.W(context);
                    handler.post(new ProxyFailureTask(callback, 1));
                }
                return;
            }
            case 2: {
                NdkScopeObserver.h((NdkScopeObserver) s, (byte[]) t, (String) f);
                return;
            }
            case 3: {
                PixelCopyStrategy.a((PixelCopyStrategy) f, (View) s, (List) t);
                return;
            }
            case 4: {
                ExecutorsKt.a((Runnable) s, (SentryOptions) t, (String) f);
                return;
            }
            case 5: {
                PersistableLinkedList.a((PersistableLinkedList) f, (ReplayRecording) s, (ReplayCache) t);
                return;
            }
            default: {
                PersistingScopeObserver.b((PersistingScopeObserver) f, (SpanContext) s, (IScope) t);
                return;
            }
        }
    }

    /**
     * Argument order differs from the other constructor: the string becomes first.
     */
    public ServiceTask(Object obj, Object obj2, String str, int i) {
        this.kind = i;
        this.second = obj;
        this.third = obj2;
        this.first = str;
    }
}
