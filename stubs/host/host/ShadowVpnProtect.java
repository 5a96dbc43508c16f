// Stand-in for Android's VPN subsystem (test scope): protecting a socket from the tunnel always
// works, as it does for a service that holds the VPN.
package host;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

@Implements(VpnService.class)
public class ShadowVpnProtect extends ShadowVpnService {
    @Implementation
    protected boolean protect(int socket) {
        // Ignores the socket number, unlike Android, which returns false when protection fails.
        return true;
    }
}
