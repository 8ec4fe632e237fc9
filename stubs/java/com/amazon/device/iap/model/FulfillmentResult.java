// Stand-in for the Amazon In-App Purchasing SDK (not served by any registry): only the members this app calls.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
