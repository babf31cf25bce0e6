/*
 * Stand-in for the Audience Network's ad listener: how an ad reports its load result, clicks and
 * impressions.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
