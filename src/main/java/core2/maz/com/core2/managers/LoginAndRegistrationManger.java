/*
 * Drives account sign-up, login and password reset against the backend, along with the
 * saved-article list and a few image downloads. Each public auth method picks a request shape from
 * AppConstants.isBloomberg() or the kSingleSignOn resource flag, serializes it, posts it through
 * WebServiceManager and parses the reply. A reply without success becomes a CoreException carrying
 * a numeric code. On success, storeDataInSharedPreference writes the session into
 * PersistentManager, which the saved-article methods later read for their auth token and user id,
 * so those calls depend on a completed login. When single sign-on is on, login also refreshes
 * print-subscription state and flushes a pending subscriber update.
 */
package core2.maz.com.core2.managers;

import android.graphics.Bitmap;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.exception.CoreException;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.purchases.PurchaseHelper;
import core2.maz.com.core2.requestmodel.BBEmailSignUpLoginRequestContainer;
import core2.maz.com.core2.requestmodel.BBEmailSignUpLoginRequestModel;
import core2.maz.com.core2.requestmodel.EmailSignUpLoginRequestContainer;
import core2.maz.com.core2.requestmodel.EmailSignUpLoginRequestModel;
import core2.maz.com.core2.requestmodel.FBSignUpLoginRequestModel;
import core2.maz.com.core2.requestmodel.FacebookRequestContainer;
import core2.maz.com.core2.requestmodel.ForgotPasswordRequestContainer;
import core2.maz.com.core2.requestmodel.ForgotPasswordRequestModel;
import core2.maz.com.core2.requestmodel.RebelEmailSignUpLoginRequestModel;
import core2.maz.com.core2.requestmodel.SaveAllArticleRequestData;
import core2.maz.com.core2.requestmodel.SaveArticleRequestData;
import core2.maz.com.core2.requestmodel.SubscriberUpdate;
import core2.maz.com.core2.requestmodel.SubscriberUpdateContainer;
import core2.maz.com.core2.requestmodel.TwitterLoginRequestModel;
import core2.maz.com.core2.requestmodel.TwitterRequestContainer;
import core2.maz.com.core2.responsemodel.ItemResponseModel;
import core2.maz.com.core2.responsemodel.LoginResponseModel;
import core2.maz.com.core2.responsemodel.MasterResponse;
import core2.maz.com.core2.responsemodel.MyQueueModel;
import core2.maz.com.core2.responsemodel.SubscriberUpdateResponseContainer;
import core2.maz.com.core2.responsemodel.SubscriptionDataModel;
import core2.maz.com.core2.usersync.SendUserSyncData;
import core2.maz.com.core2.utills.AnswersWrapper;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.SubscriberUpdateAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields; every piece of session state it reads or writes lives
 * in PersistentManager, CachingManager or PurchaseHelper.
 */
public class LoginAndRegistrationManger {

	/**
	 * Copies the current auth token and user id from PersistentManager, so the body reflects
	 * whatever session is stored at the time of the call.
	 */
	private static SaveArticleRequestData prepareSaveArticleModel() {
		SaveArticleRequestData saveArticleRequestModel = new SaveArticleRequestData();
		String authToken = PersistentManager.getAuthToken();
		String userId = String.valueOf(PersistentManager.getUserId());
		saveArticleRequestModel.setAuth_token(authToken);
		saveArticleRequestModel.setUser_id(userId);
		return saveArticleRequestModel;
	}

	private static SaveAllArticleRequestData prepareSaveAllArticleModel(
			String rightId) {
		SaveAllArticleRequestData saveAllArticleRequestModel = new SaveAllArticleRequestData();
		String authToken = PersistentManager.getAuthToken();
		String userId = String.valueOf(PersistentManager.getUserId());
		saveAllArticleRequestModel.setAuth_token(authToken);
		saveAllArticleRequestModel.setUser_id(userId);
		// The feed id is the only field that separates this body from the single-article body.
		saveAllArticleRequestModel.setFeed_id(rightId);
		return saveAllArticleRequestModel;
	}

