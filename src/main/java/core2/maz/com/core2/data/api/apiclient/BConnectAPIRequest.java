/*
 * Declares the Retrofit endpoints of the mobile user service: account creation, an email existence
 * check, email, Facebook and Twitter logins, and subscription lookup, add and validate. Each
 * method returns an unexecuted Call, which the caller runs synchronously or enqueues. Gson turns
 * the request bodies into JSON and the responses back into objects.
 */
package core2.maz.com.core2.data.api.apiclient;

import core2.maz.com.core2.data.api.requestmodel.AddSubscriptionModel;
import core2.maz.com.core2.data.api.requestmodel.LoginUser;
import core2.maz.com.core2.data.api.responsemodel.BBLoginResponse;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionResponseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * @description interface used for define all api methods, service instance
 * generated via retrofit
 * */
public interface BConnectAPIRequest {
    /**
     * The leading slash makes each path resolve from the host root, replacing any path in the base
     * URL; create and login calls send a fixed product header with a JSON content type.
     */
    @POST("/wssmobile/v1/user/create")
    @Headers({"X-WSS-Product: BW", "Content-Type: application/json"})
    Call<BBLoginResponse> userCreate(@Body LoginUser user);

    /**
     * The email is URL-encoded into one path segment, and the untyped Object result leaves Gson to
     * produce maps, lists or primitives.
     */
    @GET("/wssmobile/v1/user/email/{email}/exists")
    Call<Object> userExists(@Path("email") String email);


    @POST("/wssmobile/v1/user/login/facebook")
    @Headers({"X-WSS-Product: BW", "Content-Type: application/json"})
    Call<BBLoginResponse> userFacebookLogin(@Body LoginUser user);

    @POST("/wssmobile/v1/user/login/twitter")
    @Headers({"X-WSS-Product: BW", "Content-Type: application/json"})
    Call<BBLoginResponse> userTwitterLogin(@Body LoginUser user);

    @POST("/wssmobile/v1/user/login")
    @Headers({"X-WSS-Product: BW", "Content-Type: application/json"})
    Call<BBLoginResponse> userLoginEmail(@Body LoginUser user);

    /**
     * userKey and userId travel as headers, and a null query argument is dropped from the URL, so
     * active, current and product are each optional.
     */
    @GET("/wssmobile/v1/user/bw/subscription/get")
    Call<List<SubscriptionResponseModel>> getUserSubscriptions(@Header("userKey") String userKey, @Header("userId") String userId, @Query("active") Boolean active, @Query("current") Boolean current, @Query("product") String product);

    @POST("/wssmobile/v1/user/bw/subscription/add")
    Call<Object> addUserSubscriptions(@Header("userKey") String userKey, @Header("userId") String userId, @Body AddSubscriptionModel model);

    /**
     * Unlike add, validation sends no user headers, only the body.
     */
    @POST("/wssmobile/v1/user/bw/subscription/validate")
    Call<Object> validateUserSubscriptions(@Body AddSubscriptionModel model);

}
