/*
 * Hosts a rotating pager of issue covers together with previous, current and next month labels and
 * a subscription button area. The start page comes from the arguments, where -1 means the last
 * page. Listeners are taken from the host activity in onAttach and cleared in onDetach. While the
 * fragment is resumed, a cover image receiver and a local broadcast receiver for five issue status
 * actions are registered, and each of these actions refreshes the adapter. Selecting a page
 * informs the host and relabels the months; adapter callbacks move the pager or show dialogs.
 */
package com.torlelor.bbwa.coverflow;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.LowOnSpaceDialogFragment;
import com.torlelor.bbwa.app.NoWiFiDialogFragment;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.RotateViewPager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadCoverImageReceiver;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.subscription.SubscriptionListener;
import com.crittercism.app.Crittercism;

public class CoverFlowPagerFragment extends Fragment implements CoverFlowPagerAdapter.CoverFlowPagerListener {
    private static final String TAG = CoverFlowPagerFragment.class.getSimpleName();
    /**
     * Key of the argument holding the initial page; written by newInstance and read in onCreate.
     */
    private static final String START_POSITION = "start_position";

    private RotateViewPager coverFlowPager;
    /**
     * Created with the fragment as its listener, before any view exists, so getAdapter can be
     * called before onCreateView.
     */
    private CoverFlowPagerAdapter coverFlowPagerAdapter = new CoverFlowPagerAdapter(this);

    /**
     * Built in onCreateView around the pager, registered in onResume and unregistered in onPause;
     * the null checks there cover a fragment that never created its view.
     */
    private DownloadCoverImageReceiver coverImageReceiver;

    private TextView previousMonthView;
    private TextView currentMonthView;
    private TextView nextMonthView;

    /**
     * Initial pager page; -1 is turned into the last adapter position once the view is built.
     */
    private int startPosition;

    /**
     * Null when the activity does not implement the interface, and again after onDetach.
     */
    private CoverFlowListener coverFlowListener;

    private View subscriptionButtonContainer;
    private SubscriptionListener subscriptionButtonListener;

    /**
     * Pass -1 to open on the last page; the value goes into the arguments bundle so it is
     * available again in onCreate.
     */
    public static CoverFlowPagerFragment newInstance(int startPosition) {
        CoverFlowPagerFragment fragment = new CoverFlowPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(START_POSITION, startPosition);
        fragment.setArguments(arguments);
        return fragment;
    }

