/*
 * Reports network connectivity on CONNECTIVITY_CHANGE. The report is posted to the main thread,
 * so a listener set right after registerReceiver still gets the first (sticky) broadcast.
 */
package com.talrolix.sdk.chatui.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Read when the posted runnable runs, not when the broadcast arrives.
     */
    private NetConnectedListener netConnectedListener;

    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        this.netConnectedListener = netConnectedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // The state is captured here so the posted runnable reports the value from this broadcast.
        final boolean connected = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Without a listener the report is dropped.
                if (netConnectedListener != null) {
                    netConnectedListener.netConnect(connected);
                }
            }
        });
    }

    /**
     * Implemented by the screen that reacts to the network going up or down.
     */
    public interface NetConnectedListener {
        void netConnect(boolean isConnect);
    }
}
