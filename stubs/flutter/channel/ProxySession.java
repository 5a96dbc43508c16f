// Stand-in for the Flutter engine: the event sink of one listen on an event channel.
// target is (stream handler, the channel's active sink, (messenger, channel name, encoder)).
package channel;

import java.util.concurrent.atomic.AtomicBoolean;

import util.ProxyTarget;

public final class ProxySession {
    public final ProxyTarget target;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public ProxySession(ProxyTarget target) {
        this.target = target;
    }
}
