/*
 * Delivers app data from the core in two hops. Mode 0 only reposts itself as mode 1 onto the main
 * handler. Mode 1 forwards the payload to the open proxy session and then settles any pending app
 * data request. The session is read from shared CoreState, and its target is unpacked as nested
 * ProxyTarget triples that hold a reference to the current session, a client, a string key and an
 * encoder.
 */
package app.vpn;

import channel.ProxySession;

import java.util.concurrent.atomic.AtomicReference;

import util.ProxyTarget;

public final class AppDataPostTask implements Runnable {
    public final int mode;
    public final String data;

    public AppDataPostTask(String data, int mode) {
        this.data = data;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // The repost keeps the same data but uses mode 1, so the forwarding below runs on
                // the main handler's thread.
                CoreState.mainHandler.post(new AppDataPostTask(data, 1));
                return;
            }
            default: {
                ProxySession session = CoreState.proxySession;
                String payload = data;
                if (session != null) {
                    // A null payload becomes an empty string so the encoder still gets a value.
                    String nonNull = payload == null ? "" : payload;
                    ProxyTarget proxyTarget = session.target;
                    boolean closed = session.closed.get();
                    AtomicReference requestHolder = (AtomicReference) proxyTarget.second;
                    // The payload is sent only while the session is open and is still the one held
                    // in the target's reference; a closed or replaced session is skipped.
                    if (!closed && requestHolder.get() == session) {
                        ProxyTarget requestTarget = (ProxyTarget) proxyTarget.third;
                        ((channel.ProxyClient) requestTarget.first).send(
                                (String) requestTarget.second,
                                ((channel.ProxyEncoder) requestTarget.third).encode(nonNull)
                        );
                    }
                }

                // Settling runs whether or not a session took the data. A null or empty payload
                // settles as an "empty_app_data" error; anything else settles with code 6.
                if (CoreState.appDataResult != null) {
                    if (payload != null && payload.length() != 0) {
                        CoreState.settleAppData(payload, null, null, 6);
                    } else {
                        CoreState.settleAppData(null, "empty_app_data", "Core 应用数据返回为空", 1);
                    }
                }
            }
        }
    }
}
