/*
 * Shows one issue's stories on a phone, one story page at a time, inside a StoryFragment. onCreate
 * builds the layout and button listeners in init, then starts RequestStoriesAsyncTask. That task
 * loads the issue from CacheManager off the main thread and asks ReaderManager for the story ids
 * and portrait page contents; its onPostExecute calls loadContent, which logs analytics and
 * installs the fragment. As the reader pages, onPageSelected updates currentSection, storyId and
 * currentPositionInSection, which are also saved and restored with instance state. onNewIntent
 * resets these and reruns the task, while onResume and onPause register and unregister a local
 * receiver for clipping updates.
 */
package com.torlelor.bbwa.issue;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.customviews.LoadingView;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.panel.PanelManager;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.subscription.SubscriptionPreviewCheck;
import com.torlelor.bbwa.tooltips.TooltipManager;
import com.torlelor.bbwa.update.UpdateManager;

import java.util.ArrayList;

/**
 * Phone screen that displays the stories of an issue.
 */

public class IssuePhoneStoryActivity extends IssueBaseActivity implements
		IssueListener {
	private static final String TAG = IssuePhoneStoryActivity.class
			.getSimpleName();

	/**
	 * Portrait page contents for the whole issue, filled by the background task and handed to
	 * every new StoryFragment; a non-null value also lets the task skip reloading the same issue.
	 */
	private ArrayList<PageContent> pageContents;
	/**
	 * Index of the visible page within currentSection; StoryFragment.newInstance receives it so a
	 * rebuilt fragment reopens on that page. It is reset to 0 on a new intent.
	 */
	private int currentPositionInSection;

	/**
	 * Task currently loading stories, or null when none is running; any old task is cancelled
	 * before a new one starts.
	 */
	private RequestStoriesAsyncTask requestStoriesAsyncTask;

	/**
	 * Extras go under keys taken from string resources, so whatever reads them must use the same
	 * resource ids.
	 */
	public static Intent createIntent(final Context context,
			final String issueId, final String storyId,
			final boolean showAudioOnComplete, final String clickSource) {
		Intent intent = new Intent(context, IssuePhoneStoryActivity.class);
		intent.putExtra(context.getString(R.string.tag_issue_id), issueId);
		intent.putExtra(context.getString(R.string.tag_story_id), storyId);
		intent.putExtra(context.getString(R.string.tag_show_audio_on_complete),
				showAudioOnComplete);
		intent.putExtra(context.getString(R.string.tag_click_source),
				clickSource);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(getString(R.string.tag_toc_tab), currentSection);
		outState.putString(getString(R.string.tag_story_id), storyId);
		outState.putInt(getString(R.string.tag_position_in_section),
				currentPositionInSection);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentSection = savedInstanceState.getString(getString(R.string.tag_toc_tab));
		storyId = savedInstanceState.getString(getString(R.string.tag_story_id));
		currentPositionInSection = savedInstanceState.getInt(getString(R.string.tag_position_in_section));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SubscriptionPreviewCheck.startIfNeeded(this);

		// Request latest update info
		UpdateManager.requestUpdateInfo(this);

		// Keeps onResume from calling loadContent before the task has produced any data;
		// loadContent sets it false only when it finishes while the activity is hidden.
		fetchingData = true;
		// ReaderManager.prepareIssue fills this list, and it is passed to each StoryFragment.
		storyIdsWithAllAudio = new ArrayList<String>();

		init();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that loadContent later removes the show-audio extra from
		// this intent rather than the old one.
		setIntent(intent);
		issueId = intent.getStringExtra(getString(R.string.tag_issue_id));
		this.storyId = intent.getStringExtra(getString(R.string.tag_story_id));
		// Clearing the issue makes the task's reload check fail, so the new issue is loaded even
		// when page contents are already held.
		this.issue = null;
		this.showMenuItems = false;
		this.currentPositionInSection = 0;
		loadingView.setLoading();

		// A cancelled AsyncTask never reaches onPostExecute, so the old load cannot call
		// loadContent over the new one.
		if (requestStoriesAsyncTask != null) {
			requestStoriesAsyncTask.cancel(true);
			requestStoriesAsyncTask = null;
		}

		requestStoriesAsyncTask = new RequestStoriesAsyncTask();
		requestStoriesAsyncTask.execute();
	}

	private void init() {
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.issue_story_layout);

		View content = (View) findViewById(R.id.panel_container);
		View shadeOverlay = (View) findViewById(R.id.shade_overlay);
		View panelContainerView = (View) findViewById(R.id.bottom_panel);
		panelManager = new PanelManager(content, null, shadeOverlay, null,
				panelContainerView);

		loadingView = (LoadingView) findViewById(R.id.story_loading_view);
		loadingView.setLoading();

		actionBarUpOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An open panel whose fragment implements UpButtonListener gets the press first;
				// if onUpPressed returns true, the press is consumed there. Otherwise the issue's
				// IssuePhoneActivity is started and this screen finishes.
				if (panelManager.isDisplayed()) {
					Fragment fragment = getPanelFragment();
					if (fragment != null && fragment instanceof UpButtonListener) {
						if (((UpButtonListener) fragment).onUpPressed()) {
							return;
						}
					}
				}

				Intent parentActivityIntent = IssuePhoneActivity
						.createIntent(IssuePhoneStoryActivity.this, issueId,
								false);
				startActivity(parentActivityIntent);

				finish();

				AnalyticsManager.logNavButtonEvent("Up");
				AnalyticsManager.cancelArticleOrSectionEventDelayed();
			}
		};
		actionBarCustomView.setOnClickListener(actionBarUpOnClickListener);
		actionBarCustomView
				.setBackgroundResource(R.drawable.list_selector_holo_light);

		final ImageView clippingsButton = ((ImageView) findViewById(R.id.clippings_button));
		// Toggles the clip state of the current story. A clipped story whose clipped copy has a
		// note shows the delete dialog instead, and the toast, cache update and analytics below
		// are skipped.
		clippingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Story story = CacheManager.getInstance(
						IssuePhoneStoryActivity.this).getStory(storyId);
				if (story != null) {
					boolean shouldDisplayToast = true;

					if (story.hasClipped) {
						// Display confirm dialog if note is not empty
						Story clippedStory = CacheManager.getInstance(
								IssuePhoneStoryActivity.this).getClippedStory(
								storyId);
						if (clippedStory != null && clippedStory.hasNote) {
							shouldDisplayToast = false;
							displayDeleteClippingDialog();
						} else {
							CustomToast.createStyledToast(
									IssuePhoneStoryActivity.this,
									getString(R.string.article_unclipped_message),
									false);
							clippingsButton.setSelected(false);
						}
					} else {
						CustomToast.createStyledToast(
								IssuePhoneStoryActivity.this,
								getString(R.string.article_clipped_message),
								false);
						clippingsButton.setSelected(true);
					}

					if (shouldDisplayToast) {
						CacheManager.getInstance(IssuePhoneStoryActivity.this)
								.processStoryClipped(storyId, false);

						// The label and action name are chosen from story.hasClipped on the Story
						// object fetched at the start of this click.
						AnalyticsManager.logClippingEvent(
								story.hasClipped ? "Unclipped" : "Clipped",
								story.id, story.printHeadline, story.pubDate,
								story.section, story.authors, issue.date,
								issue.title,
								(story.hasClipped ? "clip.removed"
										: "clip.add"));
					}
				}
			}
		});
		findViewById(R.id.font_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFontPanel();
					}
				});
		findViewById(R.id.share_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showShareOptions();
					}
				});

		findViewById(R.id.related_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The related panel opens only when the story has at least one stock
						// index; otherwise the tap does nothing.
						if (storyId != null) {
							Story story = CacheManager.getInstance(
									IssuePhoneStoryActivity.this).getStory(
									storyId);
							if (story != null
									&& story.publicCompanies != null
									&& story.publicCompanies.getStockIndexes() != null
									&& story.publicCompanies.getStockIndexes()
											.size() > 0) {
								showRelatedPanel(storyId, false);
							}
						}
					}
				});

		findViewById(R.id.note_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNotePanel(issueId, storyId);
					}
				});

		// Only onCreate calls init, so this reference is normally still null here.
		if (requestStoriesAsyncTask != null) {
			requestStoriesAsyncTask.cancel(true);
			requestStoriesAsyncTask = null;
		}

		requestStoriesAsyncTask = new RequestStoriesAsyncTask();
		requestStoriesAsyncTask.execute();
	}

	private class RequestStoriesAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// The cache is initialized on the background thread before any issue or story is read
			// from it.
			CacheManager.getInstance(IssuePhoneStoryActivity.this).initialize();

			if (!isCancelled()) {
				// Skips the reload when both issue and page contents are already held for this
				// issue; onNewIntent clears the issue to force a reload.
				if (issue == null || !TextUtils.equals(issueId, issue.id) || pageContents == null) {
					issue = CacheManager.getInstance(
							IssuePhoneStoryActivity.this).getIssue(issueId);
					// Ids and page contents are prepared only for an issue with an id and
					// sections; otherwise they keep their earlier values and loadContent still
					// runs with whatever is held.
					if (issue != null && issue.id != null
							&& issue.sections != null) {
						// Cache current cached issue id
						CacheManager.getInstance(IssuePhoneStoryActivity.this)
								.setCurrentCachedIssueId(issue.id);

						storyIds = ReaderManager
								.getInstance(IssuePhoneStoryActivity.this)
								.prepareIssue(issue, storyIdsWithAllAudio, true);
						pageContents = ReaderManager.getInstance(
								IssuePhoneStoryActivity.this)
								.getStoryContentsForPortrait(issue);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread. Clearing the reference means a later onNewIntent has no
			// finished task to cancel.
			loadContent();
			requestStoriesAsyncTask = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the current cached issue id that the task set while loading.
		CacheManager.getInstance(this).setCurrentCachedIssueId(null);
		// LocalBroadcastManager throws IllegalArgumentException when the receiver is not
		// registered, which is logged and ignored here.
		try {
			LocalBroadcastManager
					.getInstance(
							BusinessweekApplication.getInstance()
									.getApplicationContext())
					.unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			DebugUtils.Log.i(TAG, "Receiver already unregistered.");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(BusinessweekApplication
				.getInstance().getString(R.string.ACTION_CLIPPINGS_UPDATED));
		LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance())
				.registerReceiver(broadcastReceiver, filter);

		// A load that finished while the activity was hidden left fetchingData false, so its
		// content is shown now.
		if (!fetchingData) {
			loadContent();
		}
		// Refreshes the clip button, since clippings may have changed while the screen was paused.
		setStoryClipStatus();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					context.getString(R.string.ACTION_CLIPPINGS_UPDATED))) {
				// The podcast-stopped extra defaults to false, so only broadcasts that set it
				// refresh the media icon.
				boolean podcastStopped = intent.getBooleanExtra(
						context.getString(R.string.tag_podcast_stopped), false);
				if (podcastStopped) {
					updateMediaIconAnimation();
				}
				setStoryClipStatus();
			}
		}
	};

	@Override
	public void onBackPressed() {
		AnalyticsManager.logNavButtonEvent("Back");
		// An open panel is closed first; only a second back press leaves the screen.
		if (panelManager.isDisplayed()) {
			hidePanel();
		} else {
			super.onBackPressed();
			AnalyticsManager.cancelArticleOrSectionEventDelayed();
		}
	}

	private void loadContent() {
		// When hidden, the result is left for onResume to replay by setting fetchingData false.
		if (!activityVisible) {
			fetchingData = false;
			return;
		}

		// The fragment uses the story's own section when the story is cached; otherwise it falls
		// back to currentSection. When both are missing, no fragment is loaded, but the loading
		// view still reports success.
		Story story = CacheManager.getInstance(IssuePhoneStoryActivity.this)
				.getStory(storyId);
		if (story != null) {
			if (issue != null) {
				boolean eventQueued = AnalyticsManager
						.logArticleEventDelayed(story.id,
								story.printHeadline, story.pubDate,
								story.section, story.authors, issue.date,
								issue.title, clickSource, "click");
				// A page view is logged only when the article event was actually queued.
				if (eventQueued) {
					AnalyticsManager.logPageViewEventDelayed(issue.date);
				}
				AnalyticsManager.logPageAccessEvent(issue.date, issue.title,
						"click");
			}
			loadStoryFragment(story, story.section);
		} else if (currentSection != null) {
			loadStoryFragment(null, currentSection);
		}

		// The media panel opens 200 ms later. The flag is cleared and the extra removed so that a
		// replayed loadContent or a recreated activity does not open it again.
		if (showAudioOnComplete) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showMediaPanel(true);
				}
			}, 200);

			showAudioOnComplete = false;
			Intent intent = getIntent();
			intent.removeExtra(getString(R.string.tag_show_audio_on_complete));
		}

		loadingView.success();
		fetchingData = true;
	}

	private void loadStoryFragment(Story story, String section) {
		// Each call builds a new StoryFragment from the current issueId, storyId and position,
		// with the page contents and audio list held here.
		screenMode = SCREEN_MODE.STORY_MODE;
		showMenuItems = true;
		displayMenuItems(showMenuItems);
		displayStoryMenuItems(true, story != null ? story.id : null);

		StoryFragment storyFragment = StoryFragment.newInstance(issueId,
				storyId, section, currentPositionInSection);
		storyFragment.setStoryContents(pageContents, storyIdsWithAllAudio);

		loadFragmentInMainView(storyFragment, false);

		// A null issue here, such as after a failed load, leaves the section unknown.
		Issue.Section tocSection = issue != null ? issue.getSection(section)
				: null;
		// The title uses the section colour from ReaderUtils when the section is found in the
		// issue and black otherwise, with absolute position 0.
		setStoryTitle(tocSection, story, 0,
				tocSection != null ? ReaderUtils.getSectionColor(section,
						tocSection.specialSectionIndex, true) : getResources()
						.getColor(R.color.Black));
	}

	@Override
	public String getDisplayedSectionName() {
		return currentSection;
	}

	@Override
	public void endActivity() {
		// Flags the parent IssuePhoneActivity to end as well before this screen finishes.
		IssuePhoneActivity.setShouldEndActivity();
		finish();
	}

	@Override
	public void onFontChanged(boolean isTOC) {
		Fragment fragment = getCurrentFragment();
		// Only a StoryFragment is refreshed; the isTOC argument is not used here.
		if (fragment instanceof StoryFragment) {
			StoryFragment storyFragment = (StoryFragment) fragment;
			storyFragment.updateFont();
		}
	}

	@Override
	public void onPageSelected(Story story, String section, int positionInSection, int absolutePosition) {
		int sectionColor = 0;
		currentSection = section;
		currentPositionInSection = positionInSection;

		Issue.Section tocSection = issue.getSection(section);
		if (section != null) {
			if (section.equals("Endpaper")) {
				currentSection = "Highlights";
			}

			if (section.equalsIgnoreCase("Cover")
					|| section.equalsIgnoreCase("Endpaper")) {
				sectionColor = getResources().getColor(R.color.Black);
			} else if (section.equalsIgnoreCase("Highlights")) {
				sectionColor = ReaderUtils.getSectionColor("Highlights", 0,
						true);
			} else {
				sectionColor = ReaderUtils.getSectionColor(tocSection.name,
						tocSection.specialSectionIndex, true);
			}
		}

		if (story != null) {
			storyId = story.id;
			displayStoryMenuItems(true, storyId);
			setStoryTitle(tocSection, story, absolutePosition, sectionColor);

			// The articles tooltip is offered only for stories with stock indexes and only while
			// the subscription is valid.
			if (story.publicCompanies != null
					&& story.publicCompanies.getStockIndexes() != null
					&& story.publicCompanies.getStockIndexes().size() > 0) {
				boolean subscriptionValid = SubscriptionHelper
						.isSubscriptionValid(ConfigManager.getInstance(this));
				if (subscriptionValid) {
					TooltipManager.getInstance().show(this,
							TooltipManager.ARTICLES);
				}
			}

			// Request an interstitial ad for the selected section
			requestInterstitialAd(section);
		} else {
			// A page with no story clears storyId, so the clip, related and note buttons act on no
			// story, and the story menu items are hidden.
			storyId = null;
			displayStoryMenuItems(false, null);
			setTitle(section, "", sectionColor);
		}
	}

	@Override
	public void onTOCPageSelected(int absolutePosition, boolean showMenuItems) {
		// purposely empty
	}

	@Override
	public void loadTOC(String tocTag, boolean displayTOC,
			boolean createNew, TOCSource source) {
		// purposely empty
	}

	@Override
	public void loadStory(String storyId, String sectionName,
			String clickSource) {
		// purposely empty
	}
}
