/*
 * Stand-in for a Google Analytics tracker: it keeps what it is told and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final String mTrackingId;
    private boolean mExceptionReporting;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        mAutoActivityTracking = enable;
    }
}
