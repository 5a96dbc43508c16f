package app.vpn;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import support.Checks;

/**
 * Network changes reapply core settings on the executor, keeping the callback thread free.
 */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        Checks.checkParameterNotNull(network, "network");
        // A new or lost network forces a full reapply; a link change reapplies without force.
        CoreState.executor.execute(new ReapplyTask(true));
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Checks.checkParameterNotNull(network, "network");
        Checks.checkParameterNotNull(linkProperties, "linkProperties");
        CoreState.executor.execute(new ReapplyTask(false));
    }

    @Override
    public void onLost(Network network) {
        Checks.checkParameterNotNull(network, "network");
        CoreState.executor.execute(new ReapplyTask(true));
    }
}
