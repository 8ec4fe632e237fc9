/*
 * Builds each request to the app's web service from one base url and sends it through a single
 * RestTemplate whose only converter reads and writes plain strings. Callers take the singleton
 * from getInstance and call one method per endpoint. Each method forms a relative path, escaping
 * values with encode, and hands it to get, post or postOrNull, which prefix getBaseUrl on every
 * call. GET content methods turn any failure into null, so callers must check for it, while most
 * account, activation and subscription methods let RestClientException through. POST bodies become
 * JSON through the shared Gson from getGsonInstance.
 */
package com.torlelor.bbwa.webservices;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.AdParams;
import com.torlelor.bbwa.ads.VastFeedParser;
import com.torlelor.bbwa.ads.VastPreRollAppData;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.dataobjects.Config;
import com.torlelor.bbwa.dataobjects.GCMRegistration;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.LoginCreateUserInfo;
import com.torlelor.bbwa.dataobjects.LoginInfo;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.dataobjects.SubscriptionInfo;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.dataobjects.VastPreRollData;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.graph.ChartTimeRange;
import com.torlelor.bbwa.subscription.inappbilling.util.Purchase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the app's web services. Every address is relative to one base url: the system
 * property bbwa.base.url when set, else the string resource web_service_base_url.
 *
 * Content requests (GET) answer null when the request fails. Account and subscription requests
 * (POST, JSON bodies) throw the RestClientException of a failed request, which their callers
 * read and retry on.
 */
public class WebServiceManager {
    private static final String TAG = WebServiceManager.class.getSimpleName();
    /**
     * Setting this system property redirects all later requests, as getBaseUrl reads it on each
     * call.
     */
    public static final String BASE_URL_PROPERTY = "bbwa.base.url";
    /**
     * Thirty seconds, applied below to both connecting and reading, so a stalled request fails
     * instead of waiting without end.
     */
    private static final int TIMEOUT_MS = 30 * 1000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Created lazily under the class lock held by getInstance, so only one exists per process.
     */
    private static WebServiceManager instance;
    /**
     * Also built lazily, under the class lock held by getInstance's sibling getGsonInstance.
     */
    private static Gson gson;

    private final String defaultBaseUrl;
    private final RestTemplate restTemplate;

