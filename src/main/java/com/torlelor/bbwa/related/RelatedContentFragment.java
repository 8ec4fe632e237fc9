/*
 * Shows the public companies named in an article and, for each company, a stock header and a
 * swipeable pager of related stories. On phones an AnimatedViewFlipper moves between a company
 * list, a company details view and the story pager. On tablets each company is a group in an
 * ExpandableListView, with the story pager beside it. The fetched stories, current ticker and
 * company live in the shared RelatedContentStoryContainer singleton, and a Handler runs a
 * repeating stock refresh and carries fetch results onto the UI. onCreateView builds everything
 * from the arguments written by newInstance, onResume registers the local broadcast receiver and
 * gets the data fetcher, and onPause undoes both.
 */
package com.torlelor.bbwa.related;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.torlelor.bbwa.customviews.AnimatedViewFlipper;
import com.torlelor.bbwa.customviews.RelatedContentHeaderAndStoriesView;
import com.torlelor.bbwa.dataobjects.RelatedContentStories.RelatedContentStory;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.issue.AdListener;
import com.torlelor.bbwa.issue.UpButtonListener;
import com.torlelor.bbwa.panel.PanelListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("UnusedDeclaration")
public class RelatedContentFragment extends Fragment implements UpButtonListener {
	/**
	 * Indices of the view flipper's children. Phones use all three; on tablets the back button
	 * moves between the list (0) and the story pager (2).
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static final int FLIPPER_LIST_VIEW = 0;
	private static final int FLIPPER_PHONE_COMPANY_DETAILS_VIEW = 1;
	private static final int FLIPPER_STORY_PAGER_VIEW = 2;
	/**
	 * Number of older stories requested each time the pager reaches its last page.
	 */
	private static final int STORIES_PULL = 3;
	/**
	 * Delay before each stock refresh, 30000 ms or 30 seconds; timerRunnable reposts itself with
	 * this delay.
	 */
	public static final int STOCK_REFRESH_MILLIS = 30000;

	/**
	 * Static, so it outlives the instance. onConfigurationChanged sets it and the end of
	 * onCreateView clears it, so the rebuilt view skips its initial analytics events.
	 */
	private static boolean configChanged = false;

	/**
	 * True from onCreateView or onResume until onPause; fetch results and flipper child changes
	 * that arrive while it is false are ignored.
	 */
	private boolean isRunning;
	private boolean isTablet;
	private String storyId;
	private String initialTicker;
	private String relatedStoryId;
	/**
	 * Pager index from the last onPageSelected while the pager was showing; reportStorySwipe logs
	 * the story at this index.
	 */
	private int currentViewpagerItem;
	private Story articleStory;
	private AdListener adListener;
	private PanelListener panelListener;
	private RelatedContentStoryContainer storyContainer;
	private RelatedContentDataFetcher dataFetcher;
	/**
	 * Company name to ticker, sorted by name. Its iteration order gives the index that
	 * currentGroup is computed against.
	 */
	private Map<String, String> companyTickerMap;
	/**
	 * Page that triggered the last load-more request; the adapter is told this index when the
	 * result arrives.
	 */
	private int lastPageIndex;
	private int lastDisplayedChild;
    private ViewGroup container;

	private ListView listView;
	private RelatedContentListAdapter listAdapter;
	private FrameLayout detailsFrameLayout;
	private AnimatedViewFlipper viewFlipper;
	private AdViewFlipper adViewFlipper;

	/// Tablet-only Views
	private ExpandableListView expandableListView;
	private RelatedContentExpandableListViewAdapter expandableListAdapter;
	private TextView storyCompanyNameHeader;

	private RelatedContentHeaderAndStoriesView headerAndStoriesView;
	private ViewPager viewPager;
	private RelatedContentStoryPagerAdapter pagerAdapter;
	/**
	 * Index of the expanded tablet group, or -1 when all groups are collapsed; on phones it stays
	 * 0.
	 */
	private int currentGroup;

