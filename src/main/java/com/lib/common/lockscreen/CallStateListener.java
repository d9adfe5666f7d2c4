package com.lib.common.lockscreen;

import android.telephony.PhoneStateListener;

import com.lib.common.R;
import com.lib.common.device.DeviceInfo;

/**
 * On each call state change the lock's mobile text shows the carrier again, or no_sim without one.
 */
final class CallStateListener extends PhoneStateListener {
    private final LockScreenService service;

    CallStateListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        String carrier = DeviceInfo.getCarrierName(service);
        service.mobile_text.setText(carrier.isEmpty() ? service.getString(R.string.no_sim) : carrier);
    }
}
