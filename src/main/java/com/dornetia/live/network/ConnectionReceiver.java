package com.dornetia.live.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports the active network's state on every connectivity broadcast.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    // Set through AnalyticsApplication.setConnectionListener; null means nobody is told.
    public static ConnectionListener connectionListener;

    // NetworkInfo is deprecated, but it is the one call that answers "is the active network up".
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (connectionListener != null) {
            connectionListener.onNetworkStatusChanged(isConnected);
        }
    }

    public interface ConnectionListener {
        void onNetworkStatusChanged(boolean isConnected);
    }
}
