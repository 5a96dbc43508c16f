// Stand-in for the Flutter engine: the result a method call is answered through.
package plugin;

public interface PluginResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
