/*
 * Keeps the service's bluetoothIcon in step with the Bluetooth state carried by each broadcast it
 * receives. It holds the service only to reach that view.
 */
package com.lib.common.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

/**
 * Shows the Bluetooth icon while Bluetooth is on.
 */
final class BluetoothReceiver extends BroadcastReceiver {
    private final LockScreenService service;

    BluetoothReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra counts as STATE_OFF. The turning-on and turning-off states also
        // hide the icon, because only STATE_ON shows it.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        service.bluetoothIcon.setVisibility(state == BluetoothAdapter.STATE_ON ? View.VISIBLE : View.GONE);
    }
}