    public CoverFlowPagerAdapter getAdapter() {
        return coverFlowPagerAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is optional and checked on its own, so an activity may implement either
        // one, both or neither.
        if (activity instanceof CoverFlowListener) {
            coverFlowListener = (CoverFlowListener) activity;
        }
        if (activity instanceof SubscriptionListener) {
            subscriptionButtonListener = (SubscriptionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        coverFlowListener = null;
        subscriptionButtonListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.leaveBreadcrumb("CoverFlowPagerFragment.onCreate()");
        // Requires the arguments bundle set by newInstance.
        startPosition = getArguments().getInt(START_POSITION);
        coverFlowPagerAdapter.setChildViewLimit(getResources().getInteger(R.integer.cover_flow_pager_child_view_limit));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cover_flow_pager_layout, container, false);
        coverFlowPager = (RotateViewPager) view.findViewById(R.id.cover_flow_pager);
        previousMonthView = (TextView) view.findViewById(R.id.cover_flow_previous_month);
        currentMonthView = (TextView) view.findViewById(R.id.cover_flow_current_month);
        nextMonthView = (TextView) view.findViewById(R.id.cover_flow_next_month);

        coverFlowPager.setOffscreenPageLimit(getResources().getInteger(R.integer.cover_flow_pager_offscreen_limit));
        coverFlowPager.setAdapter(coverFlowPagerAdapter);

        // -1 resolves to the last page, e.g. a count of 12 gives page 11.
        if (startPosition == -1) {
            startPosition = coverFlowPagerAdapter.getCount() - 1;
        }
        // An out-of-range start leaves the pager on its default page and the month labels empty;
        // e.g. with an empty adapter -1 becomes -1 again and fails this check.
        if ((startPosition >= 0) && (startPosition < coverFlowPagerAdapter.getCount())) {
            coverFlowPager.setCurrentItem(startPosition);
            updateMonthView(startPosition);
        }

        // Set after the initial setCurrentItem, so the start page is not reported to the host; its
        // labels were already filled in above.
        coverFlowPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (coverFlowListener != null) {
                    coverFlowListener.onPositionSelected(position);
                }
                updateMonthView(position);
            }
        });

        subscriptionButtonContainer = (View) view.findViewById(R.id.subscription_button_container);
        View subscriptionButtonView = (View) view.findViewById(R.id.subscription_button);
        View activateButtonView = (View) view.findViewById(R.id.activate_button);
        // Both buttons forward straight to the host activity's subscription listener.
        subscriptionButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscriptionButtonListener.onSubscriptionButtonClicked();
            }
        });
       activateButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscriptionButtonListener.onActivateButtonClicked();
            }
        });
        // Called here so the container's visibility is correct on first display, before onResume
        // runs it again.
        updateSubscriptionView();

        coverFlowPager.addChildViewIdToTransformation(R.id.cover_flow_issue_date);
        coverFlowPager.addChildViewIdToTransformation(R.id.cover_flow_issue_ui);
        if (BusinessweekApplication.isLandscape()) {
            // Landscape allows a maximum rotation of 20 and portrait allows 10.
            coverFlowPager.setMaxRotation(20);
        } else {
            coverFlowPager.setMaxRotation(10);
        }

        // Bound to the pager; it only receives once registered in onResume.
        coverImageReceiver = new DownloadCoverImageReceiver(coverFlowPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (coverImageReceiver != null) {
            coverImageReceiver.register();
        }
        Resources r = BusinessweekApplication.getInstance().getResources();
        // Five issue status actions; the receiver compares against the same strings before
        // refreshing.
        IntentFilter filter = new IntentFilter(r.getString(R.string.ACTION_ISSUE_ARCHIVE_IN_PROGRESS));
        filter.addAction(r.getString(R.string.ACTION_ISSUE_ARCHIVED));
        filter.addAction(r.getString(R.string.ACTION_ISSUE_DOWNLOAD_CANCEL_COMPLETED));
        filter.addAction(r.getString(R.string.ACTION_ISSUE_DOWNLOADED));
        filter.addAction(r.getString(R.string.ACTION_REFRESH_ISSUE_STATUS));
        LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).registerReceiver(broadcastReceiver, filter);
        // Broadcasts sent while paused were missed because the receiver was unregistered, so
        // covers and the subscription area are refreshed on every resume.
        coverFlowPagerAdapter.notifyDataSetChanged();
        updateSubscriptionView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (coverImageReceiver != null) {
            coverImageReceiver.unregister();
        }
        // An IllegalArgumentException here is only logged so the rest of onPause is unaffected.
        try {
            LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
    }

    /**
     * Shows the container when there is no valid subscription, or when there is one but the
     * adapter's last issue is not included in it; it is hidden when no subscription listener is
     * attached or the last issue is null. Needs the view from onCreateView, since
     * subscriptionButtonContainer is set there.
     */
    private void updateSubscriptionView() {
        boolean subIsVisible = false;
        if (subscriptionButtonListener != null && getAdapter() != null) {
            if (!SubscriptionHelper.hasValidSubscription(getActivity())) {
                subIsVisible = true;
            } else {
                // The user has a subscription so check if the latest issue is included in the subscription.
                Issue latestIssue  = getAdapter().getLastIssue();
                if (latestIssue != null && !SubscriptionHelper.isIssueIncludedInSubscription(ConfigManager.getInstance(getActivity()), latestIssue)) {
                    subIsVisible = true;
                }
            }
        }
        subscriptionButtonContainer.setVisibility((subIsVisible) ? View.VISIBLE : View.GONE);
        // Also refreshes the adapter so the pages reflect the new subscription state.
        coverFlowPagerAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these five actions trigger a refresh; any other action is ignored.
            if (intent.getAction().equals(context.getString(R.string.ACTION_ISSUE_ARCHIVE_IN_PROGRESS))
                    || intent.getAction().equals(context.getString(R.string.ACTION_ISSUE_ARCHIVED))
                    || intent.getAction().equals(context.getString(R.string.ACTION_ISSUE_DOWNLOAD_CANCEL_COMPLETED))
                    || intent.getAction().equals(context.getString(R.string.ACTION_ISSUE_DOWNLOADED))
                    || intent.getAction().equals(context.getString(R.string.ACTION_REFRESH_ISSUE_STATUS))) {
                coverFlowPagerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Turns a pager position into an adapter index by clamping it to lastActive minus the empty
     * end view count, then adding that count. E.g. with 2 empty views and lastActive 10, position
     * 9 clamps to 8 and becomes index 10, while position 3 becomes index 5. The neighbour labels
     * use the adapter's month positions, and their clicks subtract the count again to get back to
     * a pager page. A missing neighbour clears its text and its click handler.
     */
    private void updateMonthView(int position) {
        int lastActivePosition = coverFlowPagerAdapter.getLastActivePosition();
        if (position > (lastActivePosition - coverFlowPagerAdapter.getEmptyEndViewsCount())) {
            position = lastActivePosition - coverFlowPagerAdapter.getEmptyEndViewsCount();
        }
        position += coverFlowPagerAdapter.getEmptyEndViewsCount();
        Issue issue = coverFlowPagerAdapter.getIssue(position);
        if (issue != null) {
            currentMonthView.setText(issue.getMonthYear());
            // The current month label is not clickable.
            currentMonthView.setOnClickListener(null);
        }
        final int prevMonthPosition = coverFlowPagerAdapter.getPreviousMonthPosition(position);
        issue = coverFlowPagerAdapter.getIssue(prevMonthPosition);
        if (issue != null) {
            previousMonthView.setText(issue.getMonthYear());
            previousMonthView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coverFlowPager.setCurrentItem(prevMonthPosition - coverFlowPagerAdapter.getEmptyEndViewsCount(), true);
                }
            });
        } else {
        	 previousMonthView.setText(null);
        	 previousMonthView.setOnClickListener(null);
        }
        final int nextMonthPosition = coverFlowPagerAdapter.getNextMonthPosition(position);
        issue = coverFlowPagerAdapter.getIssue(nextMonthPosition);
        if (issue != null) {
            nextMonthView.setText(issue.getMonthYear());
            nextMonthView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coverFlowPager.setCurrentItem(nextMonthPosition - coverFlowPagerAdapter.getEmptyEndViewsCount(), true);
                }
            });
        } else {
        	 nextMonthView.setText(null);
        	 nextMonthView.setOnClickListener(null);
        }
    }

	@Override
	public void onPageClicked(int index) {
		// Converts an adapter index to a pager page, e.g. index 5 with 2 empty end views selects
		// page 3.
		coverFlowPager.setCurrentItem(index - coverFlowPagerAdapter.getEmptyEndViewsCount());
	}

	@Override
	public void onFailedToDownload(Issue issue) {
        // The low-on-space dialog is given the issue's title.
        LowOnSpaceDialogFragment.newInstance(issue.title).show(getFragmentManager(), LowOnSpaceDialogFragment.class.getSimpleName());		
	}

	@Override
	public void onWifiDisabled() {
        // Tagged with the dialog's class name in the fragment manager.
        NoWiFiDialogFragment.newInstance().show(getFragmentManager(), NoWiFiDialogFragment.class.getSimpleName());
	}
}
