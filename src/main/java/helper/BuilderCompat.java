package helper;

import android.net.VpnService;

/**
 * Builder settings that need API 29.
 */
public final class BuilderCompat {
    private BuilderCompat() {}

    // The tunnel itself is never metered; the underlying network decides.
    public static void applyApi29(VpnService.Builder builder) {
        // setMetered exists only from API 29, so callers must check the version first.
        builder.setMetered(false);
    }
}
