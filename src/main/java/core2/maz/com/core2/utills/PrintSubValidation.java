/*
 * Checks a print subscription with the server in the background and acts on the answer on the UI
 * thread. doInBackground posts the stored subscription info to the print-sub URL, parses the JSON
 * reply, and sets the persistent all-access flag when the reply carries all_access. It leaves the
 * dates and any exception in fields. onPostExecute reads those fields: it toasts when the end date
 * has passed, stores the subscription dates and schedules the next validation, and on expiry
 * clears all-access and the print-sub table.
 */
package core2.maz.com.core2.utills;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.WebServiceManager;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.PersistentManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintSubValidation extends AsyncTask<Void, Void, Void> {

    /**
     * Stays true unless both start_date and end_date arrive non-empty; onPostExecute reads it with
     * startDate, endDate and exception, which doInBackground fills in first.
     */
    boolean datesNull = true;
    String subInfo, startDate, endDate;
    Exception exception = null;
    Activity activity;


    public PrintSubValidation(String prInfo, Activity activity) {
        subInfo = prInfo;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        String resp;

        String url = AppConstants.getPrintSubUrl();

        try {
            resp = WebServiceManager.callWebService(url, subInfo, 0, 65000);
            // A null response leaves every field untouched, so onPostExecute sees no exception and
            // datesNull still true.
            if (resp != null) {
                JSONObject jObj = new JSONObject(resp);

                String info_title = "";
                String info_description = "";
                String info_startDate = "";
                String info_endDate = "";
                boolean info_active = false;
                boolean allAccess = false;

                if (jObj.has("title")) {
                    info_title = jObj.getString("title");
                }

                if (jObj.has("description")) {
                    info_description = jObj.getString("description");
                }

                if (jObj.has("start_date")) {
                    info_startDate = jObj.getString("start_date");
                }

                if (jObj.has("end_date")) {
                    info_endDate = jObj.getString("end_date");
                }

                if (jObj.has("active")) {
                    info_active = jObj.getBoolean("active");
                }

                if (!info_startDate.equals("") && !info_endDate.equals("")) {
                    datesNull = false;

                    startDate = info_startDate;
                    endDate = info_endDate;

                }

                // The flag is written only when all_access is present, and set true only when
                // all_access and active are both true; a missing key keeps the previously stored
                // value.
                if (jObj.has("all_access")) {
                    allAccess = jObj.getBoolean("all_access");

                    if (allAccess && info_active) {
                        PersistentManager.setPrintSubAllAccessValue(true);
                    } else {
                        PersistentManager.setPrintSubAllAccessValue(false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            exception = e;
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // Any failure during the request or parsing skips all updates.
        if (exception != null) return;

        // When dates are missing but the stored all-access flag is set, endDate is null, parsing
        // throws and the empty catch skips everything below.
        if (!datesNull || PersistentManager.getPrintSubAllAccessValue()) {
            try {
                // Both dates must be in MM/dd/yyyy form, and the pattern has no time part, so only
                // days are compared: an end date equal to today is not before today and still
                // counts as active.
                SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
                Date expiryDate = input.parse(endDate);
                Date currentDate = input.parse(AppUtils.getCurrentDate());

                if (expiryDate.before(currentDate)) {
                    Toast.makeText(MyApplication.getAppContext(), "Your subscription has expired.", Toast.LENGTH_LONG).show();
                }

                // Dates are stored and the next validation date saved whether or not the
                // subscription has expired.
                PurchaseHelper.getInstance().updatePrintSubInfo(subInfo, startDate, endDate);
                AppUtils.storeDateForPrintSubValidation(activity, AppUtils.getNextValidationDate());

                if (expiryDate.before(currentDate)) {

                    // On expiry the all-access flag and every print-sub record are cleared, but
                    // only when the flag was set.
                    if (PersistentManager.getPrintSubAllAccessValue()) {

                        PersistentManager.setPrintSubAllAccessValue(false);
                        PurchaseHelper.getInstance().deleteAllRecordFromPrintSubTable();
                    }

                }
            } catch (Exception e) {
            }

        }

    }
}
