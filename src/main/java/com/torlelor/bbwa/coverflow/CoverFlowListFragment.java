/*
 * Shows the issue library as a list backed by a CoverFlowListAdapter. While scrolling, it turns
 * the top row into an issue index and reports it to a CoverFlowListener activity. On phones, a tap
 * opens a downloaded issue or shows a subscription toast. The position passed to newInstance is
 * selected once, on the first resume. Between onResume and onPause it listens for cover-image
 * downloads and for local broadcasts about issue status, refreshing the adapter on each. It also
 * shows or hides a subscription button from the subscription state, together with a blank list
 * footer sized to the button's container.
 */
package com.torlelor.bbwa.coverflow;

import android.app.Activity;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.LowOnSpaceDialogFragment;
import com.torlelor.bbwa.app.NoWiFiDialogFragment;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadCoverImageReceiver;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueUtils;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.subscription.SubscriptionListener;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

public class CoverFlowListFragment extends ListFragment implements CoverFlowListAdapter.CoverFlowListListener {
    /**
     * Log tag used when the status receiver turns out to be already unregistered.
     */
    private static final String TAG = CoverFlowListFragment.class.getSimpleName();

    /**
     * Argument key for the issue position to select first. The value -1 stands for the last
     * position the adapter counts.
     */
    private static final String START_POSITION = "start_position";

    /**
     * Milliseconds during which a created toast blocks another toast of the same kind on repeated
     * taps.
     */
    private static final int TOAST_DELAY = 2000;

    /**
     * Set after the first onResume, so later resumes keep the user's scroll instead of jumping
     * back to startPosition.
     */
    private boolean startPositionSet;

    private int startPosition;

    /**
     * Built with this fragment as its CoverFlowListListener, so the adapter can call back
     * onFailedToDownload and onWifiDisabled.
     */
    private CoverFlowListAdapter coverFlowListAdapter = new CoverFlowListAdapter(this);

    /**
     * Built in onCreateView around the list view and null before that, which is why onResume and
     * onPause check it.
     */
    private DownloadCoverImageReceiver coverImageReceiver;

    /**
     * Set in onAttach only when the activity implements the interface, and cleared in onDetach.
     */
    private CoverFlowListener coverFlowListener;

    private SubscriptionListener subscriptionButtonListener;

    private View subscriptionButtonContainer;

    /**
     * Empty spacer view as tall as the subscription button container, used as a non-selectable
     * list footer. It stays null until the container has a height.
     */
    private View subscriptionFooter;

    /**
     * Non-null while a toast of that kind was created within the last TOAST_DELAY ms, which
     * throttles repeated taps.
     */
    private Toast activateToast, expiredToast;

    /**
     * Created in onCreate and used to clear the toast fields after TOAST_DELAY.
     */
    private Handler handler;

    /**
     * Sets the START_POSITION argument, which onCreate reads without a null check. The empty
     * constructor alone leaves getArguments() null, so create the fragment through here.
     */
    public static CoverFlowListFragment newInstance(int startPosition) {
        CoverFlowListFragment fragment = new CoverFlowListFragment();
        Bundle args = new Bundle();
        args.putInt(START_POSITION, startPosition);
        fragment.setArguments(args);
        return fragment;
    }

    public CoverFlowListAdapter getAdapter() {
        return coverFlowListAdapter;
    }

    public CoverFlowListFragment() {
        // Required empty public constructor
    }

