package client;

/**
 * Socket protector callback interface for VPN socket protection.
 */
@FunctionalInterface
public interface SocketProtector {
    /**
     * Protect a socket file descriptor from being routed through the VPN tunnel.
     * Returns true if the socket was successfully protected, false otherwise.
     */
    boolean protect(int fd);
}
