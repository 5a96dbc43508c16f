/*
 * Immutable server settings: version, retry limit, name and primary endpoint, plus read-only views
 * of hosts, headers and routes, all fixed in the constructor.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServerConfig {
    public final int version;
    public final int maxRetries;
    public final List hosts;
    public final Endpoint primary;
    public final String name;
    public final Map headers;
    public final List routes;

    public ServerConfig(int version, int maxRetries, ArrayList hosts, Endpoint primary, String name, ArrayList aliases, ArrayList tags, HashMap headers, HashMap features, ArrayList routes, ArrayList backups, ArrayList notes) {
        this.version = version;
        this.maxRetries = maxRetries;
        // A read-only view over the caller's list, not a copy: edits to that ArrayList still
        // appear here, and the caller must not pass null.
        this.hosts = Collections.unmodifiableList(hosts);
        this.primary = primary;
        this.name = name;
        // Aliases, tags, features, backups and notes are wrapped but not stored, yet a null for
        // any of them still throws NullPointerException.
        Collections.unmodifiableList(aliases);
        Collections.unmodifiableList(tags);
        this.headers = Collections.unmodifiableMap(headers);
        Collections.unmodifiableMap(features);
        this.routes = Collections.unmodifiableList(routes);
        Collections.unmodifiableList(backups);
        Collections.unmodifiableList(notes);
    }
}
