/*
 * Handles Google Cloud Messaging callbacks for the app. Registration ids are passed to
 * ServerUtilities for the app server, and an unregistration is reported there only when the server
 * holds a registration. An incoming message names a content type and an id in its extras. A new
 * issue that is not yet downloaded triggers an issue-list refresh, then either an automatic
 * download or a new-issue notification, then a widget update. A podcast alert triggers a podcast
 * list download.
 */
package com.torlelor.bbwa;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadSource;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.notifications.BloombergNotificationManager;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.widget.WidgetProvider;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides basic implementation for processing Google Cloud Messaging events.
 * 
 * Note: this services actually runs on a background thread, it's equiv to starting a custom Service.
 * 
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Keys of the message extras read in onMessage.
	 */
	private static final String TAG_CONTENT_TYPE = "type";
	private static final String TAG_ISSUE_ID = "issueid";
	private static final String TAG_ISSUE_TITLE = "title";
	private static final String TAG_PUBLICATION_DATE = "date";
	
	/**
	 * Content type values, matched with case-sensitive equals.
	 */
	private static final String CONTENT_TYPE_NEW_ISSUE = "NEW_ISSUE";
	private static final String CONTENT_TYPE_PODCAST_LIST = "PODCASTALERTS";
		
	@Override
	protected void onRegistered(Context context, String regId) {
		DebugUtils.Log.i("GCMBaseIntentService", "Device registered: regId = " + regId);
		ServerUtilities.register(context, regId);
	}

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { GCMManager.SENDER_ID };
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String contentType = intent.getStringExtra(TAG_CONTENT_TYPE);
        String issueId = intent.getStringExtra(TAG_ISSUE_ID);
        String issueTitle = intent.getStringExtra(TAG_ISSUE_TITLE);
        String issuePubDateString = intent.getStringExtra(TAG_PUBLICATION_DATE);
        
        // Type and id are required; title and date may be null and are passed on as they are.
        if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(issueId)) {
        	return;
        }
        
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        if (contentType.equals(CONTENT_TYPE_NEW_ISSUE)) {
        	DebugUtils.Log.i("GCMBaseIntentService", "Received new issue intent for issue id: " + issueId);
        	
        	DownloadStatus status = CacheManager.getInstance(context).getIssueStatusFromDatabase(issueId);
        	// Any other status goes on to the steps below.
        	if (status == DownloadStatus.DOWNLOADED) {
        		DebugUtils.Log.i("GCMBaseIntentService", "Issue already downloaded. Ignoring push notification.");
        		return;
        	}
        	
        	// Null when the date extra is missing or does not parse.
        	Date publicationDate = getDate(issuePubDateString);
        	
        	// The issue list refresh is requested before the auto-download decision, whatever that
        	// decision turns out to be.
        	String latestDownloadedIssueId = CacheManager.getInstance(context).getLatestIssueId();
    		// refresh the issue list
    		downloadManager.downloadIssueList(latestDownloadedIssueId);
    		
	        // With the cellular setting off, only an active Wi-Fi network allows auto-download,
	        // and having no active network also blocks it. Example: with the setting off on mobile
	        // data this becomes false, so the issue is only announced by a notification.
	        boolean isAllowed = true;
	        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
			if (!ConfigManager.getInstance(context).getAutoDownloadOverCellularSetting()) {
			    if (netInfo == null || netInfo.getType() != ConnectivityManager.TYPE_WIFI) isAllowed = false;
			}
			
	        // Check the user's auto-download settings.
			if (ConfigManager.getInstance(context).getAutoDownloadSetting() && isAllowed && SubscriptionHelper.isIssueIncludedInSubscription(ConfigManager.getInstance(context), publicationDate)) {
	   			// Even when auto-download is allowed, too little space turns the download into a
	   			// notification.
	   			if (!downloadManager.enoughSpaceForDownload()) {
	   				DebugUtils.Log.w("GCMBaseIntentService", "Auto-download canceled due to low space.");
	   			
		   			// raise notification (issue is not downloaded)
	    			BloombergNotificationManager.getInstance(context).postNewIssueAvailableNotification(issueId, issueTitle, issuePubDateString, false);
	   			} else {
	   				// start the download
	   				DebugUtils.Log.i("GCMBaseIntentService", "Auto-download enabled. Requesting issue download!");
	   				// DownloadSource.AUTOMATIC tags this download as coming from the automatic
	   				// path.
	   				downloadManager.downloadIssue(issueId, null, DownloadSource.AUTOMATIC, true, issueTitle, issuePubDateString);
	   			}
	   		} else {
	   			// raise notification (issue is not downloaded)
	   			BloombergNotificationManager.getInstance(context).postNewIssueAvailableNotification(issueId, issueTitle, issuePubDateString, false);
    		}
        	
			// Runs after every new-issue path that reaches here, whether a download or a
			// notification was started.
			WidgetProvider.updateWidget();
        } else if (contentType.equals(CONTENT_TYPE_PODCAST_LIST)) {
        	// For podcast alerts, the issueid extra is the value passed to the podcast list
        	// download.
        	downloadManager.downloadPodcastList(issueId, true);
        } else {
        	DebugUtils.Log.e("GCMBaseIntentService", "Unknown content type found! Ignoring intent.");
        }
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		DebugUtils.Log.i("GCMBaseIntentService", "Device unregistered");
		// If the server never recorded the registration, there is nothing to remove there.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, regId);
		} else {
			// This callback results from the call to unregister made on
			// ServerUtilities when the registration to the server failed.
			DebugUtils.Log.i("GCMBaseIntentService", "Ignoring unregister callback");
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		DebugUtils.Log.i("GCMBaseIntentService", "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		DebugUtils.Log.i("GCMBaseIntentService", "Received recoverable error: " + errorId);
		// Logs the error, then keeps the superclass decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Helper method for retrieving a date object from a string in the issue date format.
	 * 
	 * @param date - the string to parse.
	 * @return - the date object if successful. Null if fail.
	 */
	public Date getDate(String date) {
		Date dateResult = null;
		// Null or empty input skips parsing and returns null.
		if (!TextUtils.isEmpty(date)) {
			Resources res = BusinessweekApplication.getInstance().getResources();
        	// The pattern comes from a string resource and is parsed with Locale.US, so month and
        	// day names parse the same under any device locale. A new formatter is built on each
        	// call, so no SimpleDateFormat instance is shared between threads.
        	SimpleDateFormat format = new SimpleDateFormat(res.getString(R.string.issue_simple_date_format), Locale.US);
        	try {
				dateResult = format.parse(date);
			} catch (Exception e) {
				// if we got an invalid date string we can just ignore the aux date and leave it null
				e.printStackTrace();
			}
		}
		return dateResult;
	}
}
