// Stand-in for the Flutter engine: the host side of an event channel.
package channel;

public interface StreamHandler {
    void onListen(Object arguments, ProxySession events);

    void onCancel(Object arguments);
}
