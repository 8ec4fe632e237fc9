/*
 * Retrofit service definition for every network call. Methods that take @Url fetch feeds, HTML,
 * JSON and image bytes from caller-supplied URLs. The rest target user-sync endpoints from
 * MazApiConstant, filling {user_id} and {articleId} from @Path arguments and sending auth either
 * as query parameters or inside a request body. Each method returns a Call that can be executed or
 * enqueued, for example with a MazConnectAPICallback subclass.
 */
package core2.maz.com.core2.data.api.mazapiclient;

import core2.maz.com.core2.data.api.requestmodel.ArticleProgressRequestModel;
import core2.maz.com.core2.data.api.requestmodel.PrintCredentialsModel;
import core2.maz.com.core2.data.api.requestmodel.SaveAllArticleRequestData;
import core2.maz.com.core2.data.api.requestmodel.SaveArticleRequestModel;
import core2.maz.com.core2.data.api.responsemodel.AppFeedResponseModel;
import core2.maz.com.core2.data.api.responsemodel.ArticlesProgressResponseModel;
import core2.maz.com.core2.data.api.responsemodel.ItemResponseModel;
import core2.maz.com.core2.data.api.responsemodel.ModuleResponseModel;
import core2.maz.com.core2.data.api.responsemodel.SavedArticlesResponseModel;
import core2.maz.com.core2.data.api.responsemodel.SignatureResponseModel;
import core2.maz.com.core2.data.model.BaseModel;
import core2.maz.com.core2.data.model.GetMeterResponseModel;
import core2.maz.com.core2.data.model.GetPrintSubStatusRequestModel;
import core2.maz.com.core2.data.model.LoginResponseModel;
import core2.maz.com.core2.data.model.LogoutResponseModel;
import core2.maz.com.core2.data.model.PrintSubDataModel;
import core2.maz.com.core2.data.model.PurchaseModel;
import core2.maz.com.core2.data.model.RegisterUserModel;
import core2.maz.com.core2.data.model.ResponseModel;
import core2.maz.com.core2.data.model.SaveHtmlResponseContainer;
import core2.maz.com.core2.data.model.SaveMeterRequestModel;
import core2.maz.com.core2.data.model.SaveMeterResponseModel;
import core2.maz.com.core2.data.model.SendReceiptToServerRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MazConnectAPIRequest {

    @GET
    @Headers("Content-Type: application/json")
    Call<SaveHtmlResponseContainer> getHtmlResponse(@Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Call<List<ItemResponseModel>> getItemFeed(@Url String url);

    /**
     * The raw ResponseBody is returned unparsed, and the caller must read or close it to release
     * the connection.
     */
    @GET
    @Headers("Content-Type: application/json")
    Call<ResponseBody> getJsonResponse(@Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Call<List<ModuleResponseModel>> getModuleItemFeed(@Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Call<SignatureResponseModel> getSignatures(@Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Call<AppFeedResponseModel> getAppFeed(@Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Call<ResponseBody> downloadBitmap(@Url String url);

    /**
     * Sign-up and sign-in send the same RegisterUserModel body and expect the same
     * LoginResponseModel.
     */
    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.NEW_SIGN_UP_CALL_API)
    Call<LoginResponseModel> registerUser(@Body RegisterUserModel signUpRequestModel);

    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.SIGN_IN_CALL_API)
    Call<LoginResponseModel> loginUser(@Body RegisterUserModel loginRequestModel);

    /**
     * DELETE carries no body here, so all sign-out data goes in the query string. The bracketed
     * names build nested app_user and gdpr keys, Booleans are sent as true or false, and a null
     * argument leaves its parameter out entirely.
     */
    @DELETE(MazApiConstant.SIGN_OUT_API)
    @Headers("Content-Type: application/json")
    Call<LogoutResponseModel> signOut(
            @Query(value = "platform") String platform,
            @Query(value = "auth_token") String authToken,
            @Query(value = "app_user[email]") String email,
            @Query(value = "app_user[app_id]") String appId,
            @Query(value = "app_user[temp_username]") String tempUserName,
            @Query(value = "app_user[gdpr[partner]]") Boolean partner,
            @Query(value = "app_user[gdpr[third_party]]") Boolean third_party
    );

    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.RESET_PASSWORD_API)
    Call<LoginResponseModel> resetPassword(@Body RegisterUserModel loginRequestModel);

    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.PRINT_CREDENTIALS)
    Call<LoginResponseModel> printCredentials(@Body PrintCredentialsModel printCredentialsModel);

    /**
     * Path values are URL-encoded by Retrofit before replacing {user_id}.
     */
    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.LINK_PRINTSUB_CREDENTIAL_TO_APP_USER_API)
    Call<PrintSubDataModel> linkPrintSubCredentialToAppUser(@Path("user_id") String userId, @Body GetPrintSubStatusRequestModel getPrintSubStatusRequestModel);

    /**
     * Fetching purchases uses POST because the request needs a BaseModel body.
     */
    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.GET_PURCHASES_MADE_BY_USER_API)
    Call<PurchaseModel> getPurchasesMadeByUser(@Path("user_id") String userId, @Body BaseModel getAllPendingPurchasesRequestModel);

    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.SEND_RECEIPT_TO_SERVER_API)
    Call<ResponseModel> sendReceiptToServer(@Path("user_id") String userId, @Body SendReceiptToServerRequest sendReceiptToServerRequest);

    /**
     * GET requests here send auth_token and platform as query parameters rather than in a body.
     */
    @GET(MazApiConstant.GET_SAVED_ARTICLES_API)
    @Headers("Content-Type: application/json")
    Call<SavedArticlesResponseModel> getSavedArticlesApi(@Path("user_id") String userId, @Query("platform") String platform, @Query("auth_token") String authToken);

    /**
     * Two placeholders are filled, {user_id} and {articleId}, to remove one saved article.
     */
    @DELETE(MazApiConstant.DELETE_SAVED_ARTICLE_API)
    @Headers("Content-Type: application/json")
    Call<ResponseModel> deleteSavedArticleApi(@Path("user_id") String userId, @Path("articleId") String articleId, @Query("platform") String platform, @Query("auth_token") String authToken);

    /**
     * Deleting all saved articles is a POST to a /delete subpath, with the auth data in the body,
     * not an HTTP DELETE.
     */
    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.DELETE_ALL_SAVED_ARTICLES_API)
    Call<ResponseModel> deleteAllSavedArticlesApi(@Path("user_id") String userId, @Body SaveArticleRequestModel saveArticleRequestModel);

    /**
     * Shares its path with saveArticlesProgressApi; the HTTP method decides whether progress is
     * read or written.
     */
    @GET(MazApiConstant.GET_ARTICLES_PROGRESS_API)
    @Headers("Content-Type: application/json")
    Call<ArticlesProgressResponseModel> getArticlesProgressApi(@Path("user_id") String userId, @Query("platform") String platform, @Query("auth_token") String authToken);

    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.SAVE_ARTICLES_PROGRESS_API)
    Call<ResponseModel> saveArticlesProgressApi(@Path("user_id") String userId, @Body ArticleProgressRequestModel articleProgressRequestModel);

    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.SAVE_ARTICLE_API)
    Call<ResponseModel> saveArticleApi(@Path("user_id") String userId, @Path("articleId") String articleId, @Body SaveArticleRequestModel saveArticleRequestModel);

    /**
     * No user_id is passed; the user is identified, if at all, by fields in
     * SaveAllArticleRequestData.
     */
    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.SAVE_ALL_ARTICLES_API)
    Call<ResponseModel> saveAllArticlesApi(@Body SaveAllArticleRequestData saveAllArticleRequestModel);

    /**
     * The Java parameter named agreement is sent as the query key "token", separate from
     * auth_token.
     */
    @GET(MazApiConstant.GET_METER_STATUS_API)
    @Headers("Content-Type: application/json")
    Call<GetMeterResponseModel> getMeterStatus(@Path("user_id") String userId, @Query("auth_token") String authToken, @Query("token") String agreement, @Query("platform") String platform);

    /**
     * POST to the same path that getMeterStatus reads with GET, with the meter data in the body.
     */
    @Headers("Content-Type: application/json")
    @POST(MazApiConstant.SAVE_METER_STATUS_API)
    Call<SaveMeterResponseModel> saveMeterStatus(@Path("user_id") String userId, @Body SaveMeterRequestModel saveMeterRequestModel);

}
