package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK's InterstitialAd: there is no ad server, so loadAd only logs,
 * isLoaded() is always false and show() does nothing. The listener is kept but never called.
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * A missing adUnitId is only logged here, where the SDK's loadAd throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId + " " + request + ": no ad server, nothing loads");
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void show() {
        // Nothing is ever loaded, so there is nothing to show (and adListener is not called).
        Log.i(TAG, "show: no ad loaded" + (adListener != null ? " (listener kept, not called)" : ""));
    }
}
