/*
 * Value type pairing an address string with a prefix length, with equality, hashing and a readable
 * form all based on both fields.
 */
package app.vpn;

public final class Route {

    public final String address;

    public final int prefix;

    public Route(String address, int prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    /**
     * Equal when both the address (compared with Intrinsics.areEqual) and the prefix match.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Route)) {
            return false;
        }
        Route route = (Route) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.address, route.address) && this.prefix == route.prefix;
    }

    @Override
    public final int hashCode() {
        // The hash is address.hashCode() * 31 + prefix, consistent with equals; address must be
        // non-null here.
        return Integer.hashCode(this.prefix) + (this.address.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Route(address=" + this.address + ", prefix=" + this.prefix + ")";
    }
}
