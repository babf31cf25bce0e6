/*
 * Stand-in for the AdMob ad service's listener: the app overrides the callbacks it cares about;
 * the others do nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
