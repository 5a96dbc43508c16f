/*
 * Reacts to network changes by queueing a ReapplyTask on the shared executor, so DNS updates run
 * off the callback thread. A network becoming available or being lost passes reapply true, while a
 * change in link properties passes false.
 */
package app.vpn;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        CoreState.executor.execute(new ReapplyTask(true));
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(linkProperties, "linkProperties");
        CoreState.executor.execute(new ReapplyTask(false));
    }

    @Override
    public void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        CoreState.executor.execute(new ReapplyTask(true));
    }
}
