/*
 * Stand-in for the Audience Network's ad type: what every ad (banner, interstitial, native) is,
 * handed back to the listener's callbacks.
 */
package com.facebook.ads;

public interface Ad {
}
