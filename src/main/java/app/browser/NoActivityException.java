/*
 * Unchecked exception with fixed code "NO_ACTIVITY"; getMessage returns its fixed message field,
 * not a constructor argument.
 */
package app.browser;

public final class NoActivityException extends RuntimeException {

    public final String code = "NO_ACTIVITY";

    public final String message = "Launching a URL requires a foreground activity.";

    @Override
    public final String getMessage() {
        return this.message;
    }
}
