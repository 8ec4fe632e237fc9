/*
 * Builds and posts the app's three kinds of status-bar notifications (new issue, new podcast list,
 * ongoing audio playback) through one shared instance that holds the application context. Each
 * post method works out the display text, using cached issue data or a generic string when needed.
 * It then picks a target activity for tablet or phone, wraps it through
 * SplashScreenActivity.createIntent and an immutable PendingIntent, and posts under a fixed
 * notification id. Posting again with the same id replaces the earlier notification. The audio
 * notification stays on screen until removeAudioPlaybackNotification cancels it.
 */
package com.torlelor.bbwa.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.SplashScreenActivity;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsActivity;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueTabletActivity;

public class BloombergNotificationManager 
{
  /**
   * Shared instance, created on the first getInstance call and kept in this static field for the
   * life of the process.
   */
  private static BloombergNotificationManager bloombergNotificationManager;
  /**
   * Application context rather than the caller's, so the long-lived instance does not hold on to
   * an activity.
   */
  private Context                         appContext;

  /**
   * One fixed id per notification kind: a repeat post with the same id replaces the shown
   * notification instead of adding another, and cancel relies on the same id.
   */
  private final static int                NOTIFICATION_AUDIO_ID = 1337;
  private final static int                NOTIFICATION_NEW_ISSUE_ID = 1338;
  private final static int                NOTIFICATION_NEW_PODCAST_LIST_ID = 1339;
  
  public static BloombergNotificationManager getInstance(Context context) 
  {
    if (bloombergNotificationManager == null) 
    {
      // Only the first caller's context is used; context arguments on later calls are ignored.
      bloombergNotificationManager = new BloombergNotificationManager(context.getApplicationContext());
    }

    return bloombergNotificationManager;
  }

  private BloombergNotificationManager(Context context) 
  {
    appContext = context;
  }
  
  /**
   * Posts a dismissible new-issue notification. A tap opens the issue (tablet or phone layout)
   * when loadIssueOnClick is true and issueId is non-empty, otherwise the cover flow.
   */
  public void postNewIssueAvailableNotification(String issueId, String issueName, String publishDate, boolean loadIssueOnClick) 
  {
    String title = appContext.getString(R.string.app_name);
    String subTitle;
    // When either value is empty both are replaced from the cached issue, e.g. a given name with
    // an empty date still takes the cached title and date; with no cached issue they stay as
    // passed.
    if(TextUtils.isEmpty(issueName) || TextUtils.isEmpty(publishDate))
    {
      Issue issue = CacheManager.getInstance(appContext).getIssue(issueId);
      if(issue != null)
      {
        issueName = issue.title;
        publishDate = issue.date;
      }
    }
    if(!TextUtils.isEmpty(issueName) && !TextUtils.isEmpty(publishDate))
    {
      // The format string receives publishDate first, then issueName.
      subTitle = String.format(appContext.getString(R.string.notification_issue_available), publishDate, issueName);
    }
    else
    {
      // Used when name or date is still empty after the cache lookup.
      subTitle = appContext.getString(R.string.notification_issue_available_missing_data);
    }
    
    
    Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(),R.drawable.ic_notification);
    
    Intent targetActivityIntent;
    if(loadIssueOnClick && !TextUtils.isEmpty(issueId))
    {
      if(BusinessweekApplication.isTablet())
      {
        targetActivityIntent = SplashScreenActivity.createIntent(appContext, IssueTabletActivity.class, issueId);
      }
      else
      {
        targetActivityIntent = SplashScreenActivity.createIntent(appContext, IssuePhoneActivity.class, issueId);
      }
    }
    else
    {
      targetActivityIntent = SplashScreenActivity.createIntent(appContext, CoverFlowActivity.class);
    }

