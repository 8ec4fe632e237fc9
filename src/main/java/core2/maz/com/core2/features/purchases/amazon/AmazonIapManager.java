/*
 * Applies Amazon in-app purchase receipts to the app's local purchase records. handlePurchase
 * routes each receipt: canceled receipts go to revokePurchase, which passes the SKU to
 * PurchaseSynUtils for cancellation; all others go to grantPurchase. grantPurchase reports
 * fulfillment, records the item through PurchaseHelper as an entitlement or a subscription, and
 * logs analytics. For single-sign-on builds, handleSubscriptionUdate builds a subscriber-update
 * JSON from the shared BaseActivity.sku, then either sends it at once or stores it as pending
 * until the user authenticates. The constructor's context is used for toasts and shared
 * preferences, and to tell whether a purchase came from the subscription screen.
 */
package core2.maz.com.core2.features.purchases.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.JacksonHandler;
import core2.maz.com.core2.data.model.PurchaseBean;
import core2.maz.com.core2.data.model.SubInfo;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.requestmodel.SubscriberUpdate;
import core2.maz.com.core2.requestmodel.SubscriberUpdateContainer;
import core2.maz.com.core2.ui.activities.BaseActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.SubscriptionActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.SubscriberUpdateAsyncTask;
import core2.maz.com.core2.utills.exception.CoreException;

public class AmazonIapManager {
	/**
	 * Taken once from the PurchaseHelper singleton; it receives every entitlement and subscription
	 * inserted here.
	 */
	PurchaseHelper helper;
    Context context = null;
	public AmazonIapManager(Context context)
	{
        this.context = context ;
        helper= PurchaseHelper.getInstance();

	}

	private void grantPurchase(final Receipt receipt,
			final UserData userData) {


		// Every exception here is only logged, including those from notifyFulfillment and the
		// store inserts, so handlePurchase's toast is never shown for a failed grant.
		try {
			// Product type of the receipt
			final String productType = String.valueOf(receipt.getProductType());
			// Get the SKU from the receipt
			final String sku = receipt.getSku();
            
            //Notify amazon server
			PurchasingService.notifyFulfillment(
					receipt.getReceiptId(),
					FulfillmentResult.FULFILLED
					);
			// ENTITLED products should call insertEntitlement(...) while
			// SUBSCRIPTIONS should call insertSubscription(...).
			if (productType.equalsIgnoreCase("ENTITLED")) {
				

				
				// Entitlements pass -1 as expiry because they do not end; a missing purchase date
				// also becomes -1.
				long purchaseTime = receipt.getPurchaseDate() != null ? receipt.getPurchaseDate().getTime() : -1;
				helper.insertEntitlement(purchaseBean(receipt.getSku(), true, purchaseTime, -1));
				//log analytics when user purchase
				GoogleAnalyaticHandler.purchaseLogEvent(BaseActivity.sku);
                AnswersWrapper.logPurchaseEvent(receipt.getSku(), isPurchaseFromSubscriptionWindow(context), true);
			} else {
				// For subscriptions the expiry is the cancel date, or -1 when there is none. The
				// purchase date is read without a null check, so a receipt with no date throws and
				// is caught and logged below.
				long cancelTime = receipt.getCancelDate() != null ? receipt.getCancelDate().getTime() : -1;
			    helper.insertSubscription(purchaseBean(sku, false, receipt.getPurchaseDate().getTime(), cancelTime));

				//log analytics when user purchase
				AnswersWrapper.logPurchaseEvent(sku, isPurchaseFromSubscriptionWindow(context),false);
				GoogleAnalyaticHandler.subscriptionLogEvent(BaseActivity.sku);
				if(AppUtils.isSingleSignOn()){
			    	// A SubInfo record is stored only when none exists yet, so an earlier stored
			    	// record is kept rather than replaced.
			    	if(PersistentManager.getPurchaseEndDateData()==null || PersistentManager.getPurchaseEndDateData().isEmpty()){
			    		SubInfo subInfo = new SubInfo();
			    		subInfo.setSku(BaseActivity.sku);
			    		subInfo.setPurchaseTime(receipt.getPurchaseDate().getTime());
			    		subInfo.setReceiptId(receipt.getReceiptId());
						try {
							PersistentManager.setPurchaseEndDateData(JacksonHandler.createJson(subInfo));
						} catch (CoreException e) {
							e.printStackTrace();
						}
			    	}
			    }
			}
		} catch (final Throwable e) {
			// Catch any unexpected behavior and log it.
			Log.e("IAP Manager",
					"Failed to grant entitlement purchase, with error "
							+ e.getMessage());
		}
	}

	/**
	 * A purchase counts as coming from the subscription window for a SubscriptionActivity, or for
	 * a MainActivity whose pager shows its last page. For example, an adapter count of 5 with
	 * current item 4 returns true.
	 */
	private boolean isPurchaseFromSubscriptionWindow(Context context) {
        if (context instanceof SubscriptionActivity) {
            return true;
        } else if (context instanceof MainActivity
                && ((MainActivity) context).viewPager.getAdapter().getCount() - 1 == ((MainActivity) context).viewPager
                .getCurrentItem()) {
            return true;
        }
        return false;
    }

