/*
 * Creates named daemon threads, so idle workers never keep the JVM from exiting.
 */
package app.vpn;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        final Thread t = new Thread(r, "sampleapp-app-proxy");
        t.setDaemon(true);
        return t;
    }
}
