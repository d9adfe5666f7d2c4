package com.gartetec.free2017;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the screens and sounds that call getContext().
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
