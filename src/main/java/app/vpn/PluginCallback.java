package app.vpn;

import io.sentry.Integration;
import io.sentry.flutter.SentryFlutterPlugin;

import kotlin.jvm.functions.Function1;

/**
 * Mode 0 forwards app data to the main thread; any other mode goes to the default branch.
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
                return lang.UnitValue.VALUE;
            }
            default:
                return ((SentryFlutterPlugin.Companion) null).a((Integration) value);
        }
    }
}
