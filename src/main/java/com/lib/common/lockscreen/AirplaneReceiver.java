/*
 * Sets the service's planeIcon visible on each broadcast whose boolean "state" extra is true, and
 * gone otherwise, including when that extra is missing.
 */
package com.lib.common.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shows the plane icon while airplane mode is on.
 */
final class AirplaneReceiver extends BroadcastReceiver {
    private final LockScreenService service;

    AirplaneReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.planeIcon.setVisibility(intent.getBooleanExtra("state", false) ? View.VISIBLE : View.GONE);
    }
}
