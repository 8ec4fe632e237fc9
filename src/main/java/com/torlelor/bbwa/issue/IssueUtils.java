/*
 * Static helpers for the issue screens, none of which keep state: one decides whether an issue
 * counts as a new download to offer, one picks the final issue from nested lists, one counts
 * unread issues, and one resolves the downloads icon. The subscription and download checks read
 * ConfigManager and CacheManager. The icon helper builds drawable names from its arguments and
 * looks them up by name in the application's resources.
 */
package com.torlelor.bbwa.issue;

import android.app.Application;
import android.content.Context;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.subscription.SubscriptionHelper;

import java.util.ArrayList;

public class IssueUtils {

	private IssueUtils(){
		// prevent instantiation
	}

	/**
	 * Returns true only for a non-null issue when the subscription is valid, the issue is included
	 * in it, the issue is not archived, and its status is AVAILABLE, IN_PROGRESS, QUEUED or
	 * FAILED; any other status gives false.
	 */
	public static boolean shouldDisplayNewIssue(Context context, Issue issue) {
		boolean shouldDisplayNewIssue = false;

		if (issue != null) {
			boolean isSubscriptionOn = SubscriptionHelper
					.isSubscriptionValid(ConfigManager.getInstance(context));
			boolean isIssueIncludedInSubscription = SubscriptionHelper
					.isIssueIncludedInSubscription(ConfigManager
							.getInstance(context), issue);

			if (isSubscriptionOn && isIssueIncludedInSubscription) {
				final DownloadStatus issueStatus = CacheManager.getInstance(
						context)
						.getIssueStatus(issue.id);

				if (!CacheManager.getInstance(context).isIssueArchived(
						issue.id)
						&& (issueStatus == DownloadStatus.AVAILABLE
								|| issueStatus == DownloadStatus.IN_PROGRESS
								|| issueStatus == DownloadStatus.QUEUED || issueStatus == DownloadStatus.FAILED)) {
					shouldDisplayNewIssue = true;
				}
			}
		}

		return shouldDisplayNewIssue;
	}

	/**
	 * Takes the last element of the last inner list. A null or empty outer list, or an empty last
	 * inner list, gives null even if earlier lists hold issues.
	 */
	public static Issue getLastIssue(ArrayList<ArrayList<Issue>> issueList) {
		Issue lastIssue = null;

		if (issueList != null && issueList.size() > 0) {
			ArrayList<Issue> lastIssueList = issueList.get(issueList.size() - 1);

			if (lastIssueList != null && lastIssueList.size() > 0) {
				lastIssue = lastIssueList.get(lastIssueList.size() - 1);
			}
		}

		return lastIssue;
	}

	/**
	 * Returns count of unread issues in provided issues.
	 */
	public static int getUnreadIssueCount(final ArrayList<Issue> issues) {
		int count = 0;

		if (issues != null) {
			for (Issue issue : issues) {
				if (issue != null && issue.unread) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Returns drawable resource id for ic_download icon based on isSelected,
	 * newDownloadAvailable and unreadIssueCount value.
	 */
	public static int getMyDownloadsDrawableResource(boolean isSelected,
			boolean newDownloadAvailable, int unreadIssueCount) {
		final Application application = BusinessweekApplication.getInstance();
		int drawableResource = 0;

		// A pending new download outranks the unread count. For example, selected with 2 unread
		// and no new download resolves "ic_download_orange_available_2", while 5 unread resolves
		// "ic_download_orange_available_3plus".
		String iconColor = isSelected ? "orange" : "white";
		if (newDownloadAvailable) {
			// getIdentifier returns 0 when no drawable has that name, so callers can receive 0.
			drawableResource = application.getResources().getIdentifier(
					"ic_download_" + iconColor + "_available", "drawable",
					application.getPackageName());
		} else if (unreadIssueCount > 0) {
			String iconCount = "";
			if (unreadIssueCount > 3) {
				iconCount = "3plus";
			} else {
				iconCount = String.valueOf(unreadIssueCount);
			}

			drawableResource = application.getResources()
					.getIdentifier(
							"ic_download_" + iconColor + "_available_"
									+ iconCount, "drawable",
							application.getPackageName());
		} else {
			drawableResource = application.getResources().getIdentifier(
					"ic_download_" + iconColor, "drawable",
					application.getPackageName());
		}

		return drawableResource;
	}
}
