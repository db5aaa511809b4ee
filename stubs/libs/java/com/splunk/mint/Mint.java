package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/** Stand-in for Splunk Mint's crash reporter: no reports are sent, the calls only log. */
public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "initAndStartSession (stand-in, nothing is sent)");
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
