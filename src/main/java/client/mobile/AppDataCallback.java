/*
 * Callback receiving app data as a string; registered through Mobile.setAppDataCallback.
 */
package client.mobile;

public interface AppDataCallback {
    void onAppDataUpdated(String data);
}
