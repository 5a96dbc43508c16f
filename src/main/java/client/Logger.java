package client;

/**
 * Receives log lines from the native library.
 */
@FunctionalInterface
public interface Logger {
    /**
     * Each call carries one log line as a JSON string.
     */
    void log(String jsonLine);
}
