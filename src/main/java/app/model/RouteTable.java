/*
 * Immutable result record with a status code, a message and read-only item and warning lists.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RouteTable {
    public final int status;
    public final String message;
    public final List items;
    public final List warnings;

    public RouteTable(int status, String message, ArrayList items, ArrayList node3, ArrayList version, ArrayList warnings, ArrayList timestamp) {
        this.status = status;
        this.message = message;
        // unmodifiableList gives a read-only view, not a copy, so later changes to the caller's
        // ArrayList show through; a null list throws NullPointerException, and that also holds for
        // node3, version and timestamp.
        this.items = Collections.unmodifiableList(items);
        Collections.unmodifiableList(node3);
        Collections.unmodifiableList(version);
        this.warnings = Collections.unmodifiableList(warnings);
        Collections.unmodifiableList(timestamp);
    }
}
