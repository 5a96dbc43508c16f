/*
 * Mode 0 sends a request to the core off the main thread and posts the returned string to the main
 * handler as a ProxyTask in mode 5. Mode 1 applies a node switch outcome. The two constructors
 * differ only in argument order, and that order picks the mode.
 */
package app.vpn;

import client.Mobile;

public final class RequestTask implements Runnable {
    public final int mode;
    public final String target;
    public final String payload;
    public final String option;
    public final plugin.PluginResult resultCallback;

    /**
     * In mode 0, target, payload and option are passed to Mobile.request in that order.
     */
    public RequestTask(String target, String payload, String option, plugin.PluginResult resultCallback) {
        this.mode = 0;
        this.target = target;
        this.payload = payload;
        this.option = option;
        this.resultCallback = resultCallback;
    }

    /**
     * Mode 1: target holds the switch error, payload the mode, and option the tag.
     */
    public RequestTask(String target, plugin.PluginResult resultCallback, String payload, String option) {
        this.mode = 1;
        this.target = target;
        this.resultCallback = resultCallback;
        this.payload = payload;
        this.option = option;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1: {
                String error = target;
                if (error != null) {
                    // A failed switch leaves the stored mode and node unchanged.
                    resultCallback.error("set_tag_failed", ErrorMessages.pickDisplayMessage(error, "切换节点失败，请稍后再试"), null);
                } else {
                    // Unlike a connect, a successful switch updates only the mode and node names.
                    // It does not touch the connected flag, state or config, and it does not
                    // refresh state.
                    String mode = payload;
                    CoreState.mode = mode;
                    String tag = option;
                    CoreState.selectedNode = tag;
                    CoreState.lastNode = tag;
                    CoreState.lastProfile = mode;
                    resultCallback.success("");
                }
                break;
            }
            // Any mode other than 1 lands here, so mode 0 goes to the core.
            default: {
                String result = Mobile.request(target, payload, option);
                CoreState.mainHandler.post(new ProxyTask(resultCallback, result, 5));
                break;
            }
        }
    }
}
