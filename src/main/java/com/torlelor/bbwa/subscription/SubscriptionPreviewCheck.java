/*
 * Checks in the background for a free preview subscription, started only on devices whose
 * manufacturer matches MANUFACTURER_SAMSUNG and only when no subscription response is stored.
 * startIfNeeded decides whether to run. doInBackground sends device details to the preview web
 * service and parses an OK reply with Gson. onPostExecute stores a usable reply, broadcasts the
 * update, and then picks a dialog for the calling activity. Without preview access the
 * subscription form is shown; with it, the free dialog is shown only if it has not been shown
 * before.
 */
package com.torlelor.bbwa.subscription;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.SubscriptionInfo;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class SubscriptionPreviewCheck extends AsyncTask<Void, Void, SubscriptionResponse> {

    private static final String MANUFACTURER_SAMSUNG = "Samsung";

    /**
     * The activity is held weakly so the task cannot keep a closed activity alive; the application
     * context stays usable for storage and broadcasts either way.
     */
    private WeakReference<BaseActivity> callingActivityReference;
    private Context appContext;

    public static void startIfNeeded(BaseActivity activity) {
        if(activity != null) {
            ConfigManager configManager = ConfigManager.getInstance(activity.getApplicationContext());
            SubscriptionResponse subscriptionResponse = configManager.getSubscriptionResponse();

            FragmentManager fragmentManager = activity.getFragmentManager();
            // No check starts while the subscription form dialog is already showing.
            Fragment frag = fragmentManager.findFragmentByTag(SubscriptionFormDialogFragment.class.getSimpleName());
            if(subscriptionResponse == null && SubscriptionPreviewCheck.isSamsungDevice() && frag == null) {

                // Runs only when a free subscription is offered or a preview response is already
                // stored, so an earlier preview is checked again.
                if(configManager.isFreeSubscriptionAvailable() ||
                        configManager.getSubscriptionPreviewResponse() != null) {

                    // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queuing
                    // it behind them on the default serial executor.
                    new SubscriptionPreviewCheck(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    public static boolean isSamsungDevice(){
        return MANUFACTURER_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER);
    }

    private SubscriptionPreviewCheck(BaseActivity callingActivity){
        this.appContext = callingActivity.getApplicationContext();
        this.callingActivityReference = new WeakReference<>(callingActivity);
    }

    @Override
    protected SubscriptionResponse doInBackground(Void... args) {
        SubscriptionResponse previewResponse = null;
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();

        // Any null Build field is replaced with "Unavailable", so every device field in the
        // request has a value.
        subscriptionInfo.guid = Build.SERIAL;
        if (subscriptionInfo.guid == null) {
            subscriptionInfo.guid = "Unavailable";
        }

        subscriptionInfo.manufacturer = Build.MANUFACTURER;
        if (subscriptionInfo.manufacturer == null) {
            subscriptionInfo.manufacturer = "Unavailable";
        }

        subscriptionInfo.model = Build.MODEL;
        if (subscriptionInfo.model == null) {
            subscriptionInfo.model = "Unavailable";
        }

        subscriptionInfo.display = Build.DISPLAY;
        if (subscriptionInfo.display == null) {
            subscriptionInfo.display = "Unavailable";
        }

        subscriptionInfo.OS = Build.VERSION.RELEASE;
        if (subscriptionInfo.OS == null) {
            subscriptionInfo.OS = "Unavailable";
        }

        // A failed version lookup sends an empty string instead of stopping the check.
        try {
            Context context = BusinessweekApplication.getInstance().getApplicationContext();
            subscriptionInfo.appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception appversionException) {
            subscriptionInfo.appversion = "";
        }

        // A network or parse failure, a null reply or a non-OK status all leave previewResponse
        // null, so onPostExecute falls back to stored state.
        try {
            WebServiceManager wsm = WebServiceManager.getInstance(this.appContext);
            ResponseEntity<String> body = wsm.requestSubscriptionPreview(subscriptionInfo);

            if(body != null) {
                HttpStatus status = body.getStatusCode();
                if(status == HttpStatus.OK) {
                    Gson gson = WebServiceManager.getGsonInstance();
                    previewResponse = gson.fromJson(body.getBody(), SubscriptionResponse.class);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return previewResponse;
    }
    @Override
    protected void onPostExecute(SubscriptionResponse previewResponse) {
        ConfigManager configManager = ConfigManager.getInstance(this.appContext);
        // Used when no usable reply arrived: the previously stored preview-enabled setting.
        boolean hasSubscriptionPreview = configManager.getSubscriptionPreviewEnabled();

        // A reply without a status is ignored, so only a complete reply replaces the stored
        // preview and triggers the broadcast.
        if(previewResponse != null && previewResponse.getStatus() != null) {
            configManager.setSubscriptionPreviewResponse(previewResponse);

            SubscriptionHelper.notifySubscriptionUpdated(this.appContext);

            hasSubscriptionPreview = previewResponse.isWithinGracePeriod();
        }

        if(this.callingActivityReference != null) {
            BaseActivity callingActivity = this.callingActivityReference.get();
            // Dialogs change only on a visible, non-finishing activity; otherwise the stored
            // result is kept and the UI is left alone.
            if(callingActivity != null && callingActivity.isActivityVisible() && !callingActivity.isFinishing()) {
                FragmentManager fm = callingActivity.getFragmentManager();

                DialogFragment freeDialogFragment = (DialogFragment)fm.findFragmentByTag(SubscriptionFreeDialogFragment.class.getSimpleName());

                // Without preview access, any free dialog is closed and marked shown so it will
                // not come back, and the form dialog opens unless one is already up.
                if(!hasSubscriptionPreview) {

                    if(freeDialogFragment != null) {
                        freeDialogFragment.dismiss();
                    }

                    configManager.setFreeSubscriptionDialogShown(true);

                    Fragment frag = fm.findFragmentByTag(SubscriptionFormDialogFragment.class.getSimpleName());
                    if(frag == null) {
                        SubscriptionFormDialogFragment diagFrag = SubscriptionFormDialogFragment.newInstance(true, true);
                        diagFrag.show(fm, SubscriptionFormDialogFragment.class.getSimpleName());
                    }
                } else if(BusinessweekApplication.isConnectivityAvailable()) {
                    boolean freeDialogShown = configManager.getFreeSubscriptionDialogShown();
                    if(freeDialogFragment == null && !freeDialogShown) {
                        SubscriptionResponse subscriptionResponse = configManager.getSubscriptionResponse();
                        if(subscriptionResponse == null) {
                            SubscriptionFreeDialogFragment diagFrag = new SubscriptionFreeDialogFragment();
                            diagFrag.show(fm, SubscriptionFreeDialogFragment.class.getSimpleName());
                        } else {
                            configManager.setFreeSubscriptionDialogShown(true);
                        }
                    }
                }
            }
        }
    }
}
