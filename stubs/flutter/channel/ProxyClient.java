// Stand-in for the Flutter engine: the binary messenger between the host and the Dart side.
// The host side finds its handlers by channel name; send() delivers a message to the Dart side.
package channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class ProxyClient {
    public final Map<String, MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public volatile BiConsumer<String, Object> dartSide;

    public void send(String channel, Object message) {
        BiConsumer<String, Object> receiver = dartSide;
        if (receiver != null) {
            receiver.accept(channel, message);
        }
    }
}
