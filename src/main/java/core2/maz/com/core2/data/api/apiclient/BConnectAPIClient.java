/*
 * Builds a Retrofit service for the JSON API and keeps it in a static field that getRequest hands
 * out to callers. init wires an OkHttp client with 30-second connect, write and read timeouts, a
 * network interceptor that sets the User-Agent and a body-level logging interceptor, then picks
 * the staging or production base URL from AppConfig.IS_STAGING. getRequest returns whatever the
 * last init stored, so init must run before any request is made.
 */
package core2.maz.com.core2.data.api.apiclient;

import android.content.Context;
import android.os.Build;

import core2.maz.com.core2.constants.AppConfig;

import info.guardianproject.netcipher.client.TlsOnlySocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BConnectAPIClient {
    /**
     * Shared by every caller; it is null until init runs and is replaced on each later init.
     */
    private static BConnectAPIRequest apiRequest;
    private static final String BASE_URL_DEV = "https://qa.mobile-api.example";
    private static final String BASE_URL_PROD_ORIGIN = "https://mobile-api.example";

    public static void init(Class<BConnectAPIRequest> service, Context context) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //API Body
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // The User-Agent ends with the device's Android release, so its value differs by OS
        // version; the logging interceptor at BODY level records headers and bodies of each call.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor("NewsReader/12800 Android " + Build.VERSION.RELEASE))
                .addInterceptor(interceptor).build();

        // Gson turns JSON bodies into the return types declared on the service interface; the base
        // URL is fixed here, so a change of environment takes a new init.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.IS_STAGING ? BASE_URL_DEV : BASE_URL_PROD_ORIGIN)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        apiRequest = retrofit.create(service);
    }

    public static BConnectAPIRequest getRequest() {
        return apiRequest;
    }

    /**
     * Makes an X.509 certificate factory and an in-memory key store of the platform default type,
     * turns the store into trust managers with the default algorithm, and wraps the socket factory
     * of a TLSv1 SSLContext in TlsOnlySocketFactory so sockets it makes allow only TLS protocols.
     */
    private static SSLSocketFactory getSSLConfig(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = null;
        cf = CertificateFactory.getInstance("X.509");

        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // A KeyStore must be loaded before entries can be set; load with null stream and password
        // creates an empty store.
        ks.load(null, null);
        ks.setCertificateEntry("ca", null);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(ks);

        // Creating an SSLSocketFactory that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLSv1");
        // Null key managers mean no client certificate is offered, and a null SecureRandom makes
        // the context use the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return new TlsOnlySocketFactory(sslContext.getSocketFactory());
    }
}
