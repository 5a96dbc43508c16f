/*
 * Immutable snapshot of a session holding three long time values, an enabled flag, the host and a
 * token, each set once in the constructor.
 */
package app.model;

public final class SessionInfo {
    public final long startTime;
    public final long endTime;
    public final long lastSeen;
    public final boolean enabled;
    public final String host;
    public final String token;

    public SessionInfo(long startTime, long endTime, long lastSeen, boolean enabled, String host, String token) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastSeen = lastSeen;
        this.enabled = enabled;
        this.host = host;
        this.token = token;
    }
}
