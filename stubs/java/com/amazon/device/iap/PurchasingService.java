// Stand-in for the Amazon In-App Purchasing SDK (not served by any registry): only the members this app calls.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;

/**
 * No Appstore is present: user data, product data and purchases answer NOT_SUPPORTED / FAILED, and
 * purchase updates list no receipts. Answers arrive on the main thread, as from the real service.
 */
public final class PurchasingService {
    private static PurchasingListener listener;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.NOT_SUPPORTED, null));
            }
        });
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(id, null, null, PurchaseResponse.RequestStatus.FAILED));
            }
        });
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, null,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, Collections.<Receipt>emptyList(), false));
            }
        });
        return id;
    }

    /**
     * Empty here; the real service reports this receipt's fulfillment result back to the Appstore.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
    }

    private static void post(Runnable answer) {
        if (listener != null) {
            handler.post(answer);
        }
    }
}
