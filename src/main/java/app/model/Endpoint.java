/*
 * Immutable endpoint record holding host, port, priority and path.
 */
package app.model;

public final class Endpoint {
    public final String host;
    public final int port;
    public final int priority;
    public final String path;

    /**
     * Arguments run port, priority, host, path, unlike the field order, so swapping the two ints
     * compiles silently.
     */
    public Endpoint(int port, int priority, String host, String path) {
        this.host = host;
        this.port = port;
        this.priority = priority;
        this.path = path;
    }
}
