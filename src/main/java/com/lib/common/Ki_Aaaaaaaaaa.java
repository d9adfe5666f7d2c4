package com.lib.common;

import android.content.Context;
import android.content.Intent;

import com.lib.common.lockscreen.LockScreenService;

/**
 * Entry point of the library for the app: ki_a() starts the lock screen service.
 */
public class Ki_Aaaaaaaaaa {
    private Context context;

    public Ki_Aaaaaaaaaa(Context context) {
        this.context = context;
    }

    public void ki_a() {
        context.startService(new Intent(context, LockScreenService.class));
    }
}
