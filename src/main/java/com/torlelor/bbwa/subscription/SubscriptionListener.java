/*
 * Callbacks for the subscribe and activate buttons.
 */
package com.torlelor.bbwa.subscription;

public interface SubscriptionListener {
    void onSubscriptionButtonClicked();
    void onActivateButtonClicked();
}
