package com.lib.common.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.lib.common.R;
import com.lib.common.device.DeviceInfo;

/**
 * On a signal change the lock's mobile text shows the carrier that gives the signal, or no_sim.
 */
final class SignalStrengthListener extends PhoneStateListener {
    private final LockScreenService service;

    SignalStrengthListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        String carrier = DeviceInfo.getCarrierName(service);
        service.mobile_text.setText(carrier.isEmpty() ? service.getString(R.string.no_sim) : carrier);
    }
}
