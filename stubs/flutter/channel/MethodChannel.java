// Stand-in for the Flutter engine: a named method channel on a messenger.
package channel;

public class MethodChannel {
    public final ProxyClient messenger;
    public final String name;

    public MethodChannel(ProxyClient messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments) {
        // Sends the MethodCall unencoded; Flutter's channel encodes it first.
        messenger.send(name, new MethodCall(method, arguments));
    }
}
