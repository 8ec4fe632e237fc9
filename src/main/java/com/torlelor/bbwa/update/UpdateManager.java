package com.torlelor.bbwa.update;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.UpdateInfo;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Update checks for the whole process. The cache, running task and request time are static and
 * shared by every activity.
 */
public class UpdateManager {

    /**
     * 600000 ms, the limit on how old cached info may be before a new request is made.
     */
    private static final int TEN_MINUTES = 1000 * 60 * 10;

    private static UpdateInfo cachedUpdateInfo;
    private static RequestUpdateInfoAsyncTask requestUpdateInfoAsyncTask;
    private static long lastRequestTime;

    public static void requestUpdateInfo(Activity activity) {
        if (activity != null) {
            // If an UpdateDialogFragment is already shown, there is nothing to do.
            Fragment updateFragment = activity.getFragmentManager().findFragmentByTag(UpdateDialogFragment.class.getSimpleName());
            if (updateFragment == null) {
                boolean requestThroughWebService = false;

                // If more than 10 minutes have passed since the last request, make a new request instead of relying on cached info.
                long currentTime = new Date().getTime();
                long timeDifference = currentTime - lastRequestTime;
                // lastRequestTime starts at 0, so the first call in a process always goes to the
                // web service.
                if (timeDifference > TEN_MINUTES) {
                    requestThroughWebService = true;
                }

                // Check for a new version if no cached data, or if we have reason to request through web service.
                if (cachedUpdateInfo == null || requestThroughWebService) {
                    // Avoid launching a new AsyncTask if we already have one running.
                    if (requestUpdateInfoAsyncTask == null || !requestUpdateInfoAsyncTask.isRunning()) {
                        requestUpdateInfoAsyncTask = new RequestUpdateInfoAsyncTask(activity);
                        // The thread pool executor lets this request run alongside other
                        // AsyncTasks instead of queuing behind them on the serial executor.
                        requestUpdateInfoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                else if (cachedUpdateInfo != null && cachedUpdateInfo.updateExists()){
                    // This is a forced display, so the visibility check is skipped because the
                    // caller passed the activity directly.
                    displayUpdateDialog(activity, cachedUpdateInfo, true);
                }
            }
        }
    }

    private static void displayUpdateDialog(Activity activity, UpdateInfo updateInfo, boolean force) {
        // First check to see if we really should display the nag.
        if (activity != null && updateInfo != null && (force || activity instanceof BaseActivity && ((BaseActivity)activity).isActivityVisible())) {
            long currentTime = new Date().getTime();
            long lastDisplayedDate = ConfigManager.getInstance(activity).getUpdateLastDisplayed();
            // The nag frequency is a string of seconds, for example "3600" gives 3600000 ms. A
            // value that does not parse throws NumberFormatException here.
            long nagFrequency = (Integer.valueOf(updateInfo.getNagFrequency())).intValue() * 1000;
            boolean shouldNag = false;

            // Nags again only once the last display is older than the interval. A last-displayed
            // value of 0 always passes.
            if (updateInfo.doNag() && (lastDisplayedDate < (currentTime - nagFrequency))) {
                shouldNag = true;
            }

            String versionLastDisplayed = ConfigManager.getInstance(activity).getUpdateVersionLastDisplayed();
            String latestVersion = updateInfo.getLatestVersion();
            // A null stored version counts as changed, so the first check that finds an update
            // always shows the dialog.
            boolean versionChanged = true;
            if (versionLastDisplayed != null && versionLastDisplayed.equals(latestVersion)) {
                versionChanged = false;
            }

            // If version has changed or we should nag, display the dialog.  Also
            // If the user must update, always show the dialog, regardless of other checks.
            if (updateInfo.userMustUpdate() || versionChanged || shouldNag) {
                UpdateDialogFragment dialogFragment = UpdateDialogFragment.newInstance(updateInfo);
                dialogFragment.show(activity.getFragmentManager(), UpdateDialogFragment.class.getSimpleName());
            }
        }
    }

    private static class RequestUpdateInfoAsyncTask extends AsyncTask<Void, Void, UpdateInfo> {
        /**
         * Weak so a finished activity can be collected while the request runs. appContext serves
         * the work that needs no activity.
         */
        private WeakReference<Activity> callingActivityReference;
        private boolean isRunning;
        private Context appContext;

        public RequestUpdateInfoAsyncTask(Activity callingActivity) {
            super();
            appContext = callingActivity.getApplicationContext();
            callingActivityReference = new WeakReference<Activity>(callingActivity);
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        protected UpdateInfo doInBackground(Void... params) {
            // Set on the background thread and cleared in onPostExecute. In the window before
            // doInBackground starts, isRunning still reads false, so a second task can be started.
            isRunning = true;

            UpdateInfo updateInfo = null;

            ResponseEntity<String> response = WebServiceManager.getInstance(appContext).requestUpdateInfo();
            if (response != null && response.getStatusCode() == HttpStatus.OK) {
                try {
                    Gson gson = WebServiceManager.getGsonInstance();
                    updateInfo = gson.fromJson(response.getBody(), UpdateInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return updateInfo;
        }

        @Override
        protected void onPostExecute(UpdateInfo updateInfo) {
            if (updateInfo != null) {
                try {
                    // If successful, update configuration data.
                    ConfigManager.getInstance(appContext).setUpdateInfo(updateInfo);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // On a failed request or parse, falls back to the last info saved in config.
                updateInfo = ConfigManager.getInstance(appContext).getUpdateInfo();
            }

            // Don't skip visibility check - we should only show the dialog if the user can still see it.
            if (updateInfo != null && updateInfo.updateExists()) {
                // get() may return null if the activity was collected; displayUpdateDialog then
                // does nothing.
                displayUpdateDialog(callingActivityReference.get(), updateInfo, false);
            }

            // A null result is cached too. The time is still recorded, so with no data the next
            // call requests again, and with data the next request waits ten minutes.
            cachedUpdateInfo = updateInfo;
            lastRequestTime = new Date().getTime();

            isRunning = false;
        }
    }
}
