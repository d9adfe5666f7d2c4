package com.lib.common.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hides the system bars again when system dialogs close (Home or Recents pressed).
 */
final class CloseDialogsReceiver extends BroadcastReceiver {
    private final LockScreenService service;

    CloseDialogsReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.hideSystemUi();
    }
}
