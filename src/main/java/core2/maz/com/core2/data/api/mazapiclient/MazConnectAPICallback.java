/*
 * Base Retrofit callback that turns every outcome into exactly one of two abstract hooks. On
 * status 200 it stores the server's Date header through PersistentManager and passes the request
 * and body text to AppUtils.showToast. It then calls onSuccess with the body. A 403 goes to
 * onError as the text "403", other statuses go to onError with a message built from the error
 * body, and transport failures go to onError with the throwable's message.
 */
package core2.maz.com.core2.data.api.mazapiclient;

import android.text.TextUtils;

import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MazConnectAPICallback<T> implements Callback<T> {

    private final String TAG = MazConnectAPICallback.class.getSimpleName();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Status of the underlying OkHttp response; non-2xx codes such as 201 or 204 fall into the
        // generic error branch.
        int retrofitResponseCode = response.raw().code();
        String retrofitRequest = call.request().toString();
        if (retrofitResponseCode == MazApiConstant.HTTP_SUCCESS_CODE) {

            // Stores the Date header as epoch milliseconds, so the app keeps the server's idea of
            // the current time.
            if (!AppUtils.isEmpty(response.headers()) && !AppUtils.isEmpty(response.headers().getDate("date")))
                PersistentManager.setCurrentDateInLong(response.headers().getDate("date").getTime());
            T successResponse = response.body();
            AppUtils.showToast("\n " + retrofitRequest + " \n " + (successResponse == null ? "No Data come from server" : successResponse.toString()));
            // With an empty body, onSuccess receives the status code as text, for example "200",
            // cast to T.
            if (successResponse != null)
                onSuccess(successResponse);
            else
                onSuccess((T) (retrofitResponseCode + ""));
        } else if (retrofitResponseCode == MazApiConstant.HTTP_BAD_DATA) {
            // The error body is not read for 403, so subclasses get only the code text "403".
            onError(retrofitResponseCode + "");
        } else {
            onError(errorString(retrofitRequest, response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Fallback used when the throwable or its message is null.
        String errorMessage = "Unknown error. Please try again";
        if (t != null && t.getMessage() != null) errorMessage = t.getMessage();
        AppUtils.showToast("\n" + call.request().toString() + " \n " + errorMessage);
        onError(errorMessage);
    }

    private String errorString(String retrofitRequest, Response<T> response) {
        String errorMessage = "";
        if (!AppUtils.isEmpty(response))
            try {
                if (!AppUtils.isEmpty(response.errorBody())) {
                    // The OkHttp error body can be read only once, so it must not be consumed
                    // before this point.
                    JSONObject errorObj = new JSONObject(response.errorBody().string());
                    if (errorObj.has("error")) errorMessage = errorObj.getString("error");
                }
                if (AppUtils.isEmpty(errorMessage)) errorMessage = response.message();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (TextUtils.isEmpty(errorMessage)) errorMessage = "Some error occurred";
        AppUtils.showToast(retrofitRequest + " \n " + errorMessage);
        return errorMessage;
    }

    public abstract void onSuccess(T response);

    public abstract void onError(String errorMessage);


}
