/*
 * Receives Amazon IAP callbacks and forwards receipts to its AmazonIapManager. Successful and
 * already-purchased responses go to handlePurchase. A successful non-entitlement purchase also
 * triggers handleSubscriptionUdate and, under single sign-on, stores a SubInfo record. Purchase
 * updates arrive in pages: each page's subscription and entitlement receipts are handled, and the
 * next page is requested while hasMore is true. showRestoreState runs after the last page. A
 * successful user-data response stores the user ID in PurchaseHelper.currentUserID.
 */
package core2.maz.com.core2.purchases.amazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import core2.maz.com.core2.activities.BaseActivity;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.exception.CoreException;
import core2.maz.com.core2.managers.JacksonHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.SubInfo;
import core2.maz.com.core2.purchases.PurchaseHelper;
import core2.maz.com.core2.utills.AppUtils;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonListner implements PurchasingListener {
	private static final String TAG = "AmazonListner";
    private AmazonIapManager amazonIapManager ;
	public AmazonListner(AmazonIapManager amazonIapManager) {
		this.amazonIapManager = amazonIapManager ;
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

		switch (status) {
			case SUCCESSFUL:
				Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

				// Unavailable SKUs are only logged; nothing here disables a purchase.
				final Set<String> unavailableSkus = response.getUnavailableSkus();
				for (final String s : unavailableSkus) {
					Log.v(TAG, "Unavailable SKU:" + s);
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
				+ ") userId (" + userId
				+ ") purchaseRequestStatus (" + status + ")");
		switch (status) {
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();
				// Grant entitlements
				amazonIapManager.handlePurchase(receipt,response.getUserData());
				// Any product type other than ENTITLED takes this branch, so a CONSUMABLE receipt
				// is handled like a SUBSCRIPTION.
				if(!String.valueOf(receipt.getProductType()).equalsIgnoreCase("ENTITLED")){
					amazonIapManager.handleSubscriptionUdate(receipt.getPurchaseDate().getTime());
					if(AppUtils.isSingleSignOn()){
				    	SubInfo subInfo = new SubInfo();
				    	subInfo.setSku(BaseActivity.sku);
				    	subInfo.setPurchaseTime(receipt.getPurchaseDate().getTime());
				    	subInfo.setReceiptId(receipt.getReceiptId());
						try {
							// Overwrites any SubInfo record already stored.
							PersistentManager.setPurchaseEndDateData(JacksonHandler.createJson(subInfo));
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case ALREADY_PURCHASED:
				Log.i(TAG, "onPurchaseResponse: already purchased, you should verify the subscription purchase on your side and make sure the purchase was granted to customer");
				// isFirstPurchaseLog is cleared on every unsuccessful outcome and left unchanged
				// after a successful purchase.
				MainActivity.isFirstPurchaseLog = false ;
				amazonIapManager.handlePurchase(response.getReceipt(),response.getUserData());
				break;
			case INVALID_SKU:
				Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
				MainActivity.isFirstPurchaseLog = false ;
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
				MainActivity.isFirstPurchaseLog = false ;
				break;
		}
	}
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
			case SUCCESSFUL:
				for (final Receipt receipt : response.getReceipts()) {
					String productType = String.valueOf(receipt.getProductType());
					// Receipts of any other type, such as CONSUMABLE, are skipped.
					if (productType.equalsIgnoreCase("SUBSCRIPTION") || productType.equalsIgnoreCase("ENTITLED")) {
						amazonIapManager.handlePurchase(receipt,response.getUserData());
					}
				}
				// No receipts: mark a stored purchase without end date as ended now
			    if(response.getReceipts().size() == 0 && PersistentManager.getPurchaseEndDateData() != null){
			    	try {
						JSONObject jsonObject = new JSONObject(PersistentManager.getPurchaseEndDateData());
						if(jsonObject.getInt("endDate")== 0){
							jsonObject.put("endDate", System.currentTimeMillis());
							PersistentManager.setPurchaseEndDateData(jsonObject.toString());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }
				if (response.hasMore()) {
					// Passing false continues from where the previous response ended, so this
					// callback runs again for the next page.
					PurchasingService.getPurchaseUpdates(false);
				}else{
					amazonIapManager.showRestoreState();
				}
				break;
			case FAILED:
				Log.d(TAG, "onProductDataResponse: failed request");
				break;
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: in not supported");
				break;
		}
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		final UserDataResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
			case SUCCESSFUL:
				// Kept in a static field so other purchase code can read the current Amazon user
				// ID.
				PurchaseHelper.currentUserID = response.getUserData().getUserId();
				break;
			case FAILED:
				Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");
				break;
		}
	}

}