    // Request code 1, distinct from the 2 and 3 used below, keeps the three pending intents apart;
    // FLAG_CANCEL_CURRENT drops any earlier one with this code so the newest target and extras
    // apply.
    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 1, 
        targetActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // The expanded view shows the full subtitle, which the single content-text line may cut off.
    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
    bigText.bigText(subTitle);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext);

    notificationBuilder
      .setOngoing(false)
      .setAutoCancel(true)
      .setContentTitle(title)
      .setContentText(subTitle)
      .setTicker(subTitle)
      .setContentIntent(pendingIntent)
      .setLargeIcon(icon)
      .setSmallIcon(R.drawable.ic_notification)
      .setStyle(bigText);

    NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.notify(NOTIFICATION_NEW_ISSUE_ID, notificationBuilder.build());
  }
  
  /**
   * Posts a dismissible notification for a new podcast list; a tap opens the given issue at its
   * "Highlights" section on tablet or phone.
   */
  public void postNewPodcastListAvailableNotification(String issueId)
  {
    String title = appContext.getString(R.string.app_name);
    String subTitle;
    // Subtitle names the cached issue's title, or falls back to a generic string when the issue is
    // not in the cache.
    Issue issue = CacheManager.getInstance(appContext).getIssue(issueId);
    if(issue != null)
    {
      subTitle = String.format(appContext.getString(R.string.notification_podcast_list_available), issue.title);
    }
    else
    {
      subTitle = appContext.getString(R.string.notification_podcast_list_available_no_title);
    }
    
    
    Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_notification);
    
    Intent targetActivityIntent;
    if(BusinessweekApplication.isTablet())
    {
      targetActivityIntent = SplashScreenActivity.createIntent(appContext, IssueTabletActivity.class, issueId, null, 
                                                               "Highlights", true, false);
    }
    else
    {
      targetActivityIntent = SplashScreenActivity.createIntent(appContext, IssuePhoneActivity.class, issueId, null, 
                                                               "Highlights", true, false);
    }

    // Request code 2 keeps this pending intent separate from the issue and audio ones.
    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 2, 
        targetActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
    bigText.bigText(subTitle);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext);

    notificationBuilder
      .setOngoing(false)
      .setAutoCancel(true)
      .setContentTitle(title)
      .setContentText(subTitle)
      .setTicker(subTitle)
      .setContentIntent(pendingIntent)
      .setLargeIcon(icon)
      .setSmallIcon(R.drawable.ic_notification)
      .setStyle(bigText);

    NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.notify(NOTIFICATION_NEW_PODCAST_LIST_ID, notificationBuilder.build());
  }
  
  /**
   * Posts the now-playing notification with the headline as body text and in the "now playing"
   * ticker.
   */
  public void postAudioPlaybackNotification(String headline, String storyId, String issueId, String sectionName, boolean isClippedAudio) 
  {
    String title = appContext.getString(R.string.app_name);
    
    Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_notification);
    
    Intent targetActivityIntent;
    // Clipped audio opens the clippings screen, other audio the issue screen for the device type;
    // when sectionName is empty storyId is passed instead with no section.
    if(isClippedAudio)
    {
      if(!TextUtils.isEmpty(sectionName))
      {
        targetActivityIntent = SplashScreenActivity.createIntent(appContext, ClippingsActivity.class, issueId, null, sectionName, true, true);
      }
      else
      {
        targetActivityIntent = SplashScreenActivity.createIntent(appContext, ClippingsActivity.class, issueId, storyId, null, true, true);
      }
    }
    else
    {
      // On tablets a non-empty sectionName is passed on and storyId dropped.
      if(BusinessweekApplication.isTablet())
      {
        if(!TextUtils.isEmpty(sectionName))
        {
          targetActivityIntent = SplashScreenActivity.createIntent(appContext, IssueTabletActivity.class, issueId, null, 
                                                                   sectionName, true, true); 
        }
        else
        {
          targetActivityIntent = SplashScreenActivity.createIntent(appContext, IssueTabletActivity.class, issueId, storyId, 
                                                                   null, true, true);
        }
      }
      else
      {
        // On phones a non-empty sectionName leads to an intent with neither story nor section set.
        if(!TextUtils.isEmpty(sectionName))
        {
          targetActivityIntent = SplashScreenActivity.createIntent(appContext, IssuePhoneActivity.class, issueId, null, 
                                                                   null, true, true);
        }
        else
        {
          targetActivityIntent = SplashScreenActivity.createIntent(appContext, IssuePhoneActivity.class, issueId, storyId, 
                                                                   null, true, true);
        }
      }
    }
    
    // Request code 3 with FLAG_CANCEL_CURRENT, so reposting for a new story replaces the tap
    // target of the previous one.
    PendingIntent issueActivityPendingIntent = PendingIntent.getActivity(appContext, 3, 
        targetActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      
    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
    bigText.bigText(headline);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext);

    // Ongoing with no auto-cancel: the user cannot swipe it away and tapping it leaves it in
    // place.
    notificationBuilder
      .setOngoing(true)
      .setAutoCancel(false)
      .setContentTitle(title)
      .setContentText(headline)
      .setTicker(String.format(appContext.getString(R.string.notification_audio_manager_now_playing),headline))
      .setContentIntent(issueActivityPendingIntent)
      .setLargeIcon(icon)
      .setSmallIcon(R.drawable.ic_notification)
      .setStyle(bigText);


    NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.notify(NOTIFICATION_AUDIO_ID, notificationBuilder.build());
  }

  /**
   * Cancelling NOTIFICATION_AUDIO_ID when nothing is shown has no effect.
   */
  public void removeAudioPlaybackNotification() 
  {
    NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(NOTIFICATION_AUDIO_ID);
  }
}
