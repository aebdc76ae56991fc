package com.fensaria.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by GameAppBase for CONNECTIVITY_CHANGE: tells native code whether the network is
 * up, and runs GameAppBase.OnConnected when it comes back after being down.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private boolean m_isConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = UrlConnect.isNetworkConnected();

        CPlusConnect.GetInstance().SetNetWorkState(isConnected);

        if (isConnected && !m_isConnected) {
            GameAppBase.OnConnected();
        }
        m_isConnected = isConnected;
    }
}