	/**
	 * Builds the body with app_user holding the email and password plus app id and type, and force
	 * set to false; the Bloomberg variant sets force to true instead.
	 */
	private static EmailSignUpLoginRequestContainer prepareEmailSignUpRequest(
			String emailId, String pass, boolean isNotSharedPref) {
		EmailSignUpLoginRequestContainer emailSignUpLoginRequestContainer = new EmailSignUpLoginRequestContainer();
		EmailSignUpLoginRequestModel emailSignUpLoginRequestModel = new EmailSignUpLoginRequestModel();
		emailSignUpLoginRequestModel.setEmail(emailId);
		emailSignUpLoginRequestModel.setPassword(pass);

		emailSignUpLoginRequestModel.setApp_id(AppConstants.APP_ID);
		emailSignUpLoginRequestModel.setApp_type("ComboApp");
		emailSignUpLoginRequestContainer
		.setApp_user(emailSignUpLoginRequestModel);
		emailSignUpLoginRequestContainer.setForce(false);
		return emailSignUpLoginRequestContainer;
	}

	
	/**
	 * Produces a flat model rather than a container: platform is "Android" and printsub is the
	 * boolean true.
	 */
	private static RebelEmailSignUpLoginRequestModel prepareRebelEmailSignUpRequest(String emailId, String pass, boolean isNotSharedPref) {
		RebelEmailSignUpLoginRequestModel rebelEmailSignUpLoginRequestModel = new RebelEmailSignUpLoginRequestModel();
		rebelEmailSignUpLoginRequestModel.setEmail(emailId);
		rebelEmailSignUpLoginRequestModel.setPassword(pass);
		rebelEmailSignUpLoginRequestModel.setPlatform("Android");
		rebelEmailSignUpLoginRequestModel.setPrintsub(true);
		rebelEmailSignUpLoginRequestModel.setApp_id(AppConstants.APP_ID);
		rebelEmailSignUpLoginRequestModel.setApp_type("ComboApp");
		return rebelEmailSignUpLoginRequestModel;
	}
	
	/**
	 * Used by forgotPassword; it sets the same three fields as
	 * createForgotPasswordRequestContainer, so both reset methods send the same content.
	 */
	private static ForgotPasswordRequestContainer prepareForgotPasswordRequest(
			String emailId) {
		ForgotPasswordRequestContainer forgotPasswordRequestContainer = new ForgotPasswordRequestContainer();
		ForgotPasswordRequestModel forgotPasswordRequestModel = new ForgotPasswordRequestModel();
		forgotPasswordRequestModel.setEmail(emailId);
		forgotPasswordRequestModel.setApp_type("ComboApp");
		forgotPasswordRequestModel.setApp_id(AppConstants.APP_ID);
		forgotPasswordRequestContainer.setApp_user(forgotPasswordRequestModel);
		return forgotPasswordRequestContainer;
	}

	private static ForgotPasswordRequestContainer createForgotPasswordRequestContainer(
			String emailId) {
		ForgotPasswordRequestContainer forgotPasswordRequestContainer = new ForgotPasswordRequestContainer();
		ForgotPasswordRequestModel forgotPasswordRequestModel = new ForgotPasswordRequestModel();
		forgotPasswordRequestModel.setApp_id(AppConstants.APP_ID);
		forgotPasswordRequestModel.setApp_type("ComboApp");
		forgotPasswordRequestModel.setEmail(emailId);
		forgotPasswordRequestContainer.setApp_user(forgotPasswordRequestModel);
		return forgotPasswordRequestContainer;
	}

	/**
	 * Every value except app id and type is read from PersistentManager, so the Facebook email,
	 * token and first name must be stored before loginWithFacebook runs.
	 */
	private static FacebookRequestContainer createFacebookRequestContainer() {
		FacebookRequestContainer facebookLoginRequestContainer = new FacebookRequestContainer();
		FBSignUpLoginRequestModel fbLoginRequestModel = new FBSignUpLoginRequestModel();
		fbLoginRequestModel.setApp_id(AppConstants.APP_ID);
		fbLoginRequestModel.setApp_type("ComboApp");
		fbLoginRequestModel.setEmail(PersistentManager.getFBEmail());
		fbLoginRequestModel.setFb_oauth_token(PersistentManager.getFBToken());
		fbLoginRequestModel.setDisplay_name(PersistentManager.getFBFirstName());
		facebookLoginRequestContainer.setApp_user(fbLoginRequestModel);
		return facebookLoginRequestContainer;
	}

