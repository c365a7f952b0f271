/*
 * Turns each connectivity broadcast into a connected or disconnected flag and passes it to
 * whichever of its two listener kinds are set. Each setListener overload fills its own slot, so
 * both kinds can be set at once and both receive the same flag.
 */
package com.app.hero.ui.model.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for connectivity changes; tells its listener whether the device is now connected.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    public interface Listener {
        void onNetworkStateChanged(boolean connected);
    }

    public interface NetStateListener {
        void onNetWorkChanged(boolean connected);
    }

    private Listener listener = null;
    private NetStateListener netStateListener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setListener(NetStateListener listener) {
        this.netStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and intents with any other action are ignored.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, or no active network, counts as disconnected.
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // True only when there is an active network and it reports itself connected; a network
            // that is still connecting counts as false.
            connected = info != null && info.isConnected();
        }
        if (listener != null) {
            listener.onNetworkStateChanged(connected);
        }
        if (netStateListener != null) {
            netStateListener.onNetWorkChanged(connected);
        }
    }
}
