/*
 * Keeps one shared NetworkMonitor whose single broadcast receiver is registered by the first
 * addListener call. Each connectivity broadcast is compared with the last known state, and only a
 * real change is passed on to every listener as onConnected or onDisconnected.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the network and tells its listeners when it comes or goes.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    /**
     * Copy-on-write, so the receiver can iterate while another thread adds a listener without a
     * ConcurrentModificationException.
     */
    public final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<NetworkChangeListener>();

    /**
     * Guards the one-time registration; connected is the last state passed to listeners, seeded
     * when the receiver is registered.
     */
    private boolean registered = false;
    private boolean connected = false;

    private NetworkMonitor() {
    }

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public synchronized void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
        if (!registered) {
            registered = true;
            final Context context = AppInitializer.getContext();
            // The state at registration is the baseline, so a broadcast that reports the same
            // state as now tells listeners nothing.
            connected = AppUtils.isNetworkAvailable(context);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    boolean now = AppUtils.isNetworkAvailable(context);
                    // Several broadcasts can describe the same state, so only a flip from the
                    // stored value notifies; true followed by true again is dropped.
                    if (now == connected) {
                        return;
                    }
                    connected = now;
                    for (NetworkChangeListener l : listeners) {
                        if (now) {
                            l.onConnected();
                        } else {
                            l.onDisconnected();
                        }
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
