package callback;

import kotlin.jvm.functions.Function1;

/**
 * The core's app-data callback: hands each update to the function it was made with.
 */
public final class CoreCallback implements client.AppDataCallback {
    public final int kind;
    public final Function1 handler;

    public CoreCallback(int kind, Function1 handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onAppDataUpdated(String data) {
        // Each update goes straight to handler on the thread the core calls from; nothing is
        // posted elsewhere.
        handler.invoke(data);
    }
}
