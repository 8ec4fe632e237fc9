/*
 * Builds one shared Retrofit service for the mobile API and hands it out through a static getter.
 * init layers a user-agent network interceptor and a logging interceptor onto an OkHttp client
 * with thirty-second connect, write and read timeouts. It then points Retrofit at the production
 * base URL with Gson conversion and stores the generated service. getSSLConfig separately
 * assembles a TLS-only socket factory from an in-memory key store.
 */
package core2.maz.com.core2.apiclient;

import android.content.Context;
import android.os.Build;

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
    private static final String BASE_URL_PROD_ORIGIN = "https://mobile-api.example";
    private static final String BASE_URL_DEV = "https://qa.mobile-api.example";
    /**
     * Set only by init, so getRequest returns null until init has run; each further init call
     * replaces the stored service.
     */
    private static BConnectAPIRequest apiRequest;

    public static BConnectAPIRequest getRequest() {
        return apiRequest;
    }

    private static SSLSocketFactory getSSLConfig(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream and null password creates an empty key store, so trust comes
        // only from entries set afterwards.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", null);

        // Create a TrustManager that trusts the CAs in our KeyStore
       String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        final SSLContext sslContext = SSLContext.getInstance( "TLSv1" );
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the platform pick its default source.
        sslContext.init( null, tmf.getTrustManagers(), null);

        // The NetCipher wrapper makes the sockets this factory creates negotiate TLS protocols
        // only.
        return new TlsOnlySocketFactory(sslContext.getSocketFactory());

    }

    /**
     * Init method to be used as a singleton class
     * @param serviceInterface the retrofit service interface class to create
     * */
    public static void init(Class<BConnectAPIRequest> serviceInterface, Context context) {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs the request and response lines with status and timing, but no headers or
        // bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        //OkHttp client builder to adjust internet connection limits
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor("Businessweek/746737 Android "  + Build.VERSION.RELEASE))
                .addInterceptor(httpLoggingInterceptor).build();

        /**
         Retrofit Builder
         */
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(BASE_URL_PROD_ORIGIN)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient);

        Retrofit retrofit = builder.build();

        // The generated implementation resolves each annotated path against the base URL and runs
        // it on the client built above.
        apiRequest = retrofit.create(serviceInterface);

    }



}
