package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AdMob SDK's MobileAds: there is no ad server, so initializing only logs. */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialize (stand-in, no ads are served), app id " + appId);
    }
}
