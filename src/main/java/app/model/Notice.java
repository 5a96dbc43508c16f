/*
 * Immutable value holding a notice's timestamp, title and body, all fixed at construction.
 */
package app.model;

public final class Notice {
    public final long timestamp;
    public final String title;
    public final String body;

    public Notice(long timestamp, String title, String body) {
        this.timestamp = timestamp;
        this.title = title;
        this.body = body;
    }
}
