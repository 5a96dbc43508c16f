/*
 * Immutable value holding one showTitle flag, with value equality, hashing and a readable string
 * form.
 */
package app.browser;

public final class BrowserOptions {

    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public final boolean equals(Object other) {
        // Only an object whose class is exactly BrowserOptions can be equal; null and any other
        // class return false before the identity shortcut.
        if (other == null || !other.getClass().equals(BrowserOptions.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        BrowserOptions browserOptions = (BrowserOptions) other;
        return java.util.Objects.equals(this.showTitle, browserOptions.showTitle);
    }

    @Override
    public final int hashCode() {
        // Mixes the class hash with Boolean.hashCode (1231 for true, 1237 for false), so options
        // with the same flag always hash alike.
        return ((BrowserOptions.class.hashCode() * 31) + Boolean.hashCode(this.showTitle));
    }

    @Override
    public final String toString() {
        return "BrowserOptions(showTitle=" + this.showTitle + ')';
    }
}
