/*
 * Stand-in for the Audience Network's interstitial listener: an AdListener that also hears when
 * the full-screen ad is shown and closed.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
