/*
 * Runs the issue library screen. On first creation it picks cover pager or cover list, starts an
 * issue list download and may open My Downloads in out-of-space mode; on re-creation it restores
 * position, view mode and the downloading flag and only refreshes the restored fragment. While
 * resumed it listens for issue list, subscription and billing failure broadcasts, and a finished
 * download rebuilds the library view from the cache. Panels are shown and hidden through
 * PanelManager, and the in-app billing manager lives from onCreate to onDestroy, receiving
 * activity results first. When the cache is not ready onCreate hands off to the splash screen,
 * leaving panelManager null, and the later lifecycle methods check for that.
 */
package com.torlelor.bbwa.coverflow;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.DialogFragmentDismissListener;
import com.torlelor.bbwa.app.OverflowMenuFragment;
import com.torlelor.bbwa.app.SplashScreenActivity;
import com.torlelor.bbwa.audio.AudioListFragment;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsListFragment;
import com.torlelor.bbwa.config.BloombergPreferenceFragment;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.issue.IssueUtils;
import com.torlelor.bbwa.panel.PanelInterface;
import com.torlelor.bbwa.panel.PanelListener;
import com.torlelor.bbwa.panel.PanelManager;
import com.torlelor.bbwa.panel.PanelManager.PANEL_CONTAINER;
import com.torlelor.bbwa.subscription.ActivationFormDialogFragment;
import com.torlelor.bbwa.subscription.SubscriptionFormDialogFragment;
import com.torlelor.bbwa.subscription.SubscriptionFreeDialogFragment;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.subscription.SubscriptionListener;
import com.torlelor.bbwa.subscription.inappbilling.IInAppBillingHost;
import com.torlelor.bbwa.subscription.inappbilling.InAppBillingManager;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

/**
 * The issue library: the cached issues as a cover pager or a cover list, refreshed from the server
 * on start. My Downloads and the overflow menu (settings, clippings, audio) open as panels over it.
 */
