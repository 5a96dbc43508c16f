/*
 * Makes the low-importance VPN status notification channel once, on demand, and hands out
 * notification builders tied to its id. channel() returns null until init has run.
 */
package helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The VPN's notification channel (API 26+), kept quiet at low importance.
 */
public final class NotificationHelper {
    public static final String CHANNEL_ID = "vpn_status";

    private static NotificationChannel channel;

    private NotificationHelper() {}

    /**
     * Synchronized, with a null check, so concurrent callers end up sharing a single channel
     * object.
     */
    public static synchronized void init() {
        if (channel == null) {
            channel = new NotificationChannel(CHANNEL_ID, "VPN 状态", NotificationManager.IMPORTANCE_LOW);
        }
    }

    public static synchronized NotificationChannel channel() {
        return channel;
    }

    public static Notification.Builder builder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
