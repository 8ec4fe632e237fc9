package com.torlelor.bbwa.subscription;

import android.os.AsyncTask;

import com.torlelor.bbwa.dataobjects.SubscriptionValidationResult;

/**
 * Wraps a background request to validate a subscription with the 
 * Businessweek server.
 * 
 */
public abstract class SubscriptionValidationAsyncTask extends AsyncTask<Void, Void, SubscriptionValidationResult> {

	/**
	 * The validator performs the network call and the retries; this task only moves that work off
	 * the UI thread.
	 */
	private SubscriptionValidator myValidator = null;

	public SubscriptionValidationAsyncTask(SubscriptionValidator validator) {
		this.myValidator = validator;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	public SubscriptionValidationResult doInBackground(Void... params) {
		// Runs on a background thread; subclasses handle the result in onPostExecute.
		return myValidator.validate();
	}
}
