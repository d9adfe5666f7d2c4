/*
 * Makes the service's chargingIcon visible on every broadcast it gets, without reading the intent.
 * PowerDisconnectedReceiver hides the icon again.
 */
package com.lib.common.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shows the charging icon when power is connected.
 */
final class PowerConnectedReceiver extends BroadcastReceiver {
    private final LockScreenService service;

    PowerConnectedReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.chargingIcon.setVisibility(View.VISIBLE);
    }
}
