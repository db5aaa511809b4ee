package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the AdMob SDK's AdRequest: holds the test device ids; nothing is ever sent. */
public final class AdRequest {

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<String>(testDevices));
    }

    @Override
    public String toString() {
        return "AdRequest" + testDevices;
    }

    /** Builds an AdRequest. */
    public static final class Builder {

        private final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
