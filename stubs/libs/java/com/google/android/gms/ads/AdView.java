package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's AdView: a plain empty View that can sit in a layout XML.
 * loadAd only logs; no banner is ever shown.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK, this loadAd does not require an ad size or an ad unit id to be set first.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd " + request + ": no ad server, nothing loads");
    }
}
