// Stand-in for the Audience Network ad SDK (stubs/, see README): there is no ad service here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
