/*
 * Value describing one address family of the tunnel: an address, its prefix length and a route
 * list, with equals, hashCode and toString over all three.
 */
package app.vpn;

import java.util.List;

public final class TunnelFamily {
    public final String address;
    public final int prefix;
    public final List routes;

    public TunnelFamily(String address, int prefix, List routes) {
        // Only address is null-checked, yet hashCode calls routes.hashCode(), so routes must be
        // non-null too.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(address, "address");
        this.address = address;
        this.prefix = prefix;
        this.routes = routes;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TunnelFamily)) {
            return false;
        }
        TunnelFamily tunnelFamily = (TunnelFamily)other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.address, tunnelFamily.address)) {
            return false;
        }
        if (this.prefix != tunnelFamily.prefix) {
            return false;
        }
        // List equality compares routes in order, so the same routes listed differently are not
        // equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.routes, tunnelFamily.routes)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int n = this.address.hashCode();
        // The hash is (h(address)*31 + prefix)*31 + h(routes), and Integer.hashCode is the value
        // itself, so prefix 24 contributes 24*31 = 744.
        return 31 * (n * 31 + Integer.hashCode(this.prefix)) + this.routes.hashCode();
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TunnelFamily(address=");
        stringBuilder.append(this.address);
        stringBuilder.append(", prefix=");
        stringBuilder.append(this.prefix);
        stringBuilder.append(", routes=");
        stringBuilder.append(this.routes);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