	/**
	 * The email comes from the stored Facebook email slot, which the email flows also fill, and
	 * display_name is always sent empty.
	 */
	private static TwitterRequestContainer createTwitterRequestContainer(
			String tToken, String tSecret) {
		TwitterRequestContainer twitterLoginRequestContainer = new TwitterRequestContainer();
		TwitterLoginRequestModel twitterLoginRequestModel = new TwitterLoginRequestModel();
		twitterLoginRequestModel.setApp_id(AppConstants.APP_ID);
		twitterLoginRequestModel.setApp_type("ComboApp");
		twitterLoginRequestModel.setEmail(PersistentManager.getFBEmail());
		twitterLoginRequestModel.setTw_auth_token(tToken);
		twitterLoginRequestModel.setTw_auth_secret(tSecret);
		twitterLoginRequestModel.setDisplay_name("");
		twitterLoginRequestContainer.setApp_user(twitterLoginRequestModel);
		return twitterLoginRequestContainer;
	}

	/* The single sign-on request body: the app_user fields given as name, value pairs, then the app's id and type. */
	private static String prepareSingleSignOnRequest(String... appUserFields) throws CoreException {
		Map<String, Object> appUser = new LinkedHashMap<>();
		// Reads the varargs as key, value pairs: ("email", "a@x", "password", "p") gives {email:
		// a@x, password: p}, and callers pass an even count because the loop reads index i + 1. A
		// repeated key keeps its last value, and because app_id and app_type are put afterwards
		// they replace any caller value under those names.
		for (int i = 0; i < appUserFields.length; i += 2) {
			appUser.put(appUserFields[i], appUserFields[i + 1]);
		}
		appUser.put("app_id", AppConstants.APP_ID);
		appUser.put("app_type", "ComboApp");
		// LinkedHashMap keeps insertion order, so the JSON lists app_user, printsub and platform
		// in that order. printsub is the string "true" here, not a boolean.
		Map<String, Object> request = new LinkedHashMap<>();
		request.put("app_user", appUser);
		request.put("printsub", "true");
		request.put("platform", "Android");
		return JacksonHandler.createJson(request);
	}

	private static String prepareSaveUrl() {
		String url = AppConstants.SAVE_ITEM_URL;
		String appendUrl;
		String authToken = PersistentManager.getAuthToken();
		String userId = String.valueOf(PersistentManager.getUserId());
		// The query string is appended straight onto SAVE_ITEM_URL with no separator, so that
		// constant must already end where a parameter can begin.
		appendUrl = "auth_token=" + authToken + "&user_id=" + userId;
		url = url + appendUrl;
		return url;
	}