	private final ViewPager.OnPageChangeListener pagerOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		// Set when the user starts dragging and cleared only after a swipe is logged, so
		// programmatic page changes are not reported.
		private boolean dragging;

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				dragging = true;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selections made while the pager is not the visible child are ignored.
			if (viewFlipper.getDisplayedChild() != FLIPPER_STORY_PAGER_VIEW) {
				return;
			}

			currentViewpagerItem = viewPager.getCurrentItem();
			RelatedContentStoryContainer.getInstance().setCurrentPosition(currentViewpagerItem);
			// Reaching the last page while more stories can load asks for STORIES_PULL stories
			// older than the oldest one held. For example, with 5 pages, selecting position 4
			// records lastPageIndex 4, and the swipe is logged when the fetch completes instead of
			// here.
			if (RelatedContentStoryContainer.getInstance().canLoadMore() && position == pagerAdapter.getCount() - 1) {
				lastPageIndex = position;
				String ticker = isTablet
						? expandableListAdapter.getTicker(currentGroup)
						: storyContainer.getTicker();
				dataFetcher.getRelatedStories(ticker,
											  storyContainer.getOldestStoryTime(),
											  STORIES_PULL,
											  fetchListener);
			} else if (dragging) {
				reportStorySwipe();
				dragging = false;
			}
		}
	};

	/**
	 * Results are applied through handler, so the container, adapter and pager are only changed on
	 * the thread that created the fragment.
	 */
	private final RelatedContentDataFetcher.FetchListener fetchListener = new RelatedContentDataFetcher.FetchListener() {
		@Override
		public void onFetchComplete(boolean success, final Object data) {
			// Results that arrive after onPause are dropped.
			if (!isRunning) {
				return;
			}

			if (success) {
				// The ticker is read when the result arrives, from the group that is expanded at
				// that moment or from the container on phones.
				final String ticker = isTablet
						? expandableListAdapter.getTicker(currentGroup)
						: storyContainer.getTicker();
				@SuppressWarnings("unchecked")
				final List<RelatedContentStory> listStories = (List<RelatedContentStory>) data;

				handler.post(new Runnable() {
					@Override
					public void run() {
						storyContainer.add(ticker, listStories);
						// An empty batch turns off canLoadMore, so onPageSelected stops
						// requesting, and the adapter marks lastPageIndex as the end.
						if (listStories.size() > 0) {
							pagerAdapter.refresh(viewPager, lastPageIndex);
							reportStorySwipe();
						} else {
							RelatedContentStoryContainer.getInstance().setCanLoadMore(false);
							pagerAdapter.noMoreStories(viewPager, lastPageIndex);
						}
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						pagerAdapter.onLoadError(viewPager, lastPageIndex);
					}
				});
			}
		}
	};

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A related story tap opens the pager on that story.
			if (action.equals(context.getString(R.string.ACTION_RELATED_STORY_CLICKED))) {
				String selectedStoryId = intent.getStringExtra(context.getString(R.string.tag_related_content_story_id));
				goToDetailStory(selectedStoryId, true);
			} else if (action.equals(context.getString(R.string.ACTION_RELATED_EXTERNAL_STORY_CLICKED))) {
				String selectedStoryId = intent.getStringExtra(context.getString(R.string.tag_related_content_story_id));
				String companyName = storyContainer.getCompany();

				/// Log ACTION
				List<RelatedContentStory> stories = new ArrayList<RelatedContentStory>(storyContainer.getAll());
				for (RelatedContentStory story : stories) {
					if (selectedStoryId.equals(story.identifier.id)) {
						AnalyticsManager.logRelatedEvent(articleStory.printHeadline, companyName, "Related Tab", story.headline);
						return;
					}
				}
			} else if (action.equals(context.getString(R.string.ACTION_RELATED_LOAD_COMPLETE))) {
				if (isTablet) {
					expandableListView.setSelectionFromTop(currentGroup, 0);
				}
			}
		}
	};

	private final ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
			// Tapping the group that is already open collapses it and leaves no group selected.
			if (currentGroup == groupPosition) {	/// Collapse open group
				collapseGroup(expandableListView, groupPosition);
				currentGroup = -1;
			} else {
				// collapseGroup reads the old currentGroup, so it must run before currentGroup is
				// reassigned; it closes the previous group and destroys that company's ad.
				collapseGroup(expandableListView, groupPosition);

				currentGroup = groupPosition;
				expandableListView.expandGroup(currentGroup);

				// Clearing the container and installing a fresh adapter keeps the previous
				// company's stories out of the pager.
				storyContainer.clear();
				storyContainer.setTicker(expandableListAdapter.getTicker(currentGroup));

				pagerAdapter = new RelatedContentStoryPagerAdapter();
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(0);

				// Removing the pending refresh first leaves one timer running, with its first
				// refresh due 30 seconds after the switch.
				handler.removeCallbacks(timerRunnable);
				handler.postDelayed(timerRunnable, STOCK_REFRESH_MILLIS);

				expandableListView.setSelection(currentGroup);

				String companyName = expandableListAdapter.getCompanyName(currentGroup);
				AnalyticsManager.logRelatedEvent(articleStory.printHeadline, companyName, "Related Tab", null);
			}
			// Returning true consumes the click, so the list's default expand and collapse does
			// not also run.
			return true;
		}

		// Acts on currentGroup, not on groupPosition, and does nothing when no group is open (-1).
		private void collapseGroup(ExpandableListView expandableListView, int groupPosition) {
			if (currentGroup >= 0) {
				expandableListView.collapseGroup(currentGroup);
				if (adListener != null) {
					String companyName = expandableListAdapter.getCompanyName(currentGroup);
					adListener.destroyRelatedAd(articleStory.section, companyName);
				}
			}
		}
	};

	/**
	 * Keys are string resources read through the application context; onCreateView reads the same
	 * keys back. startingCompanyIndex is only used on tablets when ticker is null, and a
	 * startingDisplayedChild of -1 with no related story clears the shared container.
	 */
	public static RelatedContentFragment newInstance(String storyId, String ticker, String relatedStoryId,
													 int startingCompanyIndex, int startingDisplayedChild, boolean fromDialog, boolean fromClippings) {
		RelatedContentFragment fragment = new RelatedContentFragment();
		Context context = BusinessweekApplication.getInstance();

		Bundle bundle = new Bundle();
		bundle.putString(context.getString(R.string.tag_story_id), storyId);
		bundle.putString(context.getString(R.string.tag_related_content_ticker), ticker);
		bundle.putString(context.getString(R.string.tag_related_content_story_id), relatedStoryId);
		bundle.putInt(context.getString(R.string.tag_related_content_company_index), startingCompanyIndex);
		bundle.putInt(context.getString(R.string.tag_related_content_displayed_child), startingDisplayedChild);
		bundle.putBoolean(context.getString(R.string.tag_related_content_from_dialog), fromDialog);
		bundle.putBoolean(context.getString(R.string.tag_from_clippings), fromClippings);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Reposts itself only after it refreshes a view. On tablets the refreshed view is the first
	 * child of the expanded group; if that child, or the phone header view, is missing, the loop
	 * stops until something posts it again.
	 */
	private final Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (isTablet) {
				Object child = expandableListAdapter.getChild(currentGroup, 0);
				if (child != null) {
					RelatedContentHeaderAndStoriesView view = (RelatedContentHeaderAndStoriesView) child;
					view.refreshStock();
					handler.postDelayed(this, STOCK_REFRESH_MILLIS);
				}
			} else if (headerAndStoriesView != null) {
				headerAndStoriesView.refreshStock();
				handler.postDelayed(this, STOCK_REFRESH_MILLIS);
			}
		}
	};

	/**
	 * Widens the tablet panel, shows the pager with a new adapter, then finds the selected story's
	 * position in the container's list. For example, an id matching the third stored story gives
	 * setCurrentItem(2). isRelated picks "Related Tab" or "Article" as the source in the delayed
	 * analytics event.
	 */
	private void goToDetailStory(String selectedStoryId, boolean isRelated) {
		changePanelSize(true);
		String companyName = storyContainer.getCompany();
		if (isTablet && storyCompanyNameHeader != null) {
			storyCompanyNameHeader.setText(companyName);
		}
		viewFlipper.setDisplayedChild(FLIPPER_STORY_PAGER_VIEW);

		pagerAdapter = new RelatedContentStoryPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		if (selectedStoryId != null) {
			List<RelatedContentStory> stories = new ArrayList<RelatedContentStory>(storyContainer.getAll());
			int pos = 0;
			for (RelatedContentStory story : stories) {
				if (selectedStoryId.equals(story.identifier.id)) {
					viewPager.setCurrentItem(pos);
					// The event is skipped when the pager is rebuilt after a configuration change.
					if (!configChanged) {
						AnalyticsManager.logRelatedEventDelayed(articleStory.printHeadline, companyName, isRelated ? "Related Tab" : "Article", story.headline);
					}
					break;
				}
				pos++;
			}
		}
	}

	/**
	 * Restores the normal panel width and returns to the list (tablet) or company details (phone).
	 */
	private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changePanelSize(false);
			viewFlipper.setDisplayedChild(isTablet ? FLIPPER_LIST_VIEW : FLIPPER_PHONE_COMPANY_DETAILS_VIEW);
		}
	};

	/**
	 * Closing hands off to the activity's back handling, which also covers a detached fragment
	 * because of the null check.
	 */
	private View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.onBackPressed();
			}
		}
	};

	/**
	 * Only on tablets: sets the width of the container given to onCreateView to one of two
	 * dimension resources, enlarged while a story is shown.
	 */
	private void changePanelSize(boolean enlarge) {
		if (isTablet && container != null) {
			float width = getResources().getDimension(R.dimen.large_side_panel_related_content_width);
			float widthEnlarged = getResources().getDimension(R.dimen.large_side_panel_related_content_width_enlarged);
			ViewGroup.LayoutParams params = container.getLayoutParams();
			params.width = (int) (enlarge ? widthEnlarged : width);
			container.setLayoutParams(params);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		configChanged = true;
	}

	/**
	 * Listeners are optional; each is kept only if the activity implements that interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof AdListener) {
			adListener = (AdListener) activity;
		}

		if (activity instanceof PanelListener) {
			panelListener = (PanelListener) activity;
		}
	}

	/**
	 * The current company's ad is destroyed before the listener is dropped; tablets use the
	 * expanded group's company and phones use the container's company.
	 */
	@Override
	public void onDetach() {
		if (adListener != null) {
			if (isTablet) {
				if (expandableListAdapter != null && currentGroup >= 0) {
					String companyName = expandableListAdapter.getCompanyName(currentGroup);
					adListener.destroyRelatedAd(articleStory.section, companyName);
				}
			} else {
				if (storyContainer != null) {
					String companyName = storyContainer.getCompany();
					if (!TextUtils.isEmpty(companyName)) {
						adListener.destroyRelatedAd(articleStory.section, companyName);
					}
				}
			}

			adListener = null;
		}

		panelListener = null;
		super.onDetach();
	}

	@Override
	public void onPause() {
		// Cleared first so that fetch results and flipper callbacks arriving during teardown are
		// ignored.
		isRunning = false;
		changePanelSize(false);

		try {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException ignored) {
			// do nothing
		}

		if (dataFetcher != null) {
			dataFetcher.release();
		}

		// Stops the stock refresh loop while paused.
		handler.removeCallbacks(timerRunnable);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		isRunning = true;

		//// Set up broadcast receivers
		IntentFilter filter = new IntentFilter(getString(R.string.ACTION_RELATED_STORY_CLICKED));
		filter.addAction(getString(R.string.ACTION_RELATED_EXTERNAL_STORY_CLICKED));
		// Load-complete broadcasts only matter on tablets, where they scroll the expanded group.
		if (isTablet) {
			filter.addAction(getString(R.string.ACTION_RELATED_LOAD_COMPLETE));
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);

		// Obtained again on every resume because onPause releases it.
		dataFetcher = RelatedContentDataFetcher.getInstance(getActivity());
	}

	@SuppressWarnings({"ConstantConditions", "ObjectAllocationInLoop"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = container;
		isRunning = true;
		// Shuts down any fetcher left from a previous view before this one starts.
		RelatedContentDataFetcher.shutdown();

		Bundle bundle = getArguments();
		storyId = bundle.getString(getString(R.string.tag_story_id));
		initialTicker = bundle.getString(getString(R.string.tag_related_content_ticker));
		relatedStoryId = bundle.getString(getString(R.string.tag_related_content_story_id));
		lastDisplayedChild = bundle.getInt(getString(R.string.tag_related_content_displayed_child));
		// When the pager was the last shown child, the story to reopen comes from the container's
		// current position, not from the arguments.
		if (lastDisplayedChild == FLIPPER_STORY_PAGER_VIEW) {
			relatedStoryId = RelatedContentStoryContainer.getInstance().getCurrentStoryId();
		}
		storyContainer = RelatedContentStoryContainer.getInstance();

		// Only a fresh open, with no related story and a displayed child of -1, clears stories
		// kept in the shared container.
		if (TextUtils.isEmpty(relatedStoryId) && lastDisplayedChild == -1) {
			storyContainer.clear();
		}

		isTablet = BusinessweekApplication.isTablet();
		int startingCompanyIndex = bundle.getInt(getString(R.string.tag_related_content_company_index), -1);
		boolean fromDialog = bundle.getBoolean(getString(R.string.tag_related_content_from_dialog), false);
		boolean fromClippings = bundle.getBoolean(getString(R.string.tag_from_clippings), false);

		articleStory = fromClippings
				? CacheManager.getInstance(inflater.getContext()).getClippedStory(storyId)
				: CacheManager.getInstance(inflater.getContext()).getStory(storyId);

		if (!isTablet && panelListener != null) {
			panelListener.setPanelTitle(getString(R.string.related_content_companies_mentioned));
			panelListener.setPanelUpButtonEnabled(false);
		}

		final View view = inflater.inflate(R.layout.related_content_main_layout, container, false);

		// With no article or no companies, the bare layout is returned and no views or listeners
		// are set up.
		if (articleStory == null || articleStory.publicCompanies == null) {
			configChanged = false;
			return view;
		}

		viewFlipper = (AnimatedViewFlipper) view.findViewById(R.id.related_content_main_viewflipper);
		viewFlipper.setAnimateFirstView(false);

		/// Set listener for child change on phones
		if (!isTablet) {
			viewFlipper.setChildChangedListener(new ChildChangedListener());
		}

		// Duplicate names keep the last ticker put. For example, names [Beta, Alpha] with tickers
		// [B, A] iterate as Alpha→A, Beta→B.
		companyTickerMap = new TreeMap<String, String>(); /// Use map to avoid duplicate entries and sort by company name

		//// Add companies
		for (int i = 0; i < articleStory.publicCompanies.getNames().size(); i++) {
			companyTickerMap.put(articleStory.publicCompanies.getNames().get(i), articleStory.publicCompanies.getStockIndexes().get(i));
		}

		/// Initialize adapters
		currentGroup = 0;
		// For tablets, the starting group is the position of initialTicker in name order,
		// otherwise startingCompanyIndex, otherwise 0. For example, with {Alpha→A, Beta→B} and
		// initialTicker B, currentGroup becomes 1.
		if (isTablet) {
			if (initialTicker != null) {
				int i = 0;
				for (String company : companyTickerMap.keySet()) {
					if (initialTicker.equals(companyTickerMap.get(company))) {
						currentGroup = i;
						break;
					}
					i++;
				}
			} else if (startingCompanyIndex >= 0) {
				currentGroup = startingCompanyIndex;
			}
		}

		// Order matters: setupListView creates the expandable adapter that setupStoryPager reads
		// on tablets, and setupStoryPager may open a story straight away.
		setupListView(view, companyTickerMap);
		setupStoryPager(view, fromDialog);

		if (!isTablet) {
			setupCompanyDetails(view);

			// A phone opened with a ticker jumps directly to that company's details and logs the
			// event as coming from the article.
			if (!TextUtils.isEmpty(initialTicker)) {
				for (String company : companyTickerMap.keySet()) {
					if (initialTicker.equals(companyTickerMap.get(company))) {
						goToCompanyDetails(company, initialTicker);
						// Remove any symbols etc in the company name before logging
						company = formatCompanyName(company);
						AnalyticsManager.logRelatedEvent(articleStory.printHeadline, company, "Article", null);
						break;
					}
				}
			} else {
				AnalyticsManager.logRelatedEvent(articleStory.printHeadline, null, "Related Tab", null);
			}
		} else {

			// Tablets start the stock refresh here; phones start it when the details child is
			// shown.
			expandableListView.setSelection(currentGroup);

			handler.postDelayed(timerRunnable, STOCK_REFRESH_MILLIS);
		}

		configChanged = false;
		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops background fetching and lets the expandable adapter release what it holds before
		// the view hierarchy goes away.
		RelatedContentDataFetcher.shutdown();

		if (expandableListAdapter != null) {
			expandableListAdapter.cleanup();
		}
		super.onDestroyView();
	}

	private void setupListView(View view, Map<String, String> companies) {
		if (isTablet) {
			expandableListView = (ExpandableListView) view.findViewById(R.id.related_content_expandable_list_view);
			expandableListAdapter = new RelatedContentExpandableListViewAdapter(getActivity(), companies, articleStory.section);
			expandableListView.setAdapter(expandableListAdapter);
			expandableListView.expandGroup(currentGroup);
			expandableListView.setOnGroupClickListener(onGroupClickListener);

			/// Add observer to determine list item dimensions
			ViewTreeObserver treeObserver = expandableListView.getViewTreeObserver();
			treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					View child = expandableListView.getChildAt(0);
					if (child != null) {
						int listHeight = expandableListView.getMeasuredHeight();
						int childHeight = child.getMeasuredHeight();
						expandableListAdapter.setParentAndGroupHeight(listHeight, childHeight);
						ViewTreeObserver observer = expandableListView.getViewTreeObserver();
						observer.removeOnPreDrawListener(this);
					}
					return true;
				}
			});
			// The container follows the expanded group's ticker so fetches and the pager use that
			// company.
			storyContainer.setTicker(expandableListAdapter.getTicker(currentGroup));

			/// Report initial state to analytics, unless orientation changed
			if (!configChanged) {
				String companyName = expandableListAdapter.getCompanyName(currentGroup);
				AnalyticsManager.logRelatedEvent(articleStory.printHeadline, companyName, "Related Tab", null);
			}
		} else {
			listView = (ListView) view.findViewById(R.id.related_content_list_view);
			listAdapter = new RelatedContentListAdapter(getActivity(), companies, articleStory.section, new CompanyClickListener());
			listView.setAdapter(listAdapter);
		}
	}

	private void setupStoryPager(View view, boolean fromDialog) {
		if (isTablet) {
			storyCompanyNameHeader = (TextView) view.findViewById(R.id.related_content_company_name_header);
			if (!TextUtils.isEmpty(expandableListAdapter.getCompanyName(currentGroup))) {
				storyCompanyNameHeader.setText(expandableListAdapter.getCompanyName(currentGroup));
			}

			view.findViewById(R.id.related_content_story_back_button_container).setOnClickListener(backButtonClickListener);
			view.findViewById(R.id.related_content_close_story_button).setOnClickListener(closeButtonClickListener);
		}

		viewPager = (ViewPager) view.findViewById(R.id.related_content_view_pager);
		pagerAdapter = new RelatedContentStoryPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pagerOnPageChangeListener);

		// With a related story id, the pager opens on it; on phones the panel then shows the
		// company name and an enabled up button.
		if (!TextUtils.isEmpty(relatedStoryId)) {
			goToDetailStory(relatedStoryId, false);

			if (!isTablet && panelListener != null) {
				panelListener.setPanelTitle(storyContainer.getCompany());
				panelListener.setPanelUpButtonEnabled(true);
			}
		} else if (isTablet && fromDialog) {
			//// Tablet, related content dialog story click
			String companyName = expandableListAdapter.getCompanyName(currentGroup);
			AnalyticsManager.logRelatedEvent(articleStory.printHeadline, companyName, "Article", null);
		}
	}

	private void setupCompanyDetails(View view) {
		detailsFrameLayout = (FrameLayout) view.findViewById(R.id.related_content_company_details_container);
		// When reopening on a story, the phone details view is rebuilt from the container so going
		// up returns to that company.
		if (!TextUtils.isEmpty(relatedStoryId)) {
			detailsFrameLayout.removeAllViews();
			headerAndStoriesView = new RelatedContentHeaderAndStoriesView(getActivity());
			detailsFrameLayout.addView(headerAndStoriesView);

			headerAndStoriesView.populate(storyContainer.getCompany(), storyContainer.getTicker());
			adViewFlipper = (AdViewFlipper) detailsFrameLayout.findViewById(R.id.related_content_ad);
		}
	}

	public int getCurrentSelectedCompany() {
		return currentGroup;
	}

	/**
	 * Returns 0, the list index, when no flipper was built, for example when the article has no
	 * companies.
	 */
	public int getCurrentDisplayedChild() {
		return viewFlipper != null ? viewFlipper.getDisplayedChild() : 0;
	}

	/**
	 * Strips the symbol suffix, resets the container to this company, rebuilds the header view and
	 * flips to details; the child-changed listener then shows the ad and starts the stock timer.
	 */
	private void goToCompanyDetails(String company, String ticker) {
		company = formatCompanyName(company);

		storyContainer.clear();
		storyContainer.setTicker(ticker);
		storyContainer.setCompany(company);

		if (!isTablet && panelListener != null) {
			panelListener.setPanelTitle(company);
			panelListener.setPanelUpButtonEnabled(true);
		}

		detailsFrameLayout.removeAllViews();
		headerAndStoriesView = new RelatedContentHeaderAndStoriesView(getActivity());
		detailsFrameLayout.addView(headerAndStoriesView);

		headerAndStoriesView.populate(company, ticker);
		adViewFlipper = (AdViewFlipper) detailsFrameLayout.findViewById(R.id.related_content_ad);
		viewFlipper.setDisplayedChild(FLIPPER_PHONE_COMPANY_DETAILS_VIEW);
	}

	private class CompanyClickListener implements RelatedContentListAdapter.CompanyClickListener {
		@Override
		public void onCompanyClicked(String companyName) {
			// The lookup uses the raw name, since the map keys are unformatted; names not in the
			// map are ignored.
			String ticker = companyTickerMap.get(companyName);
			if (ticker != null) {
				goToCompanyDetails(companyName, ticker);
				// Remove any symbols etc in the company name before logging
				companyName = formatCompanyName(companyName);
				AnalyticsManager.logRelatedEvent(articleStory.printHeadline, companyName, "Related Tab", null);
			}
		}
	}

	/**
	 * Uses currentViewpagerItem, so it describes the page last selected; a missing story is logged
	 * with a null headline.
	 */
	private void reportStorySwipe() {
		String companyName = isTablet ? expandableListAdapter.getCompanyName(currentGroup) : storyContainer.getCompany();
		RelatedContentStory relatedStory = pagerAdapter.getStory(currentViewpagerItem);
		AnalyticsManager.logRelatedEventDelayed(articleStory.printHeadline, companyName, "Related Tab",
												relatedStory != null ? relatedStory.headline : null);
	}

	/**
	 * Phones only: switching children starts or stops the stock timer, shows or destroys the ad,
	 * and updates the panel title and up button.
	 */
	private class ChildChangedListener implements AnimatedViewFlipper.ChildChangedListener {
		@Override
		public void onChildChanged(int child) {
			if (!isRunning) {
				return;
			}

			String companyName = storyContainer.getCompany();
			switch (child) {
				case FLIPPER_PHONE_COMPANY_DETAILS_VIEW:
					if (adListener != null && adViewFlipper != null && !TextUtils.isEmpty(companyName)) {
						adListener.setRelatedAd(adViewFlipper, articleStory.section, companyName);
					}
					if (!isTablet && panelListener != null) {
						if (!TextUtils.isEmpty(companyName)) {
							panelListener.setPanelTitle(companyName);
						}
						panelListener.setPanelUpButtonEnabled(true);
					}
					handler.postDelayed(timerRunnable, STOCK_REFRESH_MILLIS);
					break;
				case FLIPPER_LIST_VIEW:
					if (adListener != null && !TextUtils.isEmpty(companyName)) {
						adListener.destroyRelatedAd(articleStory.section, companyName);
					}
					handler.removeCallbacks(timerRunnable);
					if (!isTablet && panelListener != null) {
						panelListener.setPanelTitle(getString(R.string.related_content_companies_mentioned));
						panelListener.setPanelUpButtonEnabled(false);
					}
					break;
				case FLIPPER_STORY_PAGER_VIEW:
					handler.removeCallbacks(timerRunnable);
					if (!isTablet && panelListener != null) {
						if (!TextUtils.isEmpty(companyName)) {
							panelListener.setPanelTitle(companyName);
						}
						panelListener.setPanelUpButtonEnabled(true);
					}
					break;
			}
		}
	}

	// Remove any finance symbols at the end of company name
	private String formatCompanyName(String companyName) {
		int omiTickerStart;
		String formattedName = null;

		if (!TextUtils.isEmpty(companyName)) {
			omiTickerStart = companyName.indexOf("(");
			if (omiTickerStart > 0) {
				formattedName = companyName.substring(0, omiTickerStart);
			} else {
				formattedName = companyName;
			}
		}
		return formattedName;
	}

	/**
	 * Bound to the thread that creates the fragment; the stock timer and fetch results both run
	 * through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Phones step back from pager to details to list. It returns false on the list, on tablets or
	 * while not running, so the caller handles the press.
	 */
	@Override
	public boolean onUpPressed() {
		boolean fragmentHandledPress = false;

		if (!isTablet && isRunning) {
			int currentView = viewFlipper.getDisplayedChild();
			switch (currentView) {
				case FLIPPER_STORY_PAGER_VIEW:
					viewFlipper.setDisplayedChild(FLIPPER_PHONE_COMPANY_DETAILS_VIEW);
					fragmentHandledPress = true;
					break;
				case FLIPPER_PHONE_COMPANY_DETAILS_VIEW:
					viewFlipper.setDisplayedChild(FLIPPER_LIST_VIEW);
					fragmentHandledPress = true;
					break;
			}
		}

		return fragmentHandledPress;
	}
}
