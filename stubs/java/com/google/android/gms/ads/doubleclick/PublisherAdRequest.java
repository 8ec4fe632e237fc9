// Stand-in for Google Play services ads (not served by any registry): only the members this app calls.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/** A DFP ad request: custom targeting and test devices. */
public final class PublisherAdRequest {
    private final Bundle customTargeting;
    private final Set<String> testDevices;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new Bundle(builder.customTargeting);
        testDevices = new HashSet<>(builder.testDevices);
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();
        private final Set<String> testDevices = new HashSet<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
