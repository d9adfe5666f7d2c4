package com.lib.common;

import android.content.Context;
import android.content.Intent;

import com.lib.common.lockscreen.LockScreenService;

/**
 * Entry point of the library for the app: startLockScreen() starts the lock screen service.
 */
public class CommonLib {
    private Context context;

    public CommonLib(Context context) {
        this.context = context;
    }

    public void startLockScreen() {
        context.startService(new Intent(context, LockScreenService.class));
    }
}
