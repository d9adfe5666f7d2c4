/*
 * Hides the service's chargingIcon as GONE, so it takes no layout space, on every broadcast,
 * ignoring the intent. PowerConnectedReceiver shows it again.
 */
package com.lib.common.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Hides the charging icon when power is disconnected.
 */
final class PowerDisconnectedReceiver extends BroadcastReceiver {
    private final LockScreenService service;

    PowerDisconnectedReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.chargingIcon.setVisibility(View.GONE);
    }
}
