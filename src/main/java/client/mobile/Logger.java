/*
 * Receiver for log message strings, handed over through Mobile.initLogger.
 */
package client.mobile;

public interface Logger {
    void log(String msg);
}