	private String prepareSubscriptionUpdateRequest(String subProductId,long purchaseTime){
		// If the product has a free-trial length above 0, the end date is counted from the trial;
		// otherwise the product's normal term is used.
		long pleg_duration = AppUtils.getSubFreeTrailInMilliSecs(subProductId);
		String endDate = pleg_duration > 0? 
				AppUtils.getFreeTrailEndDate(pleg_duration,purchaseTime):AppUtils.getNewEndDate(subProductId,purchaseTime);
		String startDate;
		// Authenticated users get a formatted month/day/year start date; otherwise the raw millis
		// are sent as a string, e.g. "1500000000000". Returns null if serialization fails.
		if (PersistentManager
				.isUserAuthenticationDone()){
			startDate = AppUtils.getDateFromMillisMDYFormat(purchaseTime);
		}else {
			startDate = String.valueOf(purchaseTime);
		}
		SubscriberUpdate subscriberUpdate = new SubscriberUpdate();
		subscriberUpdate.setPlatform("Android");
		subscriberUpdate.setEnddate(endDate);
		subscriberUpdate.setMember_id(PersistentManager.getMemberId());
		subscriberUpdate.setProductId(subProductId);
		subscriberUpdate.setStartdate(startDate);

		SubscriberUpdateContainer subscriberUpdateContainer = new SubscriberUpdateContainer();
		subscriberUpdateContainer.setPublisherId(AppConstants.APP_ID);
		subscriberUpdateContainer.setSubscriberUpdate(subscriberUpdate);
		String jsonRequest = null;
		try {
			jsonRequest = JacksonHandler.createJson(subscriberUpdateContainer);

		} catch (CoreException e) {
			e.printStackTrace();
		}
		return jsonRequest;
	}

	/**
	 * Every bean is marked active with provider "amazon". isIap is true for entitlements and false
	 * for subscriptions.
	 */
	private PurchaseBean purchaseBean(String sku, boolean isIap, long purchaseTime, long expiryTime) {
		PurchaseBean bean = new PurchaseBean();
		bean.setSkuCode(sku);
		bean.setIap(isIap);
		bean.setActive(true);
		bean.setProvider("amazon");
		bean.setPurchaseDateTime(purchaseTime);
		bean.setExpiracyDateTime(expiryTime);
		return bean;
	}

	/**
	 * Handles purchases upon request from onPurchaseResponse
	 * or onPurchaseUpdatesResponse, and revokes purchased items
	 */
	public void handlePurchase(final Receipt receipt, final UserData userData) {
		try {
			// Update the data model with the new purchase data
            AppConstants.isSubscritpionPurchasedChecked = false ;
			if (receipt.isCanceled()) {
				revokePurchase(receipt);
			} else {
				grantPurchase(receipt, userData);
			}

		} catch (Throwable e) {
			// Reached only by exceptions from isCanceled or revokePurchase, because grantPurchase
			// handles its own.
			Toast.makeText(
					context,
					"Purchase cannot be completed, please retry",
					Toast.LENGTH_LONG).show();
		} 
	}

	/**
	 * Checks the kSingleSignOn resource directly. The request is built from the static
	 * BaseActivity.sku, so that field must still hold the purchased product when this is called.
	 */
	public void handleSubscriptionUdate(long purchaseTime){
		if(MyApplication.getInstance().getResources().getBoolean(R.bool.kSingleSignOn)){
			String jsonRequest = prepareSubscriptionUpdateRequest(BaseActivity.sku,purchaseTime);
			if (PersistentManager
					.isUserAuthenticationDone()){
				SubscriberUpdateAsyncTask subscriberAync = new SubscriberUpdateAsyncTask(jsonRequest);
				subscriberAync.execute();
			}else{
				// Without authentication, the JSON is kept in PersistentManager as a pending
				// update instead of being sent.
				PersistentManager.setSubscriberPendingUpdate(jsonRequest);
			}
		}
	}

	/**
	 * A null receipt is ignored. Entitlements are canceled with the flag true; subscriptions use
	 * false and are canceled only when the SKU is non-null.
	 */
	public void revokePurchase(Receipt receipt){
		
		
			if(receipt!=null){
				if(String.valueOf(receipt.getProductType()).equalsIgnoreCase("ENTITLED")){
					PurchaseSynUtils.cancelIapOrSubscription(receipt.getSku(), true);
				}
				else{
					if(receipt.getSku()!=null){
						PurchaseSynUtils.cancelIapOrSubscription(receipt.getSku(), false);
					}
				}
			}
		
		
	}
	
	/**
	 * This overload always treats the SKU as a subscription (flag false).
	 */
	public void revokePurchase(String sku){
		
			if(sku!=null)
			{
				PurchaseSynUtils.cancelIapOrSubscription(sku, false);
			}
	
	}
	
	public void showRestoreState(){
		// Mode 0 is private mode. "done" is written only when the "restore" key already exists,
		// and commit writes synchronously.
		SharedPreferences mPrefs = context.getSharedPreferences("RestoreStatus",0); 
	    SharedPreferences.Editor prefsEditor = mPrefs.edit();
	    if (mPrefs.contains("restore")) {
	    	prefsEditor.putString("restore", "done");
	    	prefsEditor.commit();
	    }
	}
	
	
}
