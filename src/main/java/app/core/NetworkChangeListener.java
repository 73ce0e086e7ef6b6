package app.core;

/**
 * Told by NetworkMonitor when the network comes or goes, and by BaseFragmentActivity when the app
 * comes to the front or goes to the back.
 */
public abstract class NetworkChangeListener {

    public abstract void onConnected();

    public abstract void onDisconnected();

    public void onForeground() {
    }

    public void onBackground() {
    }
}
