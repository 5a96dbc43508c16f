package client.mobile;

/**
 * Descriptors are passed as long to match the native integer width.
 */
public interface SocketProtector {
    // Returns whether the socket with the given descriptor was protected.
    boolean protect(long fd);
}
