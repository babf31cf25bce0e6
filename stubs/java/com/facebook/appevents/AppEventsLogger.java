/*
 * Stand-in for the Facebook app events logger (analytics): it keeps which application was
 * activated and sends nothing.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static Application sActivatedApplication;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Application application) {
        sActivatedApplication = application;
    }
}