public class CoverFlowActivity extends BaseActivity implements CoverFlowListener, SubscriptionListener, PanelListener, PanelInterface,
        MyDownloadsFragment.MyDownloadsListener, OverflowMenuFragment.OverflowMenuListener,
        SubscriptionFreeDialogFragment.SubscriptionFreeDialogListener, DialogFragmentDismissListener, IInAppBillingHost {
    private static final String TAG = CoverFlowActivity.class.getSimpleName();
    /**
     * Boolean extra that makes the library open My Downloads in out-of-space mode, read in
     * onCreate and onNewIntent.
     */
    private static final String EXTRA_MANAGE_ISSUES = "cover_flow_manage_issues";
    private static final String STATE_POSITION = "cover_flow_position";
    private static final String STATE_SHOW_LIST = "cover_flow_show_list";
    private static final String STATE_ISSUE_LIST_DOWNLOADING = "cover_flow_issue_list_downloading";

    private PanelManager panelManager;
    private InAppBillingManager inAppBillingMgr;
    private TextView titleView;
    /**
     * True shows the cover list, false the cover pager; flipped by the toggle button and kept
     * across re-creation.
     */
    private boolean showList;
    /**
     * True from starting an issue list download until the downloaded or failed broadcast arrives;
     * My Downloads is told about it, and it is saved so a rotation mid-download keeps it.
     */
    private boolean issueListDownloading;
    /**
     * Position of the selected issue, -1 when none has been chosen, which lets the pager or list
     * open at the newest issue.
     */
    private int currentPosition = -1;

    public static Intent createIntent(Context context) {
        return createIntent(context, false);
    }

    /**
     * With manageIssues the library opens My Downloads in edit mode, to free space.
     */
    public static Intent createIntent(Context context, boolean manageIssues) {
        Intent intent = new Intent(context, CoverFlowActivity.class);
        intent.putExtra(EXTRA_MANAGE_ISSUES, manageIssues);
        // With CLEAR_TOP and SINGLE_TOP an existing library instance is brought back with the
        // screens above it closed, and receives the intent in onNewIntent instead of being created
        // again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.leaveBreadcrumb(TAG + ".onCreate()");

        // The library reads the cache that the splash screen prepares; without it, go through the
        // splash screen first.
        if (!CacheManager.getInstance(this).isInitialized()) {
            startActivity(SplashScreenActivity.createIntent(this, CoverFlowActivity.class));
            // Returning before panelManager is set is what onResume and onPause test to skip their
            // work for this finishing instance.
            finish();
            return;
        }

        setContentView(R.layout.cover_flow_activity_layout);
        titleView = (TextView) findViewById(R.id.cover_flow_title);
        panelManager = new PanelManager(findViewById(R.id.cover_flow_panel_main_container), findViewById(R.id.cover_flow_panel_side_container),
                findViewById(R.id.cover_flow_panel_overlay));

        findViewById(R.id.cover_flow_toggle_view_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList = !showList;
                // Rebuilds the content area in the other mode; the current position carries over
                // to the new fragment.
                showLibrary();
            }
        });
        findViewById(R.id.cover_flow_my_downloads_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDownloadsPanel(false);
            }
        });
        findViewById(R.id.cover_flow_overflow_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowPanel();
            }
        });

        inAppBillingMgr = new InAppBillingManager();

        if (savedInstanceState == null) {
            // Default view mode depends on the device class: list on tablets, covers on phones.
            showList = BusinessweekApplication.isTablet();
            showLibrary();
            // Each fresh start asks for a new issue list; the result comes back through
            // issueListReceiver.
            downloadIssueList();
            if (ConfigManager.getInstance(this).getAutoArchiveSetting()) {
                CacheManager.getInstance(this).autoArchiveIssues();
            }
            if (getIntent().getBooleanExtra(EXTRA_MANAGE_ISSUES, false)) {
                // Opens My Downloads in out-of-space mode when the launching intent asked to
                // manage issues.
                showMyDownloadsPanel(false, true);
            }
        } else {
            currentPosition = savedInstanceState.getInt(STATE_POSITION, -1);
            showList = savedInstanceState.getBoolean(STATE_SHOW_LIST, false);
            issueListDownloading = savedInstanceState.getBoolean(STATE_ISSUE_LIST_DOWNLOADING, false);
            // The fragment manager restores the pager or list fragment itself, so only its issue
            // list is refreshed here rather than building a new fragment.
            updateIssueList();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_MANAGE_ISSUES, false)) {
            showMyDownloadsPanel(false, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (panelManager == null) {
            // Sent through the splash screen in onCreate.
            return;
        }
        IntentFilter filter = new IntentFilter(getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED));
        filter.addAction(getString(R.string.ACTION_ISSUE_LIST_DOWNLOAD_FAILED));
        filter.addAction(getString(R.string.ACTION_SUBSCRIPTION_UPDATE));
        // Both receivers are registered only while resumed and unregistered in onPause, so
        // broadcasts sent while the screen is in the background are not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(issueListReceiver, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(billingFailedReceiver, new IntentFilter(getString(R.string.ACTION_INAPP_BILLING_FAILED)));
        // Refreshing on each resume picks up changes to the cache made while another screen was in
        // front.
        updateIssueList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (panelManager == null) {
            // Nothing was registered in onResume for an instance sent through the splash screen,
            // so there is nothing to unregister.
            return;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(issueListReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(billingFailedReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, currentPosition);
        outState.putBoolean(STATE_SHOW_LIST, showList);
        outState.putBoolean(STATE_ISSUE_LIST_DOWNLOADING, issueListDownloading);
    }

    @Override
    protected void onDestroy() {
        if (inAppBillingMgr != null) {
            // Nulling the manager makes onActivityResult, the subscription dialog and
            // getInAppBillingManager see it as gone.
            inAppBillingMgr.dispose();
            inAppBillingMgr = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager gets the first chance at the result; only results it does not
        // consume reach the default handling.
        if (inAppBillingMgr == null || !inAppBillingMgr.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first and leaves the screen only when no panel is shown.
        if (panelManager != null && panelManager.isDisplayed()) {
            panelManager.hidePanel(getFragmentManager(), this);
        } else {
            super.onBackPressed();
        }
    }

    //==============================================================================
    // Issue library
    //==============================================================================

    private void downloadIssueList() {
        issueListDownloading = true;
        // Passes the newest cached issue id to the download request.
        DownloadManager.getInstance(this).downloadIssueList(CacheManager.getInstance(this).getLatestIssueId());
    }

    private ArrayList<ArrayList<Issue>> getIssueList() {
        ArrayList<ArrayList<Issue>> issueList = CacheManager.getInstance(this).getIssueList(false);
        // An empty list stands in for a missing cache list, so the adapters always receive a list.
        return (issueList != null) ? issueList : new ArrayList<ArrayList<Issue>>();
    }

    /**
     * Puts the pager or the list in the content area, opened at the current issue (the newest
     * when none is selected yet).
     */
    private void showLibrary() {
        Fragment fragment;
        if (showList) {
            CoverFlowListFragment listFragment = CoverFlowListFragment.newInstance(currentPosition);
            listFragment.getAdapter().setIssueList(getIssueList());
            fragment = listFragment;
        } else {
            CoverFlowPagerFragment pagerFragment = CoverFlowPagerFragment.newInstance(currentPosition);
            pagerFragment.getAdapter().setIssueList(getIssueList());
            fragment = pagerFragment;
        }
        // commitAllowingStateLoss lets the replacement go through even after the state was saved,
        // where commit() would throw an IllegalStateException.
        getFragmentManager().beginTransaction().replace(R.id.cover_flow_content, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        TextView toggle = (TextView) findViewById(R.id.cover_flow_toggle_view_button);
        // The button is labelled with the mode it will switch to, not the current one.
        toggle.setText(showList ? R.string.cover_flow_show_covers : R.string.cover_flow_show_list);
    }

    /**
     * Hands the cached issue list to whichever library view is showing.
     */
    private void updateIssueList() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.cover_flow_content);
        // A content fragment of neither type, or none at all, is left untouched, but the
        // subscription start date check below still runs.
        if (fragment instanceof CoverFlowPagerFragment) {
            ((CoverFlowPagerFragment) fragment).getAdapter().setIssueList(getIssueList());
        } else if (fragment instanceof CoverFlowListFragment) {
            ((CoverFlowListFragment) fragment).getAdapter().setIssueList(getIssueList());
        }
        // Checks the subscription start date against the newest issue in the current cache list.
        SubscriptionHelper.validateStartDateToIncludeLatestIssue(this, IssueUtils.getLastIssue(getIssueList()));
    }

    private final BroadcastReceiver issueListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (context.getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED).equals(action)
                    || context.getString(R.string.ACTION_ISSUE_LIST_DOWNLOAD_FAILED).equals(action)) {
                // Success and failure both end the downloading state and call getIssueList(true)
                // on the cache before the view is rebuilt.
                issueListDownloading = false;
                CacheManager.getInstance(context).getIssueList(true);
            }
            // A new list or a changed subscription rebuilds the library, so covers and gating follow.
            if (isActivityVisible()) {
                showLibrary();
            }
        }
    };

    @Override
    public void onPositionSelected(int position) {
        // Stored so a rebuilt pager or list and a re-created activity open at the same issue.
        currentPosition = position;
    }

    //==============================================================================
    // Subscriptions
    //==============================================================================

    @Override
    public InAppBillingManager getInAppBillingManager() {
        return inAppBillingMgr;
    }

    /**
     * The free subscription form when the config offers one; otherwise the Play subscriptions the
     * server lists.
     */
    @Override
    public void onSubscriptionButtonClicked() {
        if (ConfigManager.getInstance(this).isFreeSubscriptionAvailable()) {
            SubscriptionFormDialogFragment.newInstance(false, false).show(getFragmentManager(), SubscriptionFormDialogFragment.class.getSimpleName());
        } else {
            // THREAD_POOL_EXECUTOR lets the options lookup run alongside other AsyncTasks instead
            // of queueing behind them on the default serial executor.
            new SubscriptionOptionsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Print subscribers pick how to prove their subscription.
     */
    @Override
    public void onActivateButtonClicked() {
        String[] modes = getResources().getStringArray(R.array.cover_flow_activation_modes);
        new AlertDialog.Builder(this)
                .setTitle(R.string.cover_flow_activate_title)
                .setItems(modes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivationFormDialogFragment fragment;
                        // The tapped row selects the form: row 0 opens the domestic form, row 1
                        // the international one and any other row the anywhere form.
                        if (which == 0) {
                            fragment = ActivationFormDialogFragment.newDomesticInstance(false);
                        } else if (which == 1) {
                            fragment = ActivationFormDialogFragment.newInternationalInstance(false);
                        } else {
                            fragment = ActivationFormDialogFragment.newAnywhereInstance(false);
                        }
                        fragment.show(getFragmentManager(), ActivationFormDialogFragment.class.getSimpleName());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private class SubscriptionOptionsAsyncTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Runs off the main thread and may return null, which onPostExecute shows as a message
            // instead of a list.
            return SubscriptionHelper.getSubscriptionOptions(CoverFlowActivity.this, inAppBillingMgr);
        }

        @Override
        protected void onPostExecute(String[] options) {
            // If the screen is paused by the time the options arrive, no dialog is shown.
            if (!isActivityVisible()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(CoverFlowActivity.this).setTitle(R.string.cover_flow_subscribe_title);
            if (options == null) {
                builder.setMessage(R.string.cover_flow_no_subscription_options).setPositiveButton(android.R.string.ok, null);
            } else {
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The billing manager can be disposed while the dialog is open, in which
                        // case a tap does nothing.
                        if (inAppBillingMgr != null) {
                            // The tapped row index is passed straight to the helper as the chosen
                            // option.
                            SubscriptionHelper.startSubscription(CoverFlowActivity.this, which, inAppBillingMgr, false);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null);
            }
            builder.show();
        }
    }

    /**
     * A refused Play purchase (or billing that failed to start) shows the billing error's title
     * and message.
     */
    private final BroadcastReceiver billingFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Title and message come from the broadcast's extras.
            new AlertDialog.Builder(CoverFlowActivity.this)
                    .setTitle(intent.getStringExtra(InAppBillingManager.ERROR_TITLE))
                    .setMessage(intent.getStringExtra(InAppBillingManager.ERROR_MESSAGE))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    @Override
    public void onDismissFreeDialog(DialogFragment fragment) {
        // Records that the free subscription dialog has been shown.
        ConfigManager.getInstance(this).setFreeSubscriptionDialogShown(true);
    }

    @Override
    public void onDialogDismissed() {
        // A closed dialog may have changed the subscription, so the library list and start date
        // check are refreshed.
        updateIssueList();
    }

    //==============================================================================
    // Panels
    //==============================================================================

    private PANEL_CONTAINER getPanelContainer() {
        // Tablets show panels in the side container next to the library; phones show them in the
        // main container.
        return BusinessweekApplication.isTablet() ? PANEL_CONTAINER.SIDE_CONTAINER : PANEL_CONTAINER.MAIN_CONTAINER;
    }

    /**
     * A second tap on the button that opened a panel closes it.
     */
    private void togglePanel(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        // Panels are matched by the fragment's class name, so a new fragment of the same class as
        // the shown one closes the panel instead of opening a second copy.
        if (panelManager.isDisplayed() && panelManager.isDisplayingFragment(fm, fragment.getClass().getSimpleName())) {
            panelManager.hidePanel(fm, this);
        } else {
            panelManager.showPanel(fm, fragment, getPanelContainer(), this);
        }
    }

    private void showOverflowPanel() {
        ArrayList<Issue> downloadedIssues = CacheManager.getInstance(this).getDownloadedIssueList();
        Issue latestIssue = IssueUtils.getLastIssue(getIssueList());
        // The new-issue badge needs a newest issue in the cache; with an empty list it is false.
        boolean newIssueAvailable = latestIssue != null && IssueUtils.shouldDisplayNewIssue(this, latestIssue);
        boolean audioPlaying = PodcastManager.getInstance().isPlaying();
        togglePanel(OverflowMenuFragment.newInstance(OverflowMenuFragment.OverflowMenuOption.COVER_FLOW_ACTIVITY, newIssueAvailable,
                IssueUtils.getUnreadIssueCount(downloadedIssues), audioPlaying));
    }

    @Override
    public void showMyDownloadsPanel(boolean isCoverFlowActivity) {
        // Ignores isCoverFlowActivity and always opens My Downloads as a plain toggle, not
        // out-of-space mode.
        showMyDownloadsPanel(false, false);
    }

    private void showMyDownloadsPanel(boolean orientationChange, boolean outOfSpaceMode) {
        FragmentManager fm = getFragmentManager();
        if (outOfSpaceMode && panelManager.isDisplayed()) {
            // In out-of-space mode any open panel is hidden first, passing true as hidePanelView
            // passes its hideImmediately, before My Downloads is toggled.
            panelManager.hidePanel(fm, this, true);
        }
        togglePanel(MyDownloadsFragment.newInstance(issueListDownloading, orientationChange, outOfSpaceMode));
    }

    @Override
    public void showSettingsPanel() {
        togglePanel(new BloombergPreferenceFragment());
    }

    @Override
    public void showSearchIndexPanel() {
        // Search works inside an issue; the library offers none.
    }

    @Override
    public void showMediaPanel() {
        String issueId = PodcastManager.getInstance().getPlaylistIssueId();
        // Opens the audio list for the issue whose playlist is loaded in the podcast manager.
        togglePanel(AudioListFragment.newInstance(issueId, null, false, true));
    }

    @Override
    public void showClippingsPanel(boolean isCoverFlowActivity) {
        togglePanel(ClippingsListFragment.newInstance(false));
    }

    @Override
    public void audioPlaybackStopped() {
        // When playback stops the library list is refreshed.
        updateIssueList();
    }

    @Override
    public void setPanelTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void hidePanelView(boolean hideImmediately) {
        panelManager.hidePanel(getFragmentManager(), this, hideImmediately);
    }

    @Override
    public void setPanelUpButtonEnabled(boolean isEnabled) {
        // The library has no up button; back closes the panel.
    }

    @Override
    public void updateMenuItemDrawable(Class<?> activityClazz, boolean isActionBarItem) {
        // Each button is marked selected only when its own panel is reported as an action bar
        // item; any other call clears both.
        findViewById(R.id.cover_flow_my_downloads_button).setSelected(isActionBarItem && MyDownloadsFragment.class.equals(activityClazz));
        findViewById(R.id.cover_flow_overflow_button).setSelected(isActionBarItem && OverflowMenuFragment.class.equals(activityClazz));
    }

    @Override
    public void onHidePanel() {
        titleView.setText(R.string.cover_flow_title);
        // Closing a panel restores the library title and refreshes the list, since a panel such as
        // My Downloads can change the cache.
        updateIssueList();
    }
}
