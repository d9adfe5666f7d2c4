package com.lib.common.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the battery level as a percentage and as up to four level bars.
 */
final class BatteryReceiver extends BroadcastReceiver {
    private final LockScreenService service;

    BatteryReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int percent = scale > 0 ? level * 100 / scale : 0;
        service.text_batter.setText(percent + "%");
        ImageView[] bars = {service.batteryLevel1Icon, service.batteryLevel2Icon,
                service.batteryLevel3Icon, service.batteryLevel4Icon};
        // Each bar stands for a quarter: 1% to 25% lights the first, 76% and up all four.
        for (int i = 0; i < bars.length; i++) {
            bars[i].setVisibility(percent > i * 25 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
