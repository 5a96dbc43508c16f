package client;

/**
 * Optional callback interface for receiving app data events.
 */
@FunctionalInterface
public interface AppDataCallback {
    /**
     * Called from the native side whenever app data changes.
     */
    void onAppDataUpdated(String data);
}
