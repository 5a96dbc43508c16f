package app.vpn;

import client.Mobile;

import com.brirorex.main.VpnQuickTileService;

// Runs one of several deferred actions, picked by the action code.
public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run: 0 to 4 pick a listed action, and any other value does nothing.
     */
    public final int action;

    public ActionTask(int action) {
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                CoreState.settleAppData(null, "app_data_timeout", "获取应用数据超时，请稍后再试", 1);
                return;
            case 1:
                Mobile.forceGetAppData();
                return;
            case 2:
                // compareAndSet makes only one run refresh per settling period; a later or
                // repeated run finds the flag already cleared and does nothing.
                if (CoreState.settling.compareAndSet(true, false)) {
                    CoreState.refreshState();
                }
                return;
            case 3:
                try {
                    Mobile.disconnect();
                } catch (Exception ignored) {
                }
                return;
            case 4:
                // The tile service may not exist, so a null reference skips the refresh.
                VpnQuickTileService service = (VpnQuickTileService) VpnQuickTileService.instance.get();
                if (service != null) {
                    service.refreshTile();
                }
                return;
            default:
                return;
        }
    }
}
