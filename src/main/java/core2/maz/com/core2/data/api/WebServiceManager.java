package core2.maz.com.core2.data.api;

import core2.maz.com.core2.utills.exception.CoreException;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls with a JSON body; must not run on the main thread.
 */
public class WebServiceManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * method 0 posts jsonBody, any other value sends a GET. Returns the response body, or throws a
     * CoreException when the call fails or the server does not answer 200.
     */
    public static String callWebService(String url, String jsonBody, int method, int timeoutMillis) throws CoreException {
        // A new client per call lets each call carry its own timeout, used for connect, read and
        // write alike.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url(url);
        if (method == 0)
            builder.post(RequestBody.create(JSON, jsonBody == null ? "" : jsonBody));
        try (Response response = client.newCall(builder.build()).execute()) {
            // The body is read before the response closes, so a non-200 body becomes the exception
            // message.
            String body = response.body() == null ? null : response.body().string();
            if (response.code() != 200)
                throw new CoreException(String.valueOf(response.code()), body);
            return body;
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException("2000", e.getMessage());
        }
    }
}
