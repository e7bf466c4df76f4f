// Stand-in for Meta Audience Network's com.facebook.ads.AdSettings.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    /**
     * The hash is only kept in a set; Audience Network serves test ads to that device.
     */
    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
