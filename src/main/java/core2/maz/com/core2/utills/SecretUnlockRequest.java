/*
 * Sends the unlock code to the "/secret_unlock" endpoint and reads the boolean "success" field of
 * the reply. On success it stores the code through SecretUnlock. On failure it clears the stored
 * data and, when not run from settings, sends a local "sync-complete" broadcast. Settings callers
 * also get a toast with the result.
 */
package core2.maz.com.core2.utills;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.WebServiceManager;
import core2.maz.com.core2.features.secretunlock.SecretUnlock;
import core2.maz.com.core2.utills.exception.CoreException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretUnlockRequest extends AsyncTask<Void, Void, Void> {
    Context context;
    String code;
    Map<String, HashMap<String, String>> valueMAP = null;
    /**
     * Built in onPreExecute, which AsyncTask runs before doInBackground, so it is set by the time
     * the body is serialized.
     */
    JSONObject jsonObject = null;
    boolean successful = false;
    boolean isSettings;

    public SecretUnlockRequest(Context context, String code, boolean isSettings) {
        this.context = context;
        this.code = code;
        this.isSettings = isSettings;

    }

    @Override
    protected Void doInBackground(Void... params) {
        String baseUrl = AppConstants.getAPiBAseUrl();
        String apiUrl = baseUrl + "/secret_unlock";
        try {
            // A null reply, a reply without "success", or a network error leaves successful false,
            // and onPostExecute treats that the same as a rejected code.
            String result = WebServiceManager.callWebService(apiUrl, jsonObject.toString(), 0, 65000);
            if (result != null){
                JSONObject jsonObject = new JSONObject(result);
                successful = jsonObject.getBoolean("success");
            }
        } catch (CoreException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        String toastMessage;
        if (successful){
            SecretUnlock.getInstance(context).setSecretCode(code);
            toastMessage = "All content unlocked.";
        } else {
            // Any failure clears the whole preference file, so the stored code is lost and
            // isCodeValid returns false afterwards.
            SecretUnlock.getInstance(context).revokeCode();
            toastMessage = "Incorrect Code. Please try again.";
            if (!isSettings){
                // Sent only for checks not started from settings, such as
                // SecretUnlock.requestSecretCode, which passes false.
                Intent intent = new Intent("sync-complete");
                intent.putExtra("message", "syncDone");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        }

        // The toast is shown only for settings callers, for both success and failure.
        if (isSettings){
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
        jsonObject = AppUtils.getUnlockObject(code);
        super.onPreExecute();
    }
}
