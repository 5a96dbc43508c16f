/*
 * Disconnects the core if CoreState says it is connected, then closes the tunnel, then hands the
 * done callback to a ToggleTask in mode 2 on the main handler. It expects first to be a Context
 * and second a Function0.
 */
package app.vpn;

import android.content.Context;

import client.Mobile;

import helper.VpnHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 stops the connection and VPN; other modes do nothing.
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
                kotlin.jvm.functions.Function0 done = (kotlin.jvm.functions.Function0) second;
                try {
                    if (CoreState.connected) {
                        // Disconnect errors are swallowed so that closing the tunnel still runs.
                        try {
                            Mobile.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                    Intrinsics.checkNotNull(context);
                    VpnHelper.closeTunnel(context);
                } finally {
                    CoreState.mainHandler.post(new ToggleTask(2, done));
                }
                return;
            }
            default:
                return;
        }
    }
}
