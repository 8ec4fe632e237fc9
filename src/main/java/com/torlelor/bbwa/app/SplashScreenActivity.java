/*
 * Shows a splash screen with a fading logo and an ad while a background task starts the config
 * request and subscription check and initializes the reader, cache, notes and downloads, then
 * moves on to a deep-linked screen or the cover flow. Other code builds a launch intent with
 * createIntent, and onCreate turns its extras into the target intent held in deepLinkIntent. The
 * task sleeps MIN_WAIT and, unless the broadcast receiver reports both config and subscription
 * ready, sleeps on until MAX_WAIT, then posts endActivity to the UI thread. endActivity may first
 * show a language or data usage disclaimer, whose callbacks either call endActivity again or
 * finish. activityVisible, set in onResume and onPause, stops endActivity from acting while the
 * screen is in the background.
 */
package com.torlelor.bbwa.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.animation.AlphaAnimation;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.AdManager;
import com.torlelor.bbwa.ads.AdParams;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsActivity;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.torlelor.bbwa.dataobjects.SubscriptionValidationResult;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.subscription.RequestGooglePlayRestoreAsyncTask;
import com.torlelor.bbwa.subscription.VerifySamsungSubscriptionAsyncTask;
import com.torlelor.bbwa.subscription.inappbilling.IInAppBillingHost;
import com.torlelor.bbwa.subscription.inappbilling.InAppBillingManager;
import com.crittercism.app.Crittercism;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Date;

public class SplashScreenActivity extends Activity implements DialogFragmentDismissListener, ConfirmDialogFragment.ConfirmDialogListener, IInAppBillingHost {
	/**
	 * Minimum splash time of 4000 ms, counted from the start of the background task.
	 */
	static final int MIN_WAIT = 1000 * 4;
    /**
     * Upper bound of 6000 ms on the splash time, counted from the same start, used when config or
     * subscription is not ready after MIN_WAIT.
     */
    private static final int MAX_WAIT = 1000 * 6;
    public static final int REQUEST_CODE_NEW_ISSUE = 1;
    public static final int REQUEST_CODE_NEW_PODCAST_LIST = 2;
    public static final int REQUEST_CODE_AUDIO_PLAYBACK = 3;

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    private PublisherAdView dfpAdView;
    /**
     * True between onResume and onPause; while false, endActivity does nothing, so a task that
     * finishes in the background leaves the splash up until onResume runs again.
     */
    private boolean activityVisible;
    /**
     * Non-null while the background task runs, so that a repeated onResume does not start a second
     * task; onPostExecute sets it back to null.
     */
    private SplashScreenTask splashScreenTask;
    private LanguageDisclaimerDialogFragment languageDisclaimerDialog;
    private ConfirmDialogFragment dataUsageDisclaimerDialog;
    /**
     * Built once in onCreate from createIntent extras; null means endActivity opens the cover
     * flow, and only when this activity is the task root.
     */
    private Intent deepLinkIntent = null;
    private Handler uiThreadHandler;
    private AdViewFlipper adFlipper;
    /**
     * Assigned on the background thread only when a Play subscription must be verified; handed out
     * through getInAppBillingManager.
     */
    private InAppBillingManager inAppBillingMgr = null;

    /**
     * Shared by the background task, which reads isReady and calls verificationSkipped, and by the
     * local broadcasts registered in onResume.
     */
    private SplashBroadcastReceiver receiver = new SplashBroadcastReceiver();

