/*
 * Stand-in for the Facebook SDK's start-up: it keeps the application context it is given and
 * contacts nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context applicationContext = context.getApplicationContext();
        sApplicationContext = applicationContext != null ? applicationContext : context;
    }
}
