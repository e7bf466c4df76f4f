// Stand-in for Meta Audience Network's com.facebook.ads.AudienceNetworkAds (no ad network is reached).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** Nothing to set up: the stand-in serves no ads of its own. */
    public static void initialize(Context context) {}
}
