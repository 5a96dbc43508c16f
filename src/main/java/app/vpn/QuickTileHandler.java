/*
 * Answers method calls by name. Attach and detach set a shared flag, and promptAddTile asks the
 * system once to add the quick settings tile. The two pending action calls read or drop a stored
 * action, and settled ends a pending settle. A null or unknown method name gets notImplemented.
 */
package app.vpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.brirorex.main.MainActivity;
import com.brirorex.main.VpnQuickTileService;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles quick tile and pending action method calls.
 */
public final class QuickTileHandler implements channel.MethodCallHandler {
    public final int mode;

    /**
     * This constructor does not keep the result it is given and sets mode to 7.
     */
    public QuickTileHandler(plugin.PluginResult result) {
        this.mode = 7;
    }

    public QuickTileHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public void onMethodCall(channel.MethodCall call, plugin.PluginResult result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String method = call.method;

        if (method != null) {
            String pending;
            switch (method) {
                case "attach":
                    CoreState.attached = true;
                    result.success(null);
                    return;
                case "detach":
                    CoreState.attached = false;
                    result.success(null);
                    return;
                case "promptAddTile":
                    // requestAddTileService is available only from Android 13 (TIRAMISU); older
                    // versions go straight to success.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        MainActivity activity = CoreState.mainActivity;
                        // A missing or finishing activity skips the prompt but the call still
                        // answers success.
                        if (activity != null && !activity.isFinishing()) {
                            SharedPreferences prefs = activity.getSharedPreferences("efan_quick_tile", Context.MODE_PRIVATE);
                            // The "prompted" preference limits the request to one time until the
                            // app's data is cleared.
                            if (!prefs.getBoolean("prompted", false)) {
                                android.app.StatusBarManager statusBarManager = activity.getSystemService(android.app.StatusBarManager.class);
                                if (statusBarManager != null) {
                                    try {
                                        String appName = activity.getString(com.brirorex.main.R.string.app_name);
                                        android.graphics.drawable.Icon icon = android.graphics.drawable.Icon.createWithResource(activity, com.brirorex.main.R.drawable.ic_qs_tile);
                                        // The consumer receives the user's choice on this executor
                                        // and discards it.
                                        tasks.TaskExecutor taskExecutor = new tasks.TaskExecutor(1);
                                        statusBarManager.requestAddTileService(new ComponentName(activity, VpnQuickTileService.class), appName, icon, taskExecutor, new IntegerConsumer());
                                        // The flag is set only after the request call returns. If
                                        // the call throws, the flag stays false and a later call
                                        // tries again.
                                        prefs.edit().putBoolean("prompted", true).apply();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                    // Success is sent with null whether or not the prompt was shown.
                    result.success(null);
                    return;
                case "clearPendingAction":
                    CoreState.pendingAction = null;
                    result.success(null);
                    return;
                case "consumePendingAction":
                    // Consuming clears the stored action even when it is too old, so a stale
                    // action is dropped rather than kept.
                    pending = CoreState.pendingAction;
                    CoreState.pendingAction = null;
                    // Times come from elapsedRealtime, which keeps counting through deep sleep.
                    // For example, an action set at 1,000,000 ms and consumed at 1,120,000 ms has
                    // a gap of exactly 120000 and is still returned; one millisecond later it
                    // comes back null.
                    String action;
                    // A pending action is only handed out within two minutes of being set.
                    if (pending != null && android.os.SystemClock.elapsedRealtime() - CoreState.pendingActionTime <= 120000L) {
                        action = pending;
                    } else {
                        action = null;
                    }

                    result.success(action);
                    return;
                case "settled":
                    // This is the same teardown as a connect outcome: the timeout task is removed
                    // so it cannot fire later, then settling is cleared and state is refreshed.
                    ActionTask task = CoreState.pendingTimeout;
                    if (task != null) {
                        CoreState.mainHandler.removeCallbacks(task);
                    }
                    CoreState.pendingTimeout = null;
                    CoreState.settling.set(false);
                    CoreState.refreshState();
                    result.success(null);
                    return;
            }
        }
        result.notImplemented();
    }
}
