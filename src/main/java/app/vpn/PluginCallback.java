package app.vpn;

import kotlin.jvm.functions.Function1;

/**
 * Mode 0 forwards app data to the main thread; any other mode does nothing.
 */
public final class PluginCallback implements Function1 {
    public final int mode;

    public PluginCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object value) {
        switch (mode) {
            case 0: {
                String data = (String) value;
                // Returns Unit at once; delivery happens later on the main handler.
                CoreState.mainHandler.post(new AppDataPostTask(data, 0));
                return kotlin.Unit.INSTANCE;
            }
            default:
                return kotlin.Unit.INSTANCE;
        }
    }
}
