/*
 * Value for an underlying network: its interface name and DNS server list, compared, hashed and
 * printed by both fields, with a shared EMPTY instance.
 */
package app.vpn;

import java.util.List;

public final class UnderlyingNetworkSnapshot {
    public static final UnderlyingNetworkSnapshot EMPTY;
    public final String interfaceName;
    public final List dnsServers;

    static {
        // Sentinel with an empty name and the shared empty list; compare with equals, since
        // new instances with the same values equal it.
        EMPTY = new UnderlyingNetworkSnapshot("", kotlin.collections.CollectionsKt.emptyList());
    }

    public UnderlyingNetworkSnapshot(String interfaceName, List dnsServers) {
        // Only interfaceName is null-checked, yet hashCode calls dnsServers.hashCode(), so the
        // list must be non-null too.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(interfaceName, "interfaceName");
        this.interfaceName = interfaceName;
        this.dnsServers = dnsServers;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UnderlyingNetworkSnapshot)) {
            return false;
        }
        UnderlyingNetworkSnapshot underlyingNetworkSnapshot = (UnderlyingNetworkSnapshot)other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.interfaceName, underlyingNetworkSnapshot.interfaceName)) {
            return false;
        }
        // List equality is ordered, so the same DNS servers in another order make a different
        // snapshot.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.dnsServers, underlyingNetworkSnapshot.dnsServers)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int n = this.interfaceName.hashCode();
        // The hash is h(interfaceName)*31 + h(dnsServers). An empty string and an empty list each
        // hash to 0, so EMPTY hashes to 0.
        return n * 31 + this.dnsServers.hashCode();
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UnderlyingNetworkSnapshot(interfaceName=");
        stringBuilder.append(this.interfaceName);
        stringBuilder.append(", dnsServers=");
        stringBuilder.append(this.dnsServers);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
