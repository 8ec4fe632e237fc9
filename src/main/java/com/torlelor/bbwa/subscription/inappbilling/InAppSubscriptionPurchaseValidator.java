package com.torlelor.bbwa.subscription.inappbilling;

import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.subscription.SubscriptionValidator;
import com.torlelor.bbwa.subscription.inappbilling.util.Purchase;
import com.torlelor.bbwa.webservices.WebServiceManager;

import org.springframework.http.ResponseEntity;

/**
 * Validates a Play purchase through the web service, using the Purchase it was built with.
 */
public class InAppSubscriptionPurchaseValidator extends SubscriptionValidator {
    /**
     * Kept as given; a null purchase is rejected only when validateSubscription runs.
     */
    private Purchase receipt = null;
    public InAppSubscriptionPurchaseValidator(Purchase purchase, String methodType) {
        super(methodType);

        // store a copy of the purchase information
        receipt = purchase;
    }

    @Override
    protected ResponseEntity<String> validateSubscription() throws Exception {
        if (receipt == null) {
            throw new NullPointerException("Purchase receipt must not be null");
        }

        return WebServiceManager.getInstance(BusinessweekApplication.getInstance()).validatePlayStoreSubscription(receipt);
    }

    @Override
    protected void preProcessResponse(SubscriptionResponse response) {
        // we have a response here!
        // as the subscription validation API response does not contain the original receipt data, we have to supply the receipt data from the Purchase object
        // that encode the purchase receipt data
        if (response != null && TextUtils.isEmpty(response.getToken())) {
            // Only an empty token is filled, so a token returned by the server is left as it is.
            response.setToken(receipt.getToken());
        }
    }
}
