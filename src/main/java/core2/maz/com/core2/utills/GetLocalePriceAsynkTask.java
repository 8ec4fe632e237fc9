/*
 * Asks PurchaseHelper for the details of every locked IAP identifier collected from the feed, in
 * batches of at most MAX_SKU_SIZE, then asks for subscription details.
 */
package core2.maz.com.core2.utills;

import android.os.AsyncTask;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.features.purchases.PurchaseHelper;

import java.util.ArrayList;

public class GetLocalePriceAsynkTask extends AsyncTask<Void, Void, Void> {
    int MAX_SKU_SIZE = 20;
    @Override
    protected Void doInBackground(Void...voids) {
        if (AppFeedManager.lockedItemList != null && AppFeedManager.lockedItemList.size() > 0) {
            // Example: 45 identifiers give loopCount 2 and remainder 5, so the batches are indices
            // 0 to 19, 20 to 39 and 40 to 44.
            int loopCount = AppFeedManager.lockedItemList.size() / MAX_SKU_SIZE;
            int remainder = AppFeedManager.lockedItemList.size() % MAX_SKU_SIZE;
            if (loopCount > 0) {
                for (int i = 0; i < loopCount; i++) {
                    ArrayList<String> tempProductIds = new ArrayList<>();
                    for( int j = (MAX_SKU_SIZE * i); j < ( MAX_SKU_SIZE * (i + 1) );j++) {
                        tempProductIds.add(AppFeedManager.lockedItemList.get(j));
                    }
                    PurchaseHelper.getInstance().getSkuDetail(tempProductIds);
                }

                if (remainder > 0) {
                    int startIndex = MAX_SKU_SIZE * loopCount;
                    ArrayList<String> tempProductIds = new ArrayList<>();
                    for (int j = startIndex; j < ( (startIndex ) + (remainder))  ; j++) {
                        tempProductIds.add(AppFeedManager.lockedItemList.get(j));
                    }
                    PurchaseHelper.getInstance().getSkuDetail(tempProductIds);
                }
                
            } else {
                // Fewer than MAX_SKU_SIZE identifiers are passed in a single call as the list
                // itself.
                PurchaseHelper.getInstance().getSkuDetail(AppFeedManager.lockedItemList);
            }
        }
        // Runs even when no locked identifiers exist.
        PurchaseHelper.getInstance().getSubDetail();
        return null;
    }
}
