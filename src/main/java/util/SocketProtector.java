package util;

import com.brirorex.main.CoreVpnService;

/**
 * Keeps the core's own sockets out of the tunnel through the running VPN service; with no
 * service running nothing can be protected.
 */
public final class SocketProtector implements client.SocketProtector {
    public final int kind;

    public SocketProtector(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean protect(int fd) {
        // The instance is read on every call, so a service started later is picked up; with none,
        // protect answers false.
        CoreVpnService service = (CoreVpnService) CoreVpnService.instance.get();
        return service != null && service.protect(fd);
    }
}