    /**
     * Both interfaces are optional. Without CoverFlowListener, position updates are dropped.
     * Without SubscriptionListener, updateSubscriptionView keeps the subscription button hidden.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If activity is a CoverFlowListener, listen for callbacks
        if (activity instanceof CoverFlowListener) {
            coverFlowListener = (CoverFlowListener) activity;
        }

        // If activity wants to know when the subscriptionButton is pressed, set that up
        if (activity instanceof SubscriptionListener) {
            subscriptionButtonListener = (SubscriptionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callbacks reach an activity that has been detached.
        coverFlowListener = null;
        subscriptionButtonListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.leaveBreadcrumb("CoverFlowListFragment.onCreate()");
        handler = new Handler();
        // Requires the arguments set by newInstance.
        startPosition = getArguments().getInt(START_POSITION);
        setListAdapter(coverFlowListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cover_flow_list_layout, container, false);

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Reports which issue is at the top of the list as it scrolls.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // no-op
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int index;
                if (BusinessweekApplication.isTablet()){
                    // On tablets we scroll from the upper left
                    index = coverFlowListAdapter.getAbsolutePosition(firstVisibleItem);
                } else {
                    // On phones we scroll from the bottom right
                    index = coverFlowListAdapter.getCount()-(firstVisibleItem)-1;
                }

                if (coverFlowListener != null) {
                    coverFlowListener.onPositionSelected(index);
                }
            }
        });

        // Both buttons forward their clicks to the SubscriptionListener activity captured in
        // onAttach.
        view.findViewById(R.id.subscription_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscriptionButtonListener.onSubscriptionButtonClicked();
            }
        });

        view.findViewById(R.id.activation_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscriptionButtonListener.onActivateButtonClicked();
            }
        });

        subscriptionButtonContainer = view.findViewById(R.id.subscription_button_container);
        // Reset so updateSubscriptionView builds a new footer measured from this view's container.
        subscriptionFooter = null;
        updateSubscriptionView();

        // Registered and unregistered in onResume and onPause.
        coverImageReceiver = new DownloadCoverImageReceiver(listView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (coverImageReceiver != null) {
            coverImageReceiver.register();
        }

        // Set up the broadcast receiver to respond to when the status for issues change
        Resources r = BusinessweekApplication.getInstance().getResources();
        IntentFilter filter = new IntentFilter(r.getString(R.string.ACTION_ISSUE_ARCHIVE_IN_PROGRESS));
        filter.addAction(r.getString(R.string.ACTION_ISSUE_ARCHIVED));
        filter.addAction(r.getString(R.string.ACTION_ISSUE_DOWNLOAD_CANCEL_COMPLETED));
        filter.addAction(r.getString(R.string.ACTION_ISSUE_DOWNLOADED));
        filter.addAction(r.getString(R.string.ACTION_REFRESH_ISSUE_STATUS));
        LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext())
                .registerReceiver(broadcastReceiver, filter);

        if (!startPositionSet) {
            if (startPosition == -1) {
                // The value -1 selects the last position. With calculateCount(false) of 12,
                // startPosition becomes 11.
                startPosition = this.coverFlowListAdapter.calculateCount(false) - 1;
            }
            // Out-of-range positions skip the selection but still mark startPositionSet. This
            // includes the -1 an empty adapter produces, since 0 - 1 = -1.
            if (startPosition >= 0 && startPosition < coverFlowListAdapter.calculateCount(false)) {
                // When scrolling from the bottom, the row positions
                // are the reverse of the issue position
                int rowPosition;
                if (BusinessweekApplication.isTablet()){
                    // On tablets we scroll from the upper left
                    rowPosition = coverFlowListAdapter.getRowPosition(startPosition);
                } else {
                    // On phones we scroll from the bottom right
                    rowPosition = coverFlowListAdapter.getCount()-startPosition-1;
                }
                setSelection(rowPosition);
            }
            startPositionSet = true;
        }
        // The subscription may have changed while the library was away (e.g. a print activation).
        updateSubscriptionView();
        // Redraws so that status changes made while the fragment was paused show up.
        coverFlowListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (coverImageReceiver != null) {
            coverImageReceiver.unregister();
        }
        // Pairs with the registration in onResume.
        try {
            LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext())
                    .unregisterReceiver(broadcastReceiver);
        } catch(IllegalArgumentException e) {
            // An IllegalArgumentException means the receiver is already unregistered, so just ignore it
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
    }

    /**
     * Makes sure the spacer footer exists and applies it, then decides whether the button is
     * visible. The button shows when there is no valid subscription, or when the adapter's last
     * issue is outside the current subscription. It stays hidden when no SubscriptionListener is
     * attached. If the container has no height yet, the footer is built later by a one-shot layout
     * listener.
     */
    private void updateSubscriptionView() {
        if (subscriptionFooter == null) {
            int height = subscriptionButtonContainer.getHeight();
            if (height == 0) {
                // Container hasn't been laid out yet, wait for layout event.
                subscriptionButtonContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removed first so later layout passes don't run this again.
                        v.removeOnLayoutChangeListener(this);
                        // Two calls before the first layout register two listeners, and this check
                        // lets only the first one create the footer.
                        if (subscriptionFooter == null) {
                            subscriptionFooter = new View(getActivity());
                            // The height is taken from the container now that layout has given it
                            // one.
                            subscriptionFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, v.getHeight()));
                            applySubscriptionFooter();
                        }
                    }
                });
            } else {
                subscriptionFooter = new View(getActivity());
                subscriptionFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            }
        }
        // Runs even while the footer is still null, in which case applySubscriptionFooter does
        // nothing.
        applySubscriptionFooter();

        boolean showSubscriptionBtn = false;
        if(subscriptionButtonListener != null && getAdapter() != null) {
            if (!SubscriptionHelper.hasValidSubscription(getActivity())) {
                showSubscriptionBtn = true;
            } else {
                // Check if the latest issue is not included in the subscription
                Issue lastIssue = getAdapter().getLastIssue();
                if (lastIssue != null) {
                    boolean isLastIssueInCurrentSubscription = SubscriptionHelper.isIssueIncludedInSubscription(ConfigManager.getInstance(getActivity()), lastIssue);
                    if (!isLastIssueInCurrentSubscription) {
                        showSubscriptionBtn = true;
                    }
                }
            }
        }
        subscriptionButtonContainer.setVisibility(showSubscriptionBtn ? View.VISIBLE : View.GONE);
        // Redraws the rows after the subscription state has been re-evaluated.
        coverFlowListAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until the footer and list exist. Otherwise it keeps the spacer out of the list
     * while the button container is visible and in the list while it is not, and it adds the
     * spacer as not selectable.
     */
    private void applySubscriptionFooter() {
        if (subscriptionFooter != null && getListView() != null) {
            if (subscriptionButtonContainer.getVisibility() == View.VISIBLE) {
                // removeFooterView returns false and changes nothing when the footer is not in the
                // list, so repeated calls leave the list as it is.
                getListView().removeFooterView(subscriptionFooter);
            } else {
                // Removed first, so a repeated call adds the footer only once.
                getListView().removeFooterView(subscriptionFooter);
                getListView().addFooterView(subscriptionFooter, null, false);
            }
        }
    }

    /**
     * Handles phone taps only. A downloaded issue always opens, even without a subscription.
     * Otherwise, without a subscription the activation toast is created. With one, the
     * out-of-range toast is created when the issue is neither in the subscription nor purchasable
     * as a back issue. Any other case does nothing here.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // We only care about this listview for phones, not tablets
        if (!BusinessweekApplication.isTablet()) {
            Context context = v.getContext();
            Issue issue = coverFlowListAdapter.getIssue(position);
            // A null issue or context ends the click without any feedback.
            if (context == null || issue == null) {
                return;
            }

            ConfigManager config = ConfigManager.getInstance(context);

            // Determine if the user has a subscription
            boolean hasSubscription = SubscriptionHelper.isSubscriptionValid(config);
            boolean issueIncludedInSubscription = SubscriptionHelper.isIssueIncludedInSubscription(config, issue);
            boolean issueAvailableForPurchase = SubscriptionHelper.isBackIssueAvailableForPurchase(config, issue);

            String issueId = issue.id;
            CacheManager cacheManager = CacheManager.getInstance(context);
            DownloadStatus status = cacheManager.getIssueStatus(issueId);
            if (status == DownloadStatus.DOWNLOADED) {
                // Position 0 is the top row. The latest-opened flag is set only when that issue
                // also matches the latest issue in the cache's list.
                if (position == 0) {
                    // If the newest issue was downloaded, update the latest opened flag
                    ArrayList<ArrayList<Issue>> issueList = cacheManager.getIssueList(false);
                    Issue latestIssue = IssueUtils.getLastIssue(issueList);
                    if (latestIssue != null && latestIssue.id != null && latestIssue.id.equals(issueId)) {
                        ConfigManager.getInstance(context).setLatestIssueOpened(issueId);
                    }
                }

                AnalyticsManager.logIssueEvent("Issue Selected", issue.date, issue.title, "issue.open");
                context.startActivity(IssuePhoneActivity.createIntent(context, issueId, false));
            } else if (!hasSubscription) {
                // Null means no activation toast was created in the last TOAST_DELAY ms. The
                // posted runnable clears the field so a later tap can create another one.
                if (activateToast == null) {
                    activateToast = CustomToast.createStyledToast(context, context.getString(R.string.subscription_toast_activate_to_access_content), false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activateToast = null;
                        }
                    }, TOAST_DELAY);
                }
            } else if (!issueIncludedInSubscription && !issueAvailableForPurchase) {
                // Same throttle as the activation toast, kept separately, so one kind does not
                // block the other.
                if (expiredToast == null) {
                    expiredToast = CustomToast.createStyledToast(context, context.getString(R.string.subscription_toast_issue_outside_subscription_range), false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiredToast = null;
                        }
                    }, TOAST_DELAY);
                }
            }
        }
    }

    @Override
    public void onFailedToDownload(Issue issue) {
        // Shows LowOnSpaceDialogFragment with the issue title. getFragmentManager() needs the
        // fragment to be attached.
        LowOnSpaceDialogFragment.newInstance(issue.title).show(getFragmentManager(), LowOnSpaceDialogFragment.class.getSimpleName());
    }

    @Override
    public void onWifiDisabled() {
        // Shows the no-WiFi dialog, tagged by its class name so it can be found in the fragment
        // manager.
        NoWiFiDialogFragment.newInstance().show(getFragmentManager(), NoWiFiDialogFragment.class.getSimpleName());
    }

    /**
     * Registered only between onResume and onPause. Each matching status action just calls
     * notifyDataSetChanged so the list redraws.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action check, resolving each action string from resources and
            // comparing it to intent.getAction().
            if (intent.getAction().equals(context.getString(R.string.ACTION_ISSUE_ARCHIVE_IN_PROGRESS))
                    || intent.getAction().equals(context.getString(R.string.ACTION_ISSUE_ARCHIVED))
                    || intent.getAction().equals(context.getString(R.string.ACTION_ISSUE_DOWNLOAD_CANCEL_COMPLETED))
                    || intent.getAction().equals(context.getString(R.string.ACTION_ISSUE_DOWNLOADED))
                    || intent.getAction().equals(context.getString(R.string.ACTION_REFRESH_ISSUE_STATUS))) {
                coverFlowListAdapter.notifyDataSetChanged();
            }
        }
    };
}
