/*
 * Restores a Google Play subscription on a background thread and reports the result to an
 * observer. The constructor keeps the application context plus weak references to the observer and
 * to the billing host. doInBackground asks the host for its InAppBillingManager and passes it to
 * SubscriptionHelper.restorePlaySubscription; the result is null when the host or manager is gone.
 * onPostExecute hands the result, null included, to the observer unless the task was cancelled or
 * the observer was collected. A static helper reports whether the stored subscription state
 * already assumes a valid Play purchase or restore.
 */
package com.torlelor.bbwa.subscription;

import android.content.Context;
import android.os.AsyncTask;

import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.dataobjects.SubscriptionValidationResult;
import com.torlelor.bbwa.subscription.inappbilling.IInAppBillingHost;
import com.torlelor.bbwa.subscription.inappbilling.InAppBillingManager;

import java.lang.ref.WeakReference;

public class RequestGooglePlayRestoreAsyncTask extends AsyncTask<Void, Void, SubscriptionValidationResult> {

    public interface PlayRestoreObserver {
        void onPlayRestoreResult( SubscriptionValidationResult result );
    }

    private Context appContext;
    /**
     * Weak references keep a pending task from preventing the observer or host from being
     * garbage-collected.
     */
    private WeakReference<PlayRestoreObserver> observerRef;
    private WeakReference<IInAppBillingHost> inAppBillingHostRef = null;

    public RequestGooglePlayRestoreAsyncTask( Context context,
                                              PlayRestoreObserver observer,
                                              IInAppBillingHost inAppBillingHost ) {
        // The application context outlives any screen-level context that was passed in, so holding
        // it for the whole task is safe across screen changes.
        appContext = context.getApplicationContext();
        observerRef = new WeakReference<>( observer );
        inAppBillingHostRef = new WeakReference<>( inAppBillingHost );
    }

    @Override
    protected SubscriptionValidationResult doInBackground( Void... params ) {
        SubscriptionValidationResult result = null;

        if ( appContext != null ) {
            InAppBillingManager mInAppBillingManager = null;

            // The host may have been collected since construction; in that case no restore is
            // tried and null is returned.
            IInAppBillingHost inAppBillingHost = inAppBillingHostRef.get();
            if ( inAppBillingHost != null ) {
                mInAppBillingManager = inAppBillingHost.getInAppBillingManager();
            }

            if ( mInAppBillingManager != null ) {
                result = SubscriptionHelper.restorePlaySubscription( appContext, mInAppBillingManager );
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute( SubscriptionValidationResult result ) {
        // Runs on the main thread; a cancelled task delivers nothing, so the observer must not
        // wait on a callback after cancelling.
        if ( !isCancelled() ) {
            // Delegate the result to the observer (if still available)
            PlayRestoreObserver observer = observerRef.get();
            if ( observer != null ) {
                observer.onPlayRestoreResult( result );
            }
        }
    }

    //***** Boolean Helper *****//

    public static boolean shouldVerifyPlaySubscription( Context context ) {
        // get a copy of the current assumed subscription status
        SubscriptionResponse subsResponse = ConfigManager.getInstance( context ).getSubscriptionResponse();
        String subsType = ConfigManager.getInstance( context ).getSubscriptionType();

        // True only when a stored response exists, reports itself valid, and the subscription type
        // is one of the two Play values; any other or null type gives false.
        boolean haveAssumedPlaySubscription = subsResponse != null
                && subsResponse.isValid()
                && ( "InAppPurchase".equals( subsType )
                || "InAppRestore".equals( subsType ) );

        return haveAssumedPlaySubscription;

    }
}
