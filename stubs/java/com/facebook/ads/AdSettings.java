/*
 * Stand-in for the Audience Network's settings: it keeps the test devices it is told of; no ad is
 * served to them or to anyone else.
 */
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {

    private static final Set<String> sTestDevices = new LinkedHashSet<String>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        sTestDevices.add(deviceIdHash);
    }
}
