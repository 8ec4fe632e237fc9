package com.torlelor.bbwa.subscription.inappbilling;

/**
 * Provides a way to return the underlying InAppBillingManager.
 */
public interface IInAppBillingHost {

  /**
   * Returns the billing manager owned by the implementing host.
   */
  public InAppBillingManager getInAppBillingManager();

}
