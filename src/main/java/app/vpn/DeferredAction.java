package app.vpn;

import android.content.BroadcastReceiver;

import com.brirorex.main.VpnNotificationActionReceiver;

import io.sentry.flutter.SafeReplayRecorderCallbacks;
import io.sentry.flutter.SentryFlutterPlugin;

/**
 * Deferred callback chosen by kind; the payload type must match the kind or the cast throws.
 */
public final class DeferredAction implements Q0.a_2 {

    public final int kind;
    public final Object payload;

    public DeferredAction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        int k = this.kind;
        Object p = this.payload;
        switch (k) {
            case 0: {
                BroadcastReceiver.PendingResult pending = (BroadcastReceiver.PendingResult)p;
                int code = VpnNotificationActionReceiver.defaultCode;
                // Finishing the pending result ends the asynchronous broadcast; it must run
                // exactly once.
                pending.finish();
                return D0.i_2.a;
            }
            default: {
                SafeReplayRecorderCallbacks callback = (SafeReplayRecorderCallbacks)p;
                // Always null in this path, so this branch throws NullPointerException when
                // invoked.
                SentryFlutterPlugin.Companion companion = null;
                return companion.e(callback);
            }
        }
    }
}
