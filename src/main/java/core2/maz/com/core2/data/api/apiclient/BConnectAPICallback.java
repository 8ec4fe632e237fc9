/*
 * Splits Retrofit's two callback paths into onSuccess and onError. A 2xx response hands its
 * decoded body to onSuccess. A non-2xx response passes the error body's text, or else the status
 * message, to onError. A transport failure passes the exception's message. Subclasses implement
 * only the two abstract methods.
 */
package core2.maz.com.core2.data.api.apiclient;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the BConnect calls: a 2xx answer goes to onSuccess, anything else to
 * onError with the server's message.
 */
public abstract class BConnectAPICallback<T> implements Callback<T> {

    private Context context;

    public BConnectAPICallback() {
    }

    public BConnectAPICallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            // Starts from the HTTP reason phrase, is replaced by the raw error body when there is
            // one, and keeps the reason phrase if reading the body throws.
            String message = response.message();
            try {
                if (response.errorBody() != null)
                    message = response.errorBody().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onError(message);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(t == null || t.getMessage() == null ? "Unknown error. Please try again" : t.getMessage());
    }

    public abstract void onSuccess(T response);

    public abstract void onError(String errorMessage);
}