    /**
     * The context of the first call decides the resource base url; later calls ignore their
     * argument.
     */
    public static synchronized WebServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized Gson getGsonInstance() {
        // Built once and then shared, so every caller gets the same registered type adapters.
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Config.AdSections.class, new Config.AdSectionsDeserializer())
                    .registerTypeAdapter(Image.class, new Image.ImageDeserializer())
                    .registerTypeAdapter(Story.PublicCompanies.class, new Story.PublicCompaniesDeserializer())
                    .create();
        }
        return gson;
    }

    private WebServiceManager(Context context) {
        // Read once here; the system property, by contrast, is read on every request.
        defaultBaseUrl = context.getString(R.string.web_service_base_url);

        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(TIMEOUT_MS);
        requestFactory.setReadTimeout(TIMEOUT_MS);
        // false leaves out the default converters, and the list below adds back only a UTF-8
        // string converter. Every body is therefore sent and received as a String, which is why
        // post turns its body into JSON text first.
        restTemplate = new RestTemplate(false, requestFactory);
        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        // UTF-8 is the charset used for bodies whose content type names none.
        converters.add(new StringHttpMessageConverter(UTF_8));
        restTemplate.setMessageConverters(converters);
    }

    /**
     * Read on every request, so a changed system property takes effect at once.
     */
    public String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        // isEmpty treats an unset property (null) and an empty one alike, and both fall back to
        // the resource.
        if (TextUtils.isEmpty(url)) {
            url = defaultBaseUrl;
        }
        // A base of host/api becomes host/api/, while host/api/ stays as it is, so the relative
        // paths below can be appended directly.
        return url.endsWith("/") ? url : url + "/";
    }

    //==============================================================================
    // Helpers
    //==============================================================================

    private static String encode(String value) {
        // Uri.encode escapes every character but letters, digits and _-!.~'()*, so a value such as
        // a b/c becomes a%20b%2Fc and stays one path segment; null is treated as empty.
        return Uri.encode(value == null ? "" : value);
    }

    /**
     * GETs a url; null when the request fails.
     */
    private ResponseEntity<String> getUrl(String url) {
        try {
            // The default error handler throws for 4xx and 5xx answers, and connection and timeout
            // errors also surface as RestClientException, so all of these end as null and callers
            // see only non-error responses.
            return restTemplate.getForEntity(url, String.class);
        } catch (RestClientException e) {
            DebugUtils.Log.w(TAG, "GET " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    private ResponseEntity<String> get(String path) {
        return getUrl(getBaseUrl() + path);
    }

    /**
     * POSTs the body as JSON; a failed request throws.
     */
    private ResponseEntity<String> post(String path, Object body) throws RestClientException {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Serialized with Gson here because the template has no JSON converter; an object or Map
        // becomes a JSON object body.
        HttpEntity<String> entity = new HttpEntity<String>(getGsonInstance().toJson(body), headers);
        // exchange throws RestClientException for 4xx, 5xx and I/O failures, and post passes it to
        // its caller.
        return restTemplate.exchange(getBaseUrl() + path, HttpMethod.POST, entity, String.class);
    }

    /**
     * POSTs the body as JSON; null when the request fails.
     */
    private ResponseEntity<String> postOrNull(String path, Object body) {
        try {
            // Same request as post, but a failure is logged with the path only and turned into
            // null.
            return post(path, body);
        } catch (RestClientException e) {
            DebugUtils.Log.w(TAG, "POST " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    //==============================================================================
    // Content
    //==============================================================================

    public ResponseEntity<String> requestConfig(String version) {
        // A null or empty version sends plain config.json; "2.1" sends config.json?version=2.1.
        return get("config.json" + (TextUtils.isEmpty(version) ? "" : "?version=" + encode(version)));
    }

    /**
     * With a latest issue id, the server may answer only the issues after it.
     */
    public ResponseEntity<String> requestIssueList(String latestIssueId) {
        return get("issues.json" + (TextUtils.isEmpty(latestIssueId) ? "" : "?latest=" + encode(latestIssueId)));
    }

    public ResponseEntity<String> requestIssue(String issueId) {
        return get("issue/" + encode(issueId) + ".json");
    }

    public ResponseEntity<String> requestStory(String storyId) {
        return get("story/" + encode(storyId) + ".json");
    }

    /**
     * The podcasts of the issue published on pubDate (yyyyMMdd).
     */
    public ResponseEntity<String> requestPodcastList(String pubDate) {
        return get("podcasts/" + encode(pubDate) + ".json");
    }

    /**
     * embedCode is escaped, so it stays a single path segment whatever characters it holds.
     */
    public ResponseEntity<String> requestVideo(String embedCode) {
        return get("video/" + encode(embedCode) + ".json");
    }

    public ResponseEntity<String> requestWidgetFeed() {
        return get("widget.json");
    }

    public ResponseEntity<String> requestUpdateInfo() {
        // Sends the app's version name as the only query value.
        return get("update.json?version=" + encode(BusinessweekApplication.getApplicationVersionName()));
    }

    //==============================================================================
    // Video ads
    //==============================================================================

    /**
     * Asks the ad server for a VAST preroll for the ad unit; null when no ad is served.
     */
    public VastPreRollData requestPreroll(AdParams adParams) {
        VastPreRollAppData appData = new VastPreRollAppData(adParams, false);
        String requestUrl = appData.getRequestUrl();
        // Only the query part of the ad url built by VastPreRollAppData is kept, moved onto this
        // service's vast.xml: a url ending in ?a=1&b=2 gives vast.xml?a=1&b=2, and a url without
        // '?' gives bare vast.xml.
        int queryStart = requestUrl.indexOf('?');
        ResponseEntity<String> response = get("vast.xml" + (queryStart >= 0 ? requestUrl.substring(queryStart) : ""));
        VastPreRollData preroll = null;
        // Only a 200 answer with a non-empty body is parsed; a 204 or a failed request yields
        // null, meaning no ad.
        if (response != null && response.getStatusCode() == HttpStatus.OK && !TextUtils.isEmpty(response.getBody())) {
            try {
                // The String body is turned back into UTF-8 bytes and the parser is told the same
                // charset, so non-ASCII text survives the round trip.
                preroll = new VastFeedParser().parse(new ByteArrayInputStream(response.getBody().getBytes(UTF_8)), "UTF-8");
                preroll.setAppData(appData);
            } catch (Exception e) {
                DebugUtils.Log.w(TAG, "VAST parse failed: " + e.getMessage());
                preroll = null;
            }
        }
        return preroll;
    }

    /**
     * Fires a tracking pixel in the background; the answer is ignored.
     */
    public void sendPixelTracking(final String url) {
        // A null or empty url sends nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // One new thread per pixel keeps the caller from blocking on the network; getUrl swallows
        // failures, so the thread just ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getUrl(url);
            }
        }).start();
    }

    //==============================================================================
    // Related content
    //==============================================================================

    public ResponseEntity<String> getRelatedContentItems(String symbol) {
        return get("related/" + encode(symbol) + "/items.json");
    }

    public ResponseEntity<String> getRelatedContentEarnings(String symbol) {
        return get("related/" + encode(symbol) + "/earnings.json");
    }

    public ResponseEntity<String> getRelatedContentStories(String symbol, int limit) {
        // The int limit needs no escaping; symbol is escaped as a path segment.
        return get("related/" + encode(symbol) + "/stories.json?limit=" + limit);
    }

    /**
     * Stories older than oldest (epoch time as text).
     */
    public ResponseEntity<String> getRelatedContentStories(String symbol, String oldest, int limit) {
        // oldest is escaped as well, since it arrives as text.
        return get("related/" + encode(symbol) + "/stories.json?limit=" + limit + "&oldest=" + encode(oldest));
    }

    /**
     * The chart text of the company for the time range, e.g. related/IBM/graph_1Y.txt.
     */
    public ResponseEntity<String> getRelatedCompanyGraph(String symbol, ChartTimeRange timeRange) {
        // The range's toString supplies the file suffix, escaped like any other value.
        return get("related/" + encode(symbol) + "/graph_" + encode(timeRange.toString()) + ".txt");
    }

    //==============================================================================
    // Accounts
    //==============================================================================

    public ResponseEntity<String> requestLoginEmail(LoginInfo loginInfo) throws RestClientException {
        // Gson serializes LoginInfo field by field; any failure reaches the caller as
        // RestClientException.
        return post("login/email", loginInfo);
    }

    public ResponseEntity<String> requestLoginFacebook(String accessToken) throws RestClientException {
        Map<String, String> body = new HashMap<String, String>();
        body.put("accessToken", accessToken);
        return post("login/facebook", body);
    }

    public ResponseEntity<String> requestLoginTwitter(String accessToken, String accessTokenSecret) throws RestClientException {
        Map<String, String> body = new HashMap<String, String>();
        body.put("accessToken", accessToken);
        body.put("accessTokenSecret", accessTokenSecret);
        return post("login/twitter", body);
    }

    public ResponseEntity<String> requestLoginUserDetail(String userId, String userKey) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("userId", userId);
        body.put("userKey", userKey);
        // Unlike the other login calls, a failure here gives null rather than an exception.
        return postOrNull("login/user", body);
    }

    public ResponseEntity<String> requestLoginCreateUser(LoginCreateUserInfo createUserInfo) throws RestClientException {
        return post("login/create", createUserInfo);
    }

    public ResponseEntity<String> requestLoginResetPassword(String email) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("email", email);
        // Also swallows failures: null means the reset request got no non-error answer.
        return postOrNull("login/reset", body);
    }

    //==============================================================================
    // Push notifications
    //==============================================================================

    /**
     * Registers (or unregisters) the device for push notifications; true when the server accepted.
     */
    public boolean sendGCMRegistrationUpdate(String registrationId, boolean register, String locale) {
        ResponseEntity<String> response = postOrNull("gcm/registration", new GCMRegistration(registrationId, register, locale));
        // True only for exactly 200; a failed request, which postOrNull makes null, or any other
        // status gives false.
        return response != null && response.getStatusCode() == HttpStatus.OK;
    }

    //==============================================================================
    // Subscriptions
    //==============================================================================

    public ResponseEntity<String> requestSubscriptionPreview(SubscriptionInfo subscriptionInfo) throws RestClientException {
        return post("subscription/preview", subscriptionInfo);
    }

    public ResponseEntity<String> requestSubscription(SubscriptionInfo subscriptionInfo) throws RestClientException {
        // Sends the subscription info to the subscription/free endpoint, not to
        // subscription/preview.
        return post("subscription/free", subscriptionInfo);
    }

    public ResponseEntity<String> requestSubscriptionValidation(SubscriptionResponse subscriptionResponse) throws RestClientException {
        return post("subscription/validate", subscriptionResponse);
    }

    /**
     * Sends a Play purchase receipt to the server, which checks it and answers a subscription.
     */
    public ResponseEntity<String> validatePlayStoreSubscription(Purchase purchase) throws RestClientException {
        // Of the purchase, only sku, item type and token go into the body, as a JSON object with
        // those three keys.
        Map<String, String> body = new HashMap<String, String>();
        body.put("sku", purchase.getSku());
        body.put("itemType", purchase.getItemType());
        body.put("token", purchase.getToken());
        return post("subscription/play", body);
    }

    public ResponseEntity<String> getProductList() throws RestClientException {
        // Calls restTemplate directly rather than through getUrl, so unlike the other GETs a
        // failure throws instead of returning null.
        return restTemplate.getForEntity(getBaseUrl() + "subscription/products.json", String.class);
    }

    public ResponseEntity<String> requestDomesticPrintActivationFromEmail(String email, String pin) throws RestClientException {
        // Each argument becomes one key of a flat JSON object; every activation call below follows
        // this pattern and throws on failure.
        Map<String, String> body = new HashMap<String, String>();
        body.put("email", email);
        body.put("pin", pin);
        return post("activation/domestic/email", body);
    }

    public ResponseEntity<String> requestDomesticPrintActivationFromAddress(String firstName, String lastName, String address1,
                                                                           String address2, String city, String state, String zip) throws RestClientException {
        Map<String, String> body = new HashMap<String, String>();
        body.put("firstName", firstName);
        body.put("lastName", lastName);
        body.put("address1", address1);
        body.put("address2", address2);
        body.put("city", city);
        body.put("state", state);
        body.put("zip", zip);
        return post("activation/domestic/address", body);
    }

    public ResponseEntity<String> requestDomesticPrintActivationFromAccount(String accountNumber) throws RestClientException {
        Map<String, String> body = new HashMap<String, String>();
        body.put("accountNumber", accountNumber);
        return post("activation/domestic/account", body);
    }

    public ResponseEntity<String> requestInternationalPrintActivationFromAccount(String accountNumber, String pin) throws RestClientException {
        Map<String, String> body = new HashMap<String, String>();
        body.put("accountNumber", accountNumber);
        body.put("pin", pin);
        return post("activation/international/account", body);
    }

    public ResponseEntity<String> requestInternationalPrintActivationFromEmail(String email, String lastName) throws RestClientException {
        Map<String, String> body = new HashMap<String, String>();
        body.put("email", email);
        body.put("lastName", lastName);
        return post("activation/international/email", body);
    }

    public ResponseEntity<String> requestAnywhereActivation(String accountNumber, String pin) throws RestClientException {
        Map<String, String> body = new HashMap<String, String>();
        body.put("accountNumber", accountNumber);
        body.put("pin", pin);
        return post("activation/anywhere", body);
    }
}
