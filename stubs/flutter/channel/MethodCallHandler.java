// Stand-in for the Flutter engine: the host side of a method channel.
package channel;

import plugin.PluginResult;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, PluginResult result);
}
