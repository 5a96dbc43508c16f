/*
 * Handles the notification's toggle button: other actions are ignored, and the request goes to
 * CoreState with a deferred action that holds the broadcast's pending result.
 */
package com.brirorex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.vpn.DeferredAction;
import app.vpn.CoreState;

public final class VpnNotificationActionReceiver extends BroadcastReceiver {
    public static final int STABLE;

    static {
        STABLE = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"com.brirorex.main.action.VPN_NOTIFICATION_TOGGLE".equals(intent == null ? null : intent.getAction())) {
            return;
        }
        // goAsync keeps the broadcast open after onReceive returns, and its PendingResult is
        // handed to DeferredAction.
        final BroadcastReceiver.PendingResult pendingResultGoAsync = goAsync();
        Context applicationContext = context.getApplicationContext();
        CoreState.startWithCallback(applicationContext, new DeferredAction(0, pendingResultGoAsync));
    }

}
