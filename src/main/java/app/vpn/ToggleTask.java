/*
 * One runnable covers three jobs, chosen by kind. Kind 1 forwards a toggle to the attached UI over
 * its channel. Kind 2 finishes a stop by resetting the shared CoreState flags and calling an
 * optional completion callback. Any other kind handles a tile click: it tries a direct start and
 * otherwise opens the app with a pending toggle. The type of target depends on kind, so a mismatch
 * fails at the cast.
 */
package app.vpn;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.brirorex.main.MainActivity;
import com.brirorex.main.VpnQuickTileService;

/**
 * Kind 1 asks the attached UI to toggle, kind 2 finishes a native stop, kind 3 handles a tile
 * click.
 */
public final class ToggleTask implements Runnable {
    public final int kind;
    public final Object target;

    public ToggleTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Any kind other than 1 or 2 falls to the tile-click branch, so target must then be a
        // VpnQuickTileService.
        switch (kind) {
            case 1:
                ((channel.MethodChannel) target).invokeMethod("toggle", null);
                return;
            case 2: {
                CoreState.clearState();
                // The queued timeout is removed so it cannot fire after this stop has already
                // settled.
                ActionTask timeout = CoreState.pendingTimeout;
                if (timeout != null) {
                    CoreState.mainHandler.removeCallbacks(timeout);
                }
                CoreState.pendingTimeout = null;
                CoreState.settling.set(false);
                // refreshState runs only after the flags are reset, so it sees the cleared state.
                CoreState.refreshState();
                kotlin.jvm.functions.Function0 done = (kotlin.jvm.functions.Function0) target;
                // A null callback is allowed; the stop then ends without telling anyone.
                if (done != null) {
                    done.invoke();
                }
                return;
            }
            default: {
                VpnQuickTileService service = (VpnQuickTileService) target;
                if (CoreState.startWithCallback(service, null)) {
                    return;
                }
                // Nothing could start from the tile, so the app opens and the UI picks up the
                // toggle within its time window.
                CoreState.pendingAction = "toggle";
                // elapsedRealtime counts from boot and ignores wall-clock changes, so the age of
                // the pending action stays correct. QuickTileTest still gets the action back after
                // 119 s but not after 121 s.
                CoreState.pendingActionTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(service, MainActivity.class);
                // The activity is started from a service context, and Android requires NEW_TASK in
                // that case.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 34 startActivityAndCollapse takes a PendingIntent, which must be
                // immutable there. Older versions take the plain Intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    service.startActivityAndCollapse(PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    service.startActivityAndCollapse(intent);
                }
                return;
            }
        }
    }
}
