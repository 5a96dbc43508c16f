/*
 * Publishes BrowserDefaultsHolder.defaultOptions to every implementer as the shared constant
 * options.
 */
package app.browser;

public interface BrowserDefaults {
    BrowserDefaultsHolder options = BrowserDefaultsHolder.defaultOptions;
}
