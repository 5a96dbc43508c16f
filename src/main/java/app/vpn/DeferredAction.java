/*
 * Zero-argument callback whose kind picks the action. Kind 0 casts the payload to a
 * BroadcastReceiver.PendingResult and finishes it, ending the asynchronous broadcast, and any
 * other kind does nothing. Both paths return Unit.
 */
package app.vpn;

import android.content.BroadcastReceiver;

public final class DeferredAction implements kotlin.jvm.functions.Function0 {

    public final int kind;
    public final Object payload;

    public DeferredAction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                BroadcastReceiver.PendingResult pending = (BroadcastReceiver.PendingResult) payload;
                pending.finish();
                return kotlin.Unit.INSTANCE;
            }
            default: {
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