	/**
	 * type is one of "login", "email", "twitter" or "facebook". A "login" always logs a login
	 * event. The others log a login when the server reports that the account already exists and a
	 * sign-up otherwise; for example, a Facebook call for an existing account counts as a login.
	 */
	private static void storeDataInSharedPreference(LoginResponseModel loginResponse, String email, String type, String password) throws CoreException {
	
		if(type.equalsIgnoreCase("login")){
			AnswersWrapper.logLoginEvent(type);
		}else {
			if(loginResponse.isAlready_exists()){
				AnswersWrapper.logLoginEvent(type);
			}else {
				AnswersWrapper.logSignUpEvent(type);
			}
		}

		PersistentManager.setUserId(loginResponse.getUser_id());
		PersistentManager.setAuthToken(loginResponse.getAuth_token());
		PersistentManager.setDisplayName(loginResponse.getDisplay_name());

		// Social logins pass null here, or "" for single sign-on Facebook, so the stored value
		// depends on the last flow used.
		PersistentManager.storePass(password);

		if (MyApplication.getInstance().getResources().getBoolean(R.bool.kSingleSignOn)) {
			// This runs before the pending update below because it stores the member id that the
			// update reads back through getMemberId.
			storeSubscriberData(loginResponse);

			// The pending update is JSON saved earlier whose startdate holds epoch milliseconds as
			// text. It is rewritten with a formatted start date, a computed end date and the
			// member id, then handed to SubscriberUpdateAsyncTask.
			if (PersistentManager.getSubscriberPendingUpdate() != null && !PersistentManager.getSubscriberPendingUpdate().isEmpty()) {
				String json = PersistentManager.getSubscriberPendingUpdate();
				try {
					SubscriberUpdateResponseContainer subscriberUpdateResponseContainer = (SubscriberUpdateResponseContainer) JacksonHandler.createResponse(json, SubscriberUpdateResponseContainer.class);
					SubscriberUpdate subscriberUpdate = subscriberUpdateResponseContainer.getSubscriberUpdate();
					long freeTrailDuration = AppUtils.getSubFreeTrailInMilliSecs(subscriberUpdate.getProductId());
					String enddate = AppUtils.getNewEndDate(subscriberUpdate.getProductId(), Long.valueOf(subscriberUpdate.getStartdate()));

					// Inside a free trial, the end date comes from the trial length instead of the
					// product term. For example, with a 7-day trial and a purchase made 3 days
					// ago, diff is 3 days, which is under 7, so getFreeTrailEndDate is used. At 8
					// days the product-based end date stays.
					if(freeTrailDuration > 0){

						long purchasedSubStartDate = Long.valueOf(subscriberUpdate.getStartdate());
						long diff = System.currentTimeMillis() - purchasedSubStartDate;
						if(diff < freeTrailDuration){
							enddate = AppUtils.getFreeTrailEndDate(freeTrailDuration, purchasedSubStartDate);
						}
					}

					String startdate = AppUtils.getDateFromMillisMDYFormat(Long.valueOf(subscriberUpdate.getStartdate()));

					SubscriberUpdateContainer subscriberUpdateContainer = new SubscriberUpdateContainer();
					subscriberUpdate.setStartdate(startdate);
					subscriberUpdate.setEnddate(enddate);
					subscriberUpdate.setMember_id(PersistentManager.getMemberId());
					subscriberUpdateContainer.setSubscriberUpdate(subscriberUpdate);
					subscriberUpdateContainer.setPublisherId(subscriberUpdateResponseContainer.getPublisherId());
					json = JacksonHandler.createJson(subscriberUpdateContainer);
					new SubscriberUpdateAsyncTask(json).execute();
					// The pending value is cleared only after the task has been started. An
					// exception anywhere above skips this line, so the same update is tried again
					// on the next login.
					PersistentManager.setSubscriberPendingUpdate(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Only the email flows pass an address. Storing it in the Facebook email slot is what lets
		// the later Twitter and Facebook requests send it.
		if (email != null)
			PersistentManager.setFBEmail(email);

		// The authenticated flag is set after every write above, and then user sync is launched to
		// run in the background.
		PersistentManager.setIsUserAuthenticationDone(true);

		new SendUserSyncData(MyApplication.getAppContext()).execute();
	}

	/**
	 * Stores the member id whenever subscription data exists. It then either revokes
	 * print-subscription access or records the server's dates and grants access.
	 */
	private static void storeSubscriberData(LoginResponseModel loginResponse) {
		SubscriptionDataModel subscriptionDataModel = loginResponse
				.getSubscriptionDataModel();

		if (subscriptionDataModel != null) {
			PersistentManager.setMemberId(subscriptionDataModel.getMember_id());
		}

		// A missing model or a null or empty start or end date means no print subscription, so any
		// earlier grant is withdrawn and the print-sub table is emptied.
		if (subscriptionDataModel == null
				|| subscriptionDataModel.getStartdate() == null
				|| subscriptionDataModel.getEnddate() == null
				|| subscriptionDataModel.getEnddate().isEmpty()
				|| subscriptionDataModel.getStartdate().isEmpty()) {
			if (PersistentManager.getPrintSubAllAccessValue()) {
				PersistentManager.setPrintSubAllAccessValue(false);
				PurchaseHelper.getInstance(MyApplication.getAppContext())
						.deleteAllRecordFromPrintSubTable();
			}
			return;
		}

		try {
			// Both dates are parsed before anything is written, so a date not in MM/dd/yyyy form
			// throws here, lands in the empty catch and leaves all print-sub state untouched.
			SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
			Date endDate = sdfDate.parse(subscriptionDataModel.getEnddate());
			Date curruntDate = sdfDate.parse(AppUtils.getCurrentDate());

			PurchaseHelper helper = PurchaseHelper.getInstance(null);
			PurchaseHelper.getInstance(MyApplication.getAppContext())
					.updatePrintSubInfo(helper.getPrintSubInfo(),
							subscriptionDataModel.getStartdate(),
							subscriptionDataModel.getEnddate());
			AppUtils.storeDateForPrintSubValidation(
					MyApplication.getAppContext(),
					AppUtils.getNextValidationDate());
			PersistentManager.setPrintSubAllAccessValue(true);

			// Access is granted first and then withdrawn when the end date is on or before today.
			// An end date equal to the current date counts as expired, which also empties the
			// print-sub table.
			if ((endDate.before(curruntDate) || endDate
					.equals(curruntDate))
					&& PersistentManager.getPrintSubAllAccessValue()) {
				PersistentManager.setPrintSubAllAccessValue(false);
				PurchaseHelper.getInstance(MyApplication.getAppContext())
						.deleteAllRecordFromPrintSubTable();
			}
		} catch (Exception e) {
		}
	}
	
/*Bloomberg Implementation*/
	
	private static BBEmailSignUpLoginRequestContainer prepareBBEmailSignUpRequest(
			String emailId, String pass, boolean isNotSharedPref) {
		BBEmailSignUpLoginRequestContainer bbEmailSignUpLoginRequestContainer = new BBEmailSignUpLoginRequestContainer();
		BBEmailSignUpLoginRequestModel bbEmailSignUpLoginRequestModel = new BBEmailSignUpLoginRequestModel();
		bbEmailSignUpLoginRequestModel.setEmail(emailId);
        // The Bloomberg body carries the API key in place of a password, so pass is not sent.
        bbEmailSignUpLoginRequestModel.setKey(AppConstants.MAZ_API_KEY);
		bbEmailSignUpLoginRequestModel.setApp_id(AppConstants.APP_ID);
		bbEmailSignUpLoginRequestModel.setApp_type("ComboApp");
		bbEmailSignUpLoginRequestContainer
		.setApp_user(bbEmailSignUpLoginRequestModel);
		// force is true for Bloomberg, while the plain email request sends false.
		bbEmailSignUpLoginRequestContainer.setForce(true);
		return bbEmailSignUpLoginRequestContainer;
	}

	
	
	
	/*Interfaces api implementation*/
	public static void downloadAndSaveImage(String apiUrl, String bannerId) throws Exception {
        StringBuilder stringBuilderUrl = null;
        if(apiUrl!=null && apiUrl.length()>0){
            // Inserts "-2048" just before the last dot. For example, "img/cover.jpg" becomes
            // "img/cover-2048.jpg", which is the URL downloaded and stored under bannerId.
            int lastIndex = apiUrl.lastIndexOf(".");
            if(lastIndex!=-1) {
                stringBuilderUrl = new StringBuilder(apiUrl);
                stringBuilderUrl.insert(lastIndex, "-2048");
            }
        }
		Bitmap bitmap = WebServiceManager.downloadBitmap(stringBuilderUrl.toString(), false);
		FileManager.getImagePath(bitmap, bannerId);
	}
	
	/**
	 * Downloads the URL exactly as given, with no size suffix, and stores the bitmap under
	 * bannerId.
	 */
	public static void downloadAndSaveSponsorImage(String apiUrl, String bannerId) throws Exception {
		Bitmap bitmap = WebServiceManager.downloadBitmap(apiUrl, false);
		FileManager.getImagePath(bitmap, bannerId);
	}
	
	/**
	 * Same download, but it saves through FileManager.getImage, which also receives utilsName.
	 */
	public static void downloadAndSaveSponsorImage(String apiUrl, String bannerId, String utilsName) throws Exception {
		Bitmap bitmap = WebServiceManager.downloadBitmap(apiUrl, false);
		FileManager.getImage(bitmap, bannerId, utilsName);
	}
	
	/*APIs implementation*/

	public static void saveArticleToServer(final String articleId) throws Exception {

		// The auth token and user id travel in the JSON body, and the article id travels in the
		// path.
		SaveArticleRequestData saveArticleRequestData = prepareSaveArticleModel();
		String saveArticleJson; 
		saveArticleJson = ParseManager.prepareJsonRequest(saveArticleRequestData);
		WebServiceManager.callWebService(AppConstants.STAG_API_BASE_URL + "/items/" + articleId + "/save", saveArticleJson, 0, 30000);
	}

	public static void forgetPasswordAPICall(final String mailId) throws Exception {

		MasterResponse responseBean;
		// Sends the same request as forgotPassword and raises the same code 2011 when the reply
		// reports failure.
		ForgotPasswordRequestContainer forgotPasswordRequestContainer = createForgotPasswordRequestContainer(mailId);
		String forPasswordData = ParseManager.prepareJsonRequest(forgotPasswordRequestContainer);
		String LoginResponse = WebServiceManager.callWebService(
				AppConstants.URL_FORGOT_PASSWORD, forPasswordData, 0, 30000);
		responseBean = ParseManager.prepareWebServiceResponseObject(
				MasterResponse.class, LoginResponse);
		if (!responseBean.isSuccess()) {
			throw new CoreException("2011", responseBean.getError());
		}
	}

	public static void deleteSavedArticleFromServer(final String articleId) throws Exception {
		SaveArticleRequestData saveArticleRequestData = prepareSaveArticleModel();
		// The token and user id go both in the query string and in the body.
		String url = AppConstants.STAG_API_BASE_URL + "/items/" + articleId + "?auth_token="+saveArticleRequestData.getAuth_token()+"&user_id=" + saveArticleRequestData.getUser_id();
		String removeArticleJson = ParseManager.prepareJsonRequest(saveArticleRequestData);
		WebServiceManager.callWebService(url, removeArticleJson, 2, 30000);
	}

	public static void saveAllArticleToServer(final String rightId) throws Exception {
		String saveAllArticleJson;
		// rightId is sent as feed_id, so the server saves every article of that feed in one call.
		SaveAllArticleRequestData saveAllArticleRequestData = prepareSaveAllArticleModel(rightId);
		saveAllArticleJson = ParseManager.prepareJsonRequest(saveAllArticleRequestData);
		WebServiceManager.callWebService(AppConstants.STAG_API_BASE_URL + "/items/save_all", saveAllArticleJson, 0, 30000);
	}

	public static ArrayList<Menu> getSaveArticlesFromServer() throws Exception {
		MyQueueModel responseModel;
		String url = prepareSaveUrl();
		// No body is sent; the token and user id reach the server only through the URL built by
		// prepareSaveUrl.
		String json = WebServiceManager.callWebService(url, null, 1, 30000);
		responseModel = (MyQueueModel) JacksonHandler.createResponse(json, MyQueueModel.class);
		
		ArrayList<Menu> saveMenuList = prepareMenuList(responseModel.getContents());
		// Saves an article for offline use only when no file named by its identifier exists in the
		// Archive folder, so items already archived are not fetched again.
		for (Menu menu : saveMenuList){
			File extDir = FileManager.getFolderOnExternalDirectory("Archive");
			if(!new File(extDir + File.separator + menu.getIdentifier() ).exists()) {
                AppUtils.savedArticleForOffline(menu);
            }
		}
		
		// The raw reply is written under "Save" plus the app id, and the parsed list goes into
		// CachingManager.
		AppFeedManager.writeMenu("Save"+MyApplication.getAppContext().getString(R.string.CoreAppId), json);
		CachingManager.setSaveItemList(saveMenuList);
		ArrayList<String> lrsList = new ArrayList<>();
		// With an empty list, setSaveList is not called, so the previously cached identifier list
		// stays as it was while the item list is replaced by the empty one.
		if (!saveMenuList.isEmpty()) {
			for (Menu menu : saveMenuList) {
				lrsList.add(menu.getIdentifier());
			}
			CachingManager.setSaveList(lrsList);
		}
		return saveMenuList;
	}

	public static ArrayList<Menu> prepareMenuList(final ArrayList<ItemResponseModel> itemsArray) {
		ArrayList<Menu> menuList = new ArrayList<>();
		// Keeps the server order, one Menu per item. Items without a cover model are left without
		// an image, height, width or sizes.
		for (ItemResponseModel item : itemsArray) {
			Menu menu = new Menu();
			menu.setContentUrl(item.getItems());
			menu.setDefault(item.isDefault());
			menu.setTabletDefault(item.isTabletDefault());
			if(item.getArticleCoverModel() != null)
                menu.setImage(item.getArticleCoverModel().getUrl());
			menu.setBannerId(item.getBannerId());
			menu.setCoverDate(item.getCoverDate());
			menu.setCustomUrl(item.getCustomUrl());
			menu.setLastViewed(item.isLastViewed());
			menu.setLocked(item.isLocked());
			menu.setLayout(item.getLayout());
			menu.setType(item.getType());
			menu.setTitle(item.getTitle());
			menu.setIdentifier(item.getIdentifier());
			menu.setSourceUrl(item.getSourceUrl());
			
			// When a cover model exists, this sets the image again along with its height, width
			// and size variants.
			if(item.getArticleCoverModel() != null) {
                menu.setImage(item.getArticleCoverModel().getUrl());
                menu.setHeight(item.getArticleCoverModel().getHeight());
                menu.setWidth(item.getArticleCoverModel().getWidth());
                menu.setSizes(item.getArticleCoverModel().getSizes());
            }

			menuList.add(menu);

		}

		return menuList;
	}


	/*
	 * SINGLE SING ON
	 * */
	
	public static void signUpWithEmailId(String mailId, String pass, boolean update) throws CoreException {

		String emailSignupResponse = null;
		String emailRequestData = null;
		LoginResponseModel responseBean;
		// The Bloomberg check comes before the single sign-on flag, so a Bloomberg build always
		// sends the key-based body. All three shapes post to the same sign-up URL.
		if(AppConstants.isBloomberg()){
			BBEmailSignUpLoginRequestContainer bbEmailSignUpLoginRequestContainer = prepareBBEmailSignUpRequest(mailId, pass, update);
			emailRequestData = ParseManager.prepareJsonRequest(bbEmailSignUpLoginRequestContainer);
		}else {
			if (MyApplication.getInstance().getResources().getBoolean(R.bool.kSingleSignOn)) {
				emailRequestData = prepareSingleSignOnRequest("email", mailId, "password", pass);
			} else {
				EmailSignUpLoginRequestContainer emailSignUpLoginRequestContainer = prepareEmailSignUpRequest(mailId, pass, update);
				emailRequestData = ParseManager.prepareJsonRequest(emailSignUpLoginRequestContainer);
			}
		}
		emailSignupResponse = WebServiceManager.callWebService(AppConstants.URL_EMAIL_FACEBOOK_SIGNUP, emailRequestData, 0, 30000);

		// Failure raises code 2010. On success, type "email" logs a sign-up unless the server
		// reports that the account already exists.
		responseBean = ParseManager.prepareWebServiceResponseObject(LoginResponseModel.class, emailSignupResponse);
		if (!responseBean.isSuccess()) {
			throw new CoreException("2010", responseBean.getError());
		}
		storeDataInSharedPreference(responseBean, mailId, "email", pass);
	}

	
	public static void logInWithEmailId(String mailId, String pass) throws CoreException {

		String emailLoginResponse = null;
		String emailRequestData = null;
		LoginResponseModel responseBean;
		// Both branches post to URL_EMAIL_LOGIN and raise code 2003 on failure. They differ only
		// in how the body is built, and both log a login event.
		if (MyApplication.getInstance().getResources().getBoolean(R.bool.kSingleSignOn)) {
			emailRequestData = prepareSingleSignOnRequest("email", mailId, "password", pass);
			emailLoginResponse = WebServiceManager.callWebService(AppConstants.URL_EMAIL_LOGIN, emailRequestData, 0, 30000);
			responseBean = ParseManager.prepareWebServiceResponseObject(LoginResponseModel.class, emailLoginResponse);
			if (!responseBean.isSuccess()) {
				throw new CoreException("2003", responseBean.getError());
			}

			storeDataInSharedPreference(responseBean, mailId, "login", pass);
		}else {
			EmailSignUpLoginRequestContainer emailSignUpLoginRequestContainer = prepareEmailSignUpRequest(mailId, pass, false);
			emailRequestData = ParseManager.prepareJsonRequest(emailSignUpLoginRequestContainer);
			emailLoginResponse = WebServiceManager.callWebService(AppConstants.URL_EMAIL_LOGIN, emailRequestData, 0, 30000);

			responseBean = ParseManager.prepareWebServiceResponseObject(
					LoginResponseModel.class, emailLoginResponse);
			if (!responseBean.isSuccess()) {
				throw new CoreException("2003", responseBean
                        .getError());
			}
			storeDataInSharedPreference(responseBean, mailId, "login", pass);
		}
	}

	public static void loginWithTwitter(String tToken, String tSecret) throws CoreException {

		String emailLoginResponse = null;
		String emailRequestData = null;
		LoginResponseModel responseBean;
		if (MyApplication.getInstance().getResources().getBoolean(R.bool.kSingleSignOn)) {
			// Sends the stored email, the Twitter token and secret, and an empty display_name as
			// name-value pairs.
			emailRequestData = prepareSingleSignOnRequest("email", PersistentManager.getFBEmail(), "tw_auth_token", tToken, "display_name", "", "tw_auth_secret", tSecret);
			emailLoginResponse = WebServiceManager.callWebService(AppConstants.URL_EMAIL_FACEBOOK_SIGNUP, emailRequestData, 0, 30000);
			responseBean = ParseManager.prepareWebServiceResponseObject(LoginResponseModel.class, emailLoginResponse);
			if (!responseBean.isSuccess()) {
				throw new CoreException("2003", responseBean.getError());
			}
			// No email or password is passed, so the stored email is kept and the stored password
			// is set from null.
			storeDataInSharedPreference(responseBean, null, "twitter", null);
		} else {
			TwitterRequestContainer twitterLoginRequestContainer = createTwitterRequestContainer(tToken, tSecret);
			emailRequestData = ParseManager.prepareJsonRequest(twitterLoginRequestContainer);
			emailLoginResponse = WebServiceManager.callWebService(AppConstants.URL_EMAIL_FACEBOOK_SIGNUP, emailRequestData, 0, 30000);
			responseBean = ParseManager.prepareWebServiceResponseObject(LoginResponseModel.class, emailLoginResponse);
			if (!responseBean.isSuccess()) {
				throw new CoreException("2003", responseBean.getError());
			}
			storeDataInSharedPreference(responseBean, null, "twitter", null);
		}
	}

	public static void loginWithFacebook() throws CoreException {
		String emailLoginResponse = null;
		String emailRequestData = null;
		LoginResponseModel responseBean;
		if (MyApplication.getInstance().getResources().getBoolean(R.bool.kSingleSignOn)) {
			// Every pair value comes from the stored Facebook email, token and first name.
			emailRequestData = prepareSingleSignOnRequest("email", PersistentManager.getFBEmail(), "fb_oauth_token", PersistentManager.getFBToken(), "display_name", PersistentManager.getFBFirstName());
			emailLoginResponse = WebServiceManager.callWebService(AppConstants.URL_EMAIL_FACEBOOK_SIGNUP, emailRequestData, 0, 30000);
			responseBean = ParseManager.prepareWebServiceResponseObject(LoginResponseModel.class, emailLoginResponse);
			if (!responseBean.isSuccess()) {
				throw new CoreException("2003", responseBean.getError());
			}
			// This branch stores an empty password, while the non-single-sign-on branch passes
			// null.
			storeDataInSharedPreference(responseBean, null, "facebook", "");
		} else {
			FacebookRequestContainer facebookLoginRequestContainer = createFacebookRequestContainer();
			emailRequestData = ParseManager.prepareJsonRequest(facebookLoginRequestContainer);
			emailLoginResponse = WebServiceManager.callWebService(AppConstants.URL_EMAIL_FACEBOOK_SIGNUP, emailRequestData, 0, 30000);
			responseBean = ParseManager.prepareWebServiceResponseObject(LoginResponseModel.class, emailLoginResponse);
			if (!responseBean.isSuccess()) {
				throw new CoreException("2003", responseBean.getError());
			}
			storeDataInSharedPreference(responseBean, null, "facebook", null);
		}
	}

    public static void forgotPassword(String mailId) throws CoreException {

        String emailLoginResponse;
        String emailRequestData;
        MasterResponse responseBean;

        // Uses prepareForgotPasswordRequest and posts to URL_FORGOT_PASSWORD. A reply without
        // success becomes code 2011, and nothing is stored locally on success.
        ForgotPasswordRequestContainer forgotPasswordRequestContainer = prepareForgotPasswordRequest(mailId);
        emailRequestData = ParseManager.prepareJsonRequest(forgotPasswordRequestContainer);
        emailLoginResponse = WebServiceManager.callWebService(AppConstants.URL_FORGOT_PASSWORD, emailRequestData, 0, 30000);
        responseBean = ParseManager.prepareWebServiceResponseObject(MasterResponse.class, emailLoginResponse);
        if (!responseBean.isSuccess()) {
            throw new CoreException("2011", responseBean.getError());
        }
    }
}
