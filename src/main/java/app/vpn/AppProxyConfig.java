/*
 * Immutable value for per-app proxy rules: an on/off flag, a bypassMode flag and a set of package
 * names, with value equality over all three.
 */
package app.vpn;

import java.util.Set;

public final class AppProxyConfig {
    /**
     * The default is off, with bypassMode true and no packages.
     */
    public static final AppProxyConfig DEFAULT = new AppProxyConfig(false, true, kotlin.collections.SetsKt.emptySet());

    public final boolean enabled;
    public final boolean bypassMode;
    /**
     * ServiceTask hands this config to the tunnel only when enabled is true and this set is
     * non-empty; otherwise it passes null.
     */
    public final Set packages;

    public AppProxyConfig(boolean enabled, boolean bypassMode, Set packages) {
        this.enabled = enabled;
        this.bypassMode = bypassMode;
        this.packages = packages;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppProxyConfig)) {
            return false;
        }
        AppProxyConfig appProxyConfig = (AppProxyConfig)other;
        if (this.enabled != appProxyConfig.enabled) {
            return false;
        }
        if (this.bypassMode != appProxyConfig.bypassMode) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.packages, appProxyConfig.packages)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int n = Boolean.hashCode(this.enabled);
        // For DEFAULT the hash is (1237*31 + 1231)*31 + 0 = 1226918, since false hashes to 1237,
        // true to 1231 and an empty set to 0. Set equality ignores order, so the same packages in
        // any order give the same hash.
        return 31 * (n * 31 + Boolean.hashCode(this.bypassMode)) + this.packages.hashCode();
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AppProxyConfig(enabled=");
        stringBuilder.append(this.enabled);
        stringBuilder.append(", bypassMode=");
        stringBuilder.append(this.bypassMode);
        stringBuilder.append(", packages=");
        stringBuilder.append(this.packages);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
