/*
 * Posts a subscription update request to URL_SUBSCRIPTION_UPDATE and starts the same request again
 * whenever it fails while the device is online.
 */
package core2.maz.com.core2.utills;

import android.os.AsyncTask;
import android.util.Log;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.WebServiceManager;

public class SubscriberUpdateAsyncTask extends AsyncTask<Void, Void, Void> {
    private Exception exception = null;
    private String request;

    public SubscriberUpdateAsyncTask(String request) {
        this.request = request;
        Log.e("Hello tester",request);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // When isRebel is true no request is sent, and onPostExecute then never retries.
            if (!AppUtils.isRebel()) {
                WebServiceManager.callWebService(AppConstants.URL_SUBSCRIPTION_UPDATE, this.request, 0, 65000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A new task with the same request is started for each failure while internet is
        // available, so it repeats until a call succeeds or the device goes offline.
        if (!AppUtils.isRebel() && exception != null && AppUtils.isInternetAvailableOnDevice()){
            new SubscriberUpdateAsyncTask(this.request).execute();
        }
        super.onPostExecute(aVoid);
    }
}
