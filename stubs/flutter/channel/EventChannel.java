// Stand-in for the Flutter engine: a named event channel. The Dart side sends "listen" and
// "cancel"; each listen makes a new sink, which replaces the channel's active one.
package channel;

import java.util.concurrent.atomic.AtomicReference;

import util.ProxyTarget;

public class EventChannel {
    public final ProxyClient messenger;
    public final String name;
    public final ProxyEncoder encoder = new ProxyEncoder();
    public final AtomicReference<ProxySession> activeSink = new AtomicReference<>();

    public EventChannel(ProxyClient messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.handlers.put(name, (call, result) -> {
            if ("listen".equals(call.method)) {
                ProxySession sink = new ProxySession(new ProxyTarget(handler, activeSink, new ProxyTarget(messenger, name, encoder)));
                ProxySession old = activeSink.getAndSet(sink);
                if (old != null) {
                    old.closed.set(true);
                    handler.onCancel(null);
                }
                handler.onListen(call.arguments, sink);
                result.success(null);
            } else if ("cancel".equals(call.method)) {
                ProxySession old = activeSink.getAndSet(null);
                if (old != null) {
                    old.closed.set(true);
                    handler.onCancel(call.arguments);
                }
                // A cancel with no active sink succeeds here; Flutter's EventChannel answers it
                // with an error instead.
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }
}
