package com.dornetia.live;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dornetia.live.network.ConnectionReceiver;

/**
 * Application class: keeps the single instance and listens for connectivity changes for the
 * whole process.
 */
public class AnalyticsApplication extends Application {
    private static AnalyticsApplication instance;

    public static synchronized AnalyticsApplication getInstance() {
        return instance;
    }

    // CONNECTIVITY_ACTION is deprecated but still delivered to receivers registered at run time.
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous.
     */
    public void setConnectionListener(ConnectionReceiver.ConnectionListener listener) {
        ConnectionReceiver.connectionListener = listener;
    }
}
