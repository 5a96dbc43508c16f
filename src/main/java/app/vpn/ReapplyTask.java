/*
 * Updates DNS servers through CoreState, passing reapply through, but only while connected; when
 * disconnected it returns without doing anything.
 */
package app.vpn;

public final class ReapplyTask implements Runnable {
    public final boolean reapply;

    public ReapplyTask(boolean reapply) {
        this.reapply = reapply;
    }

    @Override
    public void run() {
        if (!CoreState.connected) {
            return;
        }
        CoreState.updateDnsServers(reapply);
    }
}
