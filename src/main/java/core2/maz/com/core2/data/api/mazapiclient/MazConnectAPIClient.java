package core2.maz.com.core2.data.api.mazapiclient;

import android.os.Handler;
import android.os.Looper;

import core2.maz.com.core2.constants.AppConstants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the MazConnectAPIRequest proxy for AppConstants.getBaseUrl(), made again when that setting
 * changes. Relative @Url values resolve against the base URL; absolute ones are fetched as they are.
 */
public class MazConnectAPIClient {
    private static MazConnectAPIRequest apiRequest;
    private static String baseUrl;

    public static synchronized MazConnectAPIRequest getRequest() {
        // Synchronized so two threads cannot build proxies at the same time. A changed base URL
        // replaces the proxy; proxies handed out earlier keep their old client and URL.
        if (apiRequest == null || !AppConstants.getBaseUrl().equals(baseUrl)) {
            baseUrl = AppConstants.getBaseUrl();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Retrofit rejects a base URL whose path does not end in "/".
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    // Callbacks touch the UI: deliver them on the main thread, as Retrofit does on Android.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            apiRequest = retrofit.create(MazConnectAPIRequest.class);
        }
        return apiRequest;
    }
}
