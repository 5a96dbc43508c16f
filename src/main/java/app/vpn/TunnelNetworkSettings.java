/*
 * Value for the tunnel's network settings: MTU, DNS server list, a required IPv4 family and an
 * optional IPv6 family, with equals, hashCode and toString over all four.
 */
package app.vpn;

import java.util.List;

public final class TunnelNetworkSettings {
    public final int mtu;
    public final List dnsServers;
    public final TunnelFamily ipv4;
    public final TunnelFamily ipv6;

    public TunnelNetworkSettings(int mtu, List dnsServers, TunnelFamily ipv4, TunnelFamily ipv6) {
        // Only ipv4 is checked for null; dnsServers and ipv6 may be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ipv4, "ipv4");
        this.mtu = mtu;
        this.dnsServers = dnsServers;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TunnelNetworkSettings)) {
            return false;
        }
        TunnelNetworkSettings tunnelNetworkSettings = (TunnelNetworkSettings)other;
        if (this.mtu != tunnelNetworkSettings.mtu) {
            return false;
        }
        // areEqual is null-safe, so two null DNS lists or two null IPv6 families count as equal,
        // while a null list and an empty list do not.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.dnsServers, tunnelNetworkSettings.dnsServers)) {
            return false;
        }
        // IPv4 equality falls through to TunnelFamily.equals, which compares address, prefix and
        // routes.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ipv4, tunnelNetworkSettings.ipv4)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ipv6, tunnelNetworkSettings.ipv6)) {
            return false;
        }
        return true;
    }

    /**
     * Folds mtu, dnsServers, ipv4 and ipv6 in the same order equals compares them; a null list or
     * ipv6 folds as 0.
     */
    public final int hashCode() {
        int n = Integer.hashCode(this.mtu);
        // With mtu 1500 and both optional fields null, the hash is 31*(1500*31*31 + h(ipv4)) =
        // 31*(1441500 + h(ipv4)), computed in int arithmetic that wraps on overflow.
        return 31 * (31 * (n * 31 + java.util.Objects.hashCode(this.dnsServers)) + this.ipv4.hashCode()) + java.util.Objects.hashCode(this.ipv6);
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TunnelNetworkSettings(mtu=");
        stringBuilder.append(this.mtu);
        stringBuilder.append(", dnsServers=");
        stringBuilder.append(this.dnsServers);
        stringBuilder.append(", ipv4=");
        stringBuilder.append(this.ipv4);
        stringBuilder.append(", ipv6=");
        // toString nests the TunnelFamily strings and prints null for a missing list or IPv6
        // family.
        stringBuilder.append(this.ipv6);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
