/*
 * On each broadcast, asks ConnectivityManager whether the active network is a connected Wi-Fi
 * network, and shows or hides the service's wifiIcon to match. It ignores the intent's own extras.
 */
package com.lib.common.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/**
 * Shows the Wi-Fi icon while the active network is a connected Wi-Fi network.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    private final LockScreenService service;

    ConnectivityReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, a network still connecting, or a non-Wi-Fi network each hide the
        // icon.
        boolean wifi = network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
        service.wifiIcon.setVisibility(wifi ? View.VISIBLE : View.GONE);
    }
}
