/*
 * Runs a subscription check on the calling thread and converts the server reply into a
 * SubscriptionValidationResult. Subclasses supply the HTTP call in validateSubscription and may
 * adjust the parsed response in preProcessResponse. validate calls these in that order, then
 * stores an accepted response through onSuccessfulSubscriptionResponse under subsType. Exceptions
 * from the call go to WebRequestExceptionHandler, which decides between retrying and returning an
 * error code.
 */
package com.torlelor.bbwa.subscription;

import android.content.Context;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.dataobjects.SubscriptionValidationResult;
import com.torlelor.bbwa.webservices.WebRequestExceptionHandler;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.gson.Gson;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public abstract class SubscriptionValidator {
	
	protected String subsType = null;
	
	protected SubscriptionValidator(String type) {
		this.subsType = type;
	}
	
	public SubscriptionValidationResult validate() {
		Context context = BusinessweekApplication.getInstance().getApplicationContext();
		// Retry limit and backoff come from integer resources and configure a new handler for each
		// validate call.
		int retryCount = context.getResources().getInteger(R.integer.subscription_submit_retry_limit);
		int retryBackoff = context.getResources().getInteger(R.integer.subscription_submit_retry_backoff_ms);
		
		WebRequestExceptionHandler webRequestExceptionHandler = new WebRequestExceptionHandler(retryCount, retryBackoff);
		
		while(true){
			SubscriptionValidationResult result = null;
			
			try {
				
				ResponseEntity<String> json = null;
				
				do {
					json = validateSubscription();
					
				} while (json == null || json.getStatusCode() != HttpStatus.OK);

				Gson gson = WebServiceManager.getGsonInstance();

				SubscriptionResponse sr = gson.fromJson(json.getBody(), SubscriptionResponse.class);
				
				preProcessResponse(sr);
				
				// An accepted response must be valid and carry a token and both dates. A null
				// response or any missing piece yields ERROR_SUBS_RESPONSE_NOT_VALID, with the
				// parsed response attached.
				if(sr == null || !sr.isValid() || sr.getToken() == null || sr.getStartDate() == null || sr.getEndDate() == null){
					result = new SubscriptionValidationResult(false, sr, ERROR_SUBS_RESPONSE_NOT_VALID);
				} else {
					onSuccessfulSubscriptionResponse(sr);

					result = new SubscriptionValidationResult(true, sr, 0);
				}
				
			} catch (Exception e) {
				int err = webRequestExceptionHandler.handleWebRequestErrorWithRetryLogic(e);
					
				// 1 means the request should be retried
				if(err == 1){
					continue;
				} 
	        
				// Any other code becomes a failed result with no response, carrying the handler's
				// code for the caller to interpret.
				result = new SubscriptionValidationResult(false, null, err);
			}
			
			if(result == null){
				result = new SubscriptionValidationResult(false, null, ERROR_SUBS_COMMUNICATION_FAILED);
			}
			
			return result;
		}
	}
	
	protected abstract ResponseEntity<String> validateSubscription() throws Exception;

	protected void preProcessResponse(SubscriptionResponse sr) {
		//Default implementation of this does nothing
	}
	
	/**
	 * Overrides should call super so the response is still saved under subsType.
	 */
	protected void onSuccessfulSubscriptionResponse(SubscriptionResponse sr){
		ConfigManager configMgr = ConfigManager.getInstance(BusinessweekApplication.getInstance());
		configMgr.setSubscriptionResponse(sr, subsType);
	}
	
	private static final int ERROR_SUBS_COMMUNICATION_FAILED = -2003;
	private static final int ERROR_SUBS_RESPONSE_NOT_VALID = -2006;
}