    /**
     * Chooses what the ad flipper shows: the DFP view once it loads, or a house ad after the DFP
     * view is torn down on failure.
     */
    private AdListener dfpAdListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (dfpAdView != null) {
                dfpAdView.setAdListener(null);
                dfpAdView.destroy();
                // Setting the field to null makes onResume, onPause and onDestroy skip the
                // destroyed view.
                dfpAdView = null;
            }
            AdManager.displayHouseAd(adFlipper);
        }

        @Override
        public void onAdLoaded() {
            AdManager.displayDfpAd(adFlipper, dfpAdView);
        }
    };

    /**
     * Extra keys used only between createIntent, which writes them, and createDeepLinkIntent,
     * which reads them back.
     */
    private static final String INTENT_TAG_CLASS = "intent_tag_class";
    private static final String INTENT_TAG_ISSUE_ID = "intent_tag_issue_id";
    private static final String INTENT_TAG_ISSUE_DATE = "intent_tag_issue_date";
    private static final String INTENT_TAG_STORY_ID = "intent_tag_story_id";
    private static final String INTENT_TAG_SECTION_NAME = "intent_tag_section_name";
    private static final String INTENT_TAG_SHOW_AUDIO_PANEL = "intent_tag_show_audio_panel";
    private static final String INTENT_TAG_FROM_AUDIO = "intent_tag_from_audio";
    private static final String INTENT_TAG_FROM_WIDGET = "intent_tag_from_widget";
    private static final String INTENT_TAG_PRINT_HEADLINE = "intent_tag_print_headline";
    private static final String INTENT_TAG_FROM_NEW_ISSUE_NOTIFICATION = "intent_tag_from_new_issue_notification";

    public static Intent createIntent(Context context, Class<?> targetClass) {
        return createIntent(context, targetClass, null, null, null, null, null, null, null, null, false);
    }

    /**
     * The only public overload that sets the new-issue-notification flag to true.
     */
    public static Intent createIntent(Context context, Class<?> targetClass, String issueId) {
        return createIntent(context, targetClass, issueId, null, null, null, null, null, null, null, true);
    }

    public static Intent createIntent(Context context, Class<?> targetClass, String issueId, String storyId, String sectionName, Boolean showAudio, Boolean fromAudio) {
        return createIntent(context, targetClass, issueId, null, storyId, sectionName, null, showAudio, fromAudio, null, false);
    }

    public static Intent createIntent(Context context, Class<?> targetClass, String issueId, String issueDate, String storyId, String sectionName, String printHeadline, Boolean
            showAudio, Boolean fromAudio, Boolean fromWidget) {
        return createIntent(context, targetClass, issueId, issueDate, storyId, sectionName, printHeadline, showAudio, fromAudio, fromWidget, false);
    }

    /**
     * Records the target class by simple name, and createDeepLinkIntent later compares that name
     * against four known classes. A null argument adds no extra, so the reader gets null or false
     * for it. Example: createIntent(ctx, IssuePhoneActivity.class, "123") carries the class name
     * "IssuePhoneActivity", issue id "123" and the new-issue flag true. targetClass must not be
     * null.
     */
    private static Intent createIntent(Context context, Class<?> targetClass, String issueId, String issueDate, String storyId, String sectionName, String printHeadline, Boolean
            showAudio, Boolean fromAudio, Boolean fromWidget, Boolean fromNewIssueNotification) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra(INTENT_TAG_CLASS, targetClass.getSimpleName());
        if (issueId != null) {
            intent.putExtra(INTENT_TAG_ISSUE_ID, issueId);
        }

        if (issueDate != null) {
            intent.putExtra(INTENT_TAG_ISSUE_DATE, issueDate);
        }
        if (storyId != null) {
            intent.putExtra(INTENT_TAG_STORY_ID, storyId);
        }
        if (sectionName != null) {
            intent.putExtra(INTENT_TAG_SECTION_NAME, sectionName);
        }

        if (printHeadline != null) {
            intent.putExtra(INTENT_TAG_PRINT_HEADLINE, printHeadline);
        }

        if (showAudio != null) {
            intent.putExtra(INTENT_TAG_SHOW_AUDIO_PANEL, showAudio);
        }

        if (fromAudio != null) {
            intent.putExtra(INTENT_TAG_FROM_AUDIO, fromAudio);
        }

        if (fromWidget != null) {
            intent.putExtra(INTENT_TAG_FROM_WIDGET, fromWidget);
        }

        if (fromNewIssueNotification != null) {
            intent.putExtra(INTENT_TAG_FROM_NEW_ISSUE_NOTIFICATION, fromNewIssueNotification);
        }
        // NEW_TASK lets a caller that is not an activity start this screen; CLEAR_TOP clears
        // activities that sit above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusinessweekApplication.initCrittercism();
        Crittercism.leaveBreadcrumb(TAG + ".onCreate()");
        setContentView(R.layout.splash_screen_layout);

        // The logo fades in over 750 ms.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(1000 - 250);
        findViewById(R.id.splash_screen_logo).setAnimation(anim);

        AdManager.loadCachedConfig(this);

        adFlipper = (AdViewFlipper) findViewById(R.id.splash_ad_view);
        setInlineAd();
        // Phones are locked to portrait; tablets keep any orientation.
        if (!BusinessweekApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Created on the UI thread, so it posts to the main looper even when ReaderManager
        // receives it on the background thread.
        uiThreadHandler = new Handler();
        // Cache the intent that initiated the activity
        Intent callingIntent = getIntent();
        // Only intents with no action and a target-class extra, as built by createIntent, count as
        // deep links. setIntent(null) drops the stored intent once its extras have been turned
        // into deepLinkIntent.
        if (callingIntent != null && callingIntent.getAction() == null && callingIntent.hasExtra(INTENT_TAG_CLASS)) {
            deepLinkIntent = createDeepLinkIntent(callingIntent);
            setIntent(null);
        }
        ConfigManager.getInstance(this).getAppFirstLaunchTime();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != dfpAdView) {
            dfpAdView.resume();
        }

        activityVisible = true;

        // The receiver is registered only while the activity is visible, so broadcasts sent while
        // it is paused do not change the ready flags.
        IntentFilter filter = new IntentFilter(getString(R.string.ACTION_CONFIG_REQUEST_COMPLETE));
        filter.addAction(getString(R.string.ACTION_SUBSCRIPTION_VERIFICATION_COMPLETE));
        filter.addAction(getString(R.string.ACTION_INAPP_BILLING_READY));
        filter.addAction(getString(R.string.ACTION_INAPP_BILLING_FAILED));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // If an earlier run already initialized the cache and reader, the splash ends at once with
        // no waiting. Otherwise a task starts unless one is already running. THREAD_POOL_EXECUTOR
        // keeps it from queuing behind other AsyncTasks on the serial executor.
        if (CacheManager.getInstance(this).isInitialized() && ReaderManager.getInstance(this).isInitialized()) {
            endActivity();
        } else if (null == splashScreenTask) {
            splashScreenTask = new SplashScreenTask();
            splashScreenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != dfpAdView) {
            dfpAdView.pause();
        }

        activityVisible = false;

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before destroy so no ad callback reaches the activity after
        // this point.
        if (null != dfpAdView) {
            dfpAdView.setAdListener(null);
            dfpAdView.destroy();
        }
        super.onDestroy();
    }

	@Override
	public InAppBillingManager getInAppBillingManager() {
		return inAppBillingMgr;
	}

    /**
     * Does all startup work off the UI thread and decides when the splash may end; it never
     * finishes the activity itself.
     */
    private class SplashScreenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            long startTime = new Date().getTime();
            Context context = SplashScreenActivity.this;
            AdManager.requestConfig(context);
            // The Samsung check going ahead leaves the subscription flag to the
            // verification-complete broadcast. Otherwise a billing manager is created, and the
            // receiver waits for its ready or failed broadcast. If no Play check is needed, the
            // flag is set at once.
            if (!VerifySamsungSubscriptionAsyncTask.start(context)) {
                if (RequestGooglePlayRestoreAsyncTask.shouldVerifyPlaySubscription(context) == true) {
                	inAppBillingMgr = new InAppBillingManager();
                } else {
                	receiver.verificationSkipped();
                }
            }

            // onResume's fast path checks that the reader and cache are initialized, so these
            // calls must run before the task ends.
            ReaderManager.getInstance(context).initialize(uiThreadHandler);
            CacheManager.getInstance(context).initialize();
            NoteUtils.initialize(context);
            DownloadManager.getInstance(context).repairIssues();
            DownloadManager.getInstance(context).updateMissingOrInvalidPodcastLists();

            // Keep the splash screen for at least MIN_WAIT, and up to MAX_WAIT while the config and subscription checks finish.
            try {
                Thread.sleep(MIN_WAIT);
                long now = new Date().getTime();

                // startTime is taken before initialization, so the elapsed time includes it.
                // Example: initialization takes 1500 ms, so after the sleep 5500 ms have passed;
                // if not ready, the task sleeps 500 ms more, 6000 ms in all. If initialization
                // takes over 2000 ms, the sleep argument is negative, Thread.sleep throws
                // IllegalArgumentException, and the catch ends the splash at once.
                if (receiver.isReady() && (now - startTime > MIN_WAIT)) {
                    DebugUtils.Log.i(TAG, "Minimum wait.");
                    // endActivity is handed to the UI thread here, as it shows dialogs and starts
                    // activities; it does nothing unless the activity is visible, and onResume
                    // calls it again once initialization has finished.
                    runOnUiThread(SplashScreenActivity.this::endActivity);
                } else {
                    DebugUtils.Log.i(TAG, "Maximum wait.");
                    Thread.sleep(MAX_WAIT - (now - startTime));
                    runOnUiThread(SplashScreenActivity.this::endActivity);
                }
            } catch (Exception e) {
                runOnUiThread(SplashScreenActivity.this::endActivity);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void void_) {
            // Runs on the UI thread; clearing the field lets a later onResume start a fresh task
            // if initialization is still incomplete.
            splashScreenTask = null;
        }
    }

    /**
     * Maps the target-class name to a real intent. The issue screens are opened only for a
     * downloaded issue and otherwise fall back to the cover flow; an unknown name returns null,
     * which endActivity treats as no deep link. className cannot be null because onCreate checks
     * that the extra exists.
     */
    private Intent createDeepLinkIntent(Intent callingIntent) {
        Intent intent = null;
        String className = callingIntent.getStringExtra(INTENT_TAG_CLASS);
        String issueId = callingIntent.getStringExtra(INTENT_TAG_ISSUE_ID);
        String storyId = callingIntent.getStringExtra(INTENT_TAG_STORY_ID);
        String sectionName = callingIntent.getStringExtra(INTENT_TAG_SECTION_NAME);
        boolean showAudio = callingIntent.getBooleanExtra(INTENT_TAG_SHOW_AUDIO_PANEL, false);
        boolean fromAudio = callingIntent.getBooleanExtra(INTENT_TAG_FROM_AUDIO, false);
        boolean fromNewIssueNotification = callingIntent.getBooleanExtra(INTENT_TAG_FROM_NEW_ISSUE_NOTIFICATION, false);
        DownloadStatus status = CacheManager.getInstance(this).getIssueStatus(issueId);

        if (className.equals(CoverFlowActivity.class.getSimpleName())) {
            intent = CoverFlowActivity.createIntent(this);
        } else if (className.equals(IssueTabletActivity.class.getSimpleName())) {
            if (status == DownloadStatus.DOWNLOADED) {
                // A section name opens the tablet issue by section, flagged true; without one it
                // opens by story id, flagged false.
                if (sectionName != null) {
                    intent = IssueTabletActivity.createIntent(this, issueId, sectionName, true, showAudio, fromAudio);
                } else {
                    intent = IssueTabletActivity.createIntent(this, issueId, storyId, false, showAudio, fromAudio);
                }
            } else {
                intent = CoverFlowActivity.createIntent(this);
            }
        } else if (className.equals(IssuePhoneActivity.class.getSimpleName())) {
            if (status == DownloadStatus.DOWNLOADED) {
                intent = IssuePhoneActivity.createIntent(this, issueId, storyId, showAudio, fromAudio, null);
            } else {
                intent = CoverFlowActivity.createIntent(this);
            }
        } else if (className.equals(ClippingsActivity.class.getSimpleName())) {
            intent = ClippingsActivity.createIntent(this, storyId, issueId, sectionName, showAudio, null);
        }

        // Widget and notification extras are copied only when a target was found, and under keys
        // from string resources rather than the INTENT_TAG_ constants.
        if (null != intent) {
            boolean fromWidget = callingIntent.getBooleanExtra(INTENT_TAG_FROM_WIDGET, false);

            if (fromWidget) {
                intent.putExtra(getString(R.string.tag_from_widget), true);
                String issueDate = callingIntent.getStringExtra(INTENT_TAG_ISSUE_DATE);
                String printHeadline = callingIntent.getStringExtra(INTENT_TAG_PRINT_HEADLINE);

                if (null != issueDate) {
                    intent.putExtra(getString(R.string.tag_issue_date), issueDate);
                }

                if (null != printHeadline) {
                    intent.putExtra(getString(R.string.tag_article_headline), printHeadline);
                }
            }

            if (fromNewIssueNotification) {
                intent.putExtra(getString(R.string.tag_from_new_issue_notification), true);
            }
        }

        return intent;
    }

    /**
     * Checks run in order: the Portuguese language disclaimer, then the data usage disclaimer on
     * devices that are not Wi-Fi only, then leaving. A dialog is shown only while its field is
     * null, so repeated calls from the task and onResume do not stack dialogs. With no deep link
     * and other activities below this one, the screen just finishes and returns to them instead of
     * opening another cover flow.
     */
    private void endActivity() {
        if (activityVisible) {
            String language = BusinessweekApplication.getDefaultLanguage();
            boolean languageDisclaimerAccepted = ConfigManager.getInstance(this).getLanguageDisclaimerAccepted();
            boolean dataUsageDisclaimerAccepted = ConfigManager.getInstance(this).getDataUsageDisclaimerAccepted();

            if (!TextUtils.isEmpty(language) && language.equals("pt") && !languageDisclaimerAccepted) {
                if (null == languageDisclaimerDialog) {
                    languageDisclaimerDialog = LanguageDisclaimerDialogFragment.newInstance();
                    languageDisclaimerDialog.show(getFragmentManager(), LanguageDisclaimerDialogFragment.class.getSimpleName());
                }
            } else if ((!BusinessweekApplication.isWiFiOnlyDevice()) && !dataUsageDisclaimerAccepted) {
                if (null == dataUsageDisclaimerDialog) {
                    dataUsageDisclaimerDialog = ConfirmDialogFragment.newInstance(R.string.data_usage_disclaimer_title, R.string.data_usage_disclaimer_body, R.string
                            .data_usage_disclaimer_accept, R.string.data_usage_disclaimer_exit);
                    dataUsageDisclaimerDialog.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
                }
            } else {
                if (null != deepLinkIntent) {
                    startActivity(deepLinkIntent);
                } else if (isTaskRoot()) {
                    Intent coverFlowActivity = CoverFlowActivity.createIntent(this);
                    startActivity(coverFlowActivity);
                }
                finish();
            }
        }
    }

    /**
     * Keeps two flags, config and subscription, and isReady needs both. The subscription flag is
     * set by the verification-complete broadcast, a billing failure, verificationSkipped or a Play
     * restore result. A billing-ready broadcast instead starts the Play restore task, with this
     * receiver as its observer.
     */
    private class SplashBroadcastReceiver extends BroadcastReceiver implements RequestGooglePlayRestoreAsyncTask.PlayRestoreObserver {

        private static final int ASYNC_CONFIG = 0;
        private static final int ASYNC_SUBSCRIPTION = 1;

        private boolean[] ready = new boolean[] { false, false };

        @Override
        public void onReceive(Context context, Intent intent) {
                // Request config complete.
            if (intent.getAction().equals(context.getString(R.string.ACTION_CONFIG_REQUEST_COMPLETE))) {
                DebugUtils.Log.i(TAG, "Request config complete.");
                ready[ASYNC_CONFIG] = true;

                // Subscription verification complete.
            } else if (intent.getAction().equals(context.getString(R.string.ACTION_SUBSCRIPTION_VERIFICATION_COMPLETE))) {
                DebugUtils.Log.i(TAG, "Subscription verification complete.");
                ready[ASYNC_SUBSCRIPTION] = true;

            } else if (intent.getAction().equals(context.getString(R.string.ACTION_INAPP_BILLING_READY))) {
                DebugUtils.Log.i(TAG, "Subscription verification progress: iap ready.");
                new RequestGooglePlayRestoreAsyncTask(SplashScreenActivity.this, this, SplashScreenActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (intent.getAction().equals(context.getString(R.string.ACTION_INAPP_BILLING_FAILED))) {
            	DebugUtils.Log.i(TAG, "Play Subscription verification failed.");
            	ready[ASYNC_SUBSCRIPTION] = true;
            }
        }

        public boolean isReady() {
            return (ready[ASYNC_CONFIG] && ready[ASYNC_SUBSCRIPTION]);
        }

        public void verificationSkipped() {
            DebugUtils.Log.i(TAG, "Subscription verification skipped.");
            ready[ASYNC_SUBSCRIPTION] = true;
        }

        @Override
        public void onPlayRestoreResult(SubscriptionValidationResult result) {
            DebugUtils.Log.i(TAG, "Play Subscription verification complete.");
            ready[ASYNC_SUBSCRIPTION] = true;
        }
    }

    /**
     * Builds a DFP view only when the splash ad parameters exist with an ad unit id and the
     * flipper was found; otherwise dfpAdView stays null and the lifecycle methods skip it. The ad
     * size comes from the medium width and height integer resources.
     */
    public void setInlineAd() {
        AdParams dfpAdParams = AdManager.getDfpAdParams(getString(R.string.ad_splashscreen), getString(R.string.ad_splashscreen));

        if (null != dfpAdParams && dfpAdParams.hasAdUnitId() && null != adFlipper) {
            dfpAdView = AdManager.createDfpAdView(this);

            adFlipper.setAdDetails(getString(R.string.ad_splashscreen), null);
            Resources res = adFlipper.getResources();
            int width = res.getInteger(R.integer.std_ad_width_medium_int);
            int height = res.getInteger(R.integer.std_ad_height_medium_int);
            AdManager.populateDfpAdView(this, dfpAdView, dfpAdParams, width, height, dfpAdListener);
        }
    }

    @Override
    public void onDialogDismissed() {
        languageDisclaimerDialog = null;
        if (ConfigManager.getInstance(this).getLanguageDisclaimerAccepted()) {
            endActivity();
        } else {
            finish();
        }
    }

    @Override
    public void onConfirmDialog(ConfirmDialogFragment dialogFragment, ActionMode action) {
        // The accepted flag keeps endActivity from taking the disclaimer branch again, so the
        // dialog field does not need clearing here.
        ConfigManager.getInstance(this).setDataUsageDisclaimerAccepted(true);
        endActivity();
    }

    @Override
    public void onCancelDialog(ConfirmDialogFragment dialogFragment, ActionMode action) {
        // Declining the data usage disclaimer closes the splash without opening any other screen.
        dataUsageDisclaimerDialog = null;
        finish();
    }

    @Override
    public void onDismissDialog(ConfirmDialogFragment dialogFragment, ActionMode action) {
        dataUsageDisclaimerDialog = null;
        finish();
    }
}
