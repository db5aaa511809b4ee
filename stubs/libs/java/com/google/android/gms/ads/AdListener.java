package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK's AdListener: override onAdClosed to hear when an ad closes. */
public class AdListener {

    /** Called when a shown ad is closed. The stand-in never shows an ad, so never calls it. */
    public void onAdClosed() {
    }
}
