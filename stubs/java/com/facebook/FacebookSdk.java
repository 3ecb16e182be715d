package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not served here): it only remembers the
 * application context that the app initialises it with.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
