/*
 * Supplies pages to a ViewPager from a list of PageContent entries, building for each position a
 * blank white view, a highlights page, a section table-of-contents web view, or a story view. The
 * highlights page has a cover image, optional cover-video controls and a lead-story list, and the
 * story view is either native or a web view. instantiateItem remembers the last container it was
 * given, which notifyVideoDownloadStarted later searches by tag to refresh the highlights page's
 * download indicator. markPageSelected records the visible position so web views built afterwards
 * for that position start out marked visible. destroyItem lets the ad listener release ads before
 * the page view is removed.
 */
package com.torlelor.bbwa.issue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsUtils;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.customviews.MaxScaleImageView;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadReceiver;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.reader.ReaderListener;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderWebView;
import com.torlelor.bbwa.video.VideoActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is the adapter for tablets. It manages the ViewPager and 
 * gives pages to the Issue Reader
 */
public class TOCTabletAdapter extends PagerAdapter {
	
	/**
	 * Tag set on the highlights root view so notifyVideoDownloadStarted can find it again with
	 * findViewWithTag.
	 */
	private static final String HIGHLIGHTS_VIEW_CONTAINER = "highlights_view_container";
	
	private Issue issue;
	private ArrayList<PageContent> pageContents;
	private ArrayList<Story> leadStories;
	private ArrayList<Integer> sectionColorsForLeadStories;
	private IssueListener issueListener;
	private AdListener adListener;
	private ArrayList<String> storyIdsWithAllAudio;
	private ReaderListener readerListener;
	/**
	 * Position last passed to markPageSelected; it stays -1 until then, so no freshly built web
	 * view is marked visible.
	 */
	private int mVisiblePagePos = -1;
	/**
	 * Container from the latest instantiateItem call; while it is null, notifyVideoDownloadStarted
	 * does nothing.
	 */
	private ViewGroup viewContainer;
	
	
	/**
	 * Keeps the passed lists by reference, so later changes to them show through getCount and page
	 * building; the ad and issue listeners may be null and are checked before each use.
	 */
	public TOCTabletAdapter(Issue issue, ArrayList<PageContent> tocEntries, ArrayList<Story> leadStories,
			ArrayList<Integer> sectionColorsForLeadStories,  ArrayList<String> storyIdsWithAllAudio,
			IssueListener issueListener, AdListener adListener, ReaderListener readerListener) {
		super();
		this.issue = issue;
		this.pageContents = tocEntries;
		this.leadStories = leadStories;
		this.sectionColorsForLeadStories = sectionColorsForLeadStories;
		this.issueListener = issueListener;
		this.adListener = adListener;
		this.storyIdsWithAllAudio = storyIdsWithAllAudio;
		this.readerListener = readerListener;
	}
	
	/**
	 * Returns the number of views available.
	 * @return The number of views available.
	 */
	@Override
	public int getCount() {
		// A null list yields zero pages rather than an exception.
		return pageContents != null ? pageContents.size() : 0;
	}
	
	/**
	 * Returns the position of the requested TOC Wrapper
	 * @return position of TOC Wrapper requested, or 0 if not found
	 */
	public int getTOCPosition(String sectionName, int positionInSection, boolean displayTOC) {
		// Counts the matching section starts seen so far; it starts at -1 so the first match
		// becomes index 0.
		int tempPositionInSection = -1;
		if(sectionName != null && pageContents != null) {
			for(int i = 0; i < pageContents.size(); i++) {
				PageContent tocContent = pageContents.get(i);
				// Only entries with pageIndex 0 count, so later pages of the same entry are
				// skipped, and the name match ignores case. Example: with positionInSection 1 and
				// matches at list positions 3 and 7, the counter becomes 0 at 3 and 1 at 7, so 7
				// is returned; with displayTOC true, 3 is returned.
				if(tocContent.sectionName != null && 
						sectionName.equalsIgnoreCase(tocContent.sectionName) && tocContent.pageIndex == 0) {
					tempPositionInSection++;
					if(displayTOC || positionInSection == tempPositionInSection) {
						return i;
					}
				}
			}
		}
		
		// No match, a null sectionName or a null list all fall back to position 0.
		return 0;
	}
	
	/**
	 * Gets the TOC Wrapper requested
	 * @param position The position they are asking for
	 * @return The TOC Wrapper for the position given
	 */
	public PageContent getTOCWrapper(int position) {
		// No bounds or null check, so an out-of-range position throws.
		return pageContents.get(position);
	}
	
	/**
	 * Determines whether a page View is associated with a key object.
	 * @param view Page View to check for association with object
	 * @param object Object to check for association with View
	 * @return Whether or not the page View is associated with the key object
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own root view, which is what instantiateItem returns.
		return view == (View) object;
	}
	
	/**
	 * Remove a page for the given position.
	 * @param view The container from which we are removing the pagerAdapter
	 * @param position The position of the page to be removed
	 * @param object The same object that was returned by instantiateItem
	 */
	@Override
	public void destroyItem(View view, int position, Object object) {
		ViewPager vp = (ViewPager) view;
		View v = (View) object;
		// The entry is looked up by position, so the list must still hold it at this position when
		// the page is torn down.
		PageContent pageContent = pageContents.get(position);
		
		if(adListener != null) {
			adListener.destroyAd(pageContent);
		}
		
		vp.removeView(v);
	}
	
	/**
	 * Create the page for the given position.
	 * @param view The container in which the page will be shown
	 * @param position The page position you are interested in
	 * @return The page view that was added to the container
	 */
	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		Context context = view.getContext();
		View scrollView = null;
		// Overwritten on every call; notifyVideoDownloadStarted searches only this latest
		// container.
		viewContainer = view;
		PageContent pageContent = pageContents.get(position);
		
		if(pageContent.contentType == 4) {
			// get blank container
			scrollView = new View(context);
			scrollView.setBackgroundColor(BusinessweekApplication.getInstance().getResources().getColor(R.color.White));
			scrollView.setOnClickListener(null);
			// Inserted at index 0, as are highlights and story pages; only the section TOC page is
			// appended at the end.
			view.addView(scrollView, 0);
		}
		else if(pageContent.contentType == 3) {
			// Populate TOC Highlights 
			scrollView = populateHighlights(context, pageContent);
			view.addView(scrollView, 0);
		}
		else if(pageContent.contentType == 0) {
			// Populate TOC Page
			scrollView = LayoutInflater.from(context).inflate(R.layout.reader_web_view_layout, null);
			scrollView.setTag(Integer.valueOf(position));
			ReaderWebView webView = (ReaderWebView)scrollView.findViewById(R.id.reader_web_view);
			// When this position is already the selected one, the web view is flagged visible at
			// once instead of waiting for markPageSelected.
			if (mVisiblePagePos == position)
				webView.markVisible(true);
			View progress = scrollView.findViewById(R.id.reader_progress_view);
			View overlay = scrollView.findViewById(R.id.reader_overlay);
			webView.setViews(progress, overlay);
			
			if(adListener != null) {
				adListener.setInlineAd(webView, pageContent);
			}
			
			// Setup the webView to show the TOC of the section
			ReaderManager.getInstance(context).populateTOC(context, issue, pageContent.sectionName, webView, 
					BusinessweekApplication.isLandscape(), false);
			view.addView(scrollView);
		}
		else { // story page
			Story story = pageContent.story;
			// If story is a native article, use the native story view
			if(story.isNativeStory()) {
				scrollView = ReaderManager.getInstance(context).getNativeStoryView(context, pageContent, readerListener, 
						storyIdsWithAllAudio, false);
				view.addView(scrollView, 0);
			} 
			else {
				// get the webView and set the content
				scrollView = LayoutInflater.from(context).inflate(R.layout.reader_web_view_layout, null);
				scrollView.setTag(Integer.valueOf(position));
				ReaderWebView webView = (ReaderWebView)scrollView.findViewById(R.id.reader_web_view);
				if (mVisiblePagePos == position)
					webView.markVisible(true);
				View progress = scrollView.findViewById(R.id.reader_progress_view);
				View overlay = scrollView.findViewById(R.id.reader_overlay);
				webView.setViews(progress, overlay);
				
				if(adListener != null) {
					adListener.setInlineAd(webView, pageContent);
				}
				
				// In landscape, a true flag and the entry's pageIndex are passed so this pager
				// page shows that part of the story; in portrait, the flag is false and index 0 is
				// used.
				if(BusinessweekApplication.isLandscape()) {
					ReaderManager.getInstance(context).populateWebView(context, issue, pageContent.story, webView, 
							webView.getFontSize(), true, pageContent.pageIndex, false);
				}
				else {
					ReaderManager.getInstance(context).populateWebView(context, issue, pageContent.story, webView, 
							webView.getFontSize(), false, 0, false);
				}
				view.addView(scrollView, 0);
			}
		}
		
		// The returned root is the key later passed to isViewFromObject and destroyItem.
		return scrollView;
	}
	
	/**
	 * Refreshes the cover-video indicator on the highlights page if that page is in the last
	 * container; otherwise nothing changes.
	 */
	public void notifyVideoDownloadStarted() {
		if ( null != viewContainer ) {
			View highlightsView = viewContainer.findViewWithTag( HIGHLIGHTS_VIEW_CONTAINER );
			if ( null != highlightsView ) {
				ViewFlipper vf = (ViewFlipper)highlightsView.findViewById( R.id.toc_header_view_flipper );
				View overlay = highlightsView.findViewById( R.id.toc_header_overlay );
				updateVideoStatus( highlightsView.getContext(), vf, overlay );
			}
		}
	}
	
	/**
	 * Hides the flipper and overlay when the cover video is downloaded or has an embed code. When
	 * queued with a receiver, it shows flipper child 1 and binds the receiver; when in progress
	 * with a receiver, it only binds. Every other case resets to child 0 with both views visible,
	 * including a missing video URL or missing receiver.
	 */
	private void updateVideoStatus( Context context, ViewFlipper viewFlipper, View overlay ) {
		// Update the video download indicator
		String videoUrl = issue.getVideoUrl();
		DownloadStatus status = null;
		DownloadReceiver dr = null;
		if ( videoUrl != null ) {
			status = CacheManager.getInstance(context).getCoverVideoStatus(videoUrl);			
			dr = DownloadManager.getInstance(context).getDownloadReceiver( videoUrl );
		}
		
		if(status != null && status == DownloadStatus.DOWNLOADED || issue.getVideoEmbedCode() != null) {
			viewFlipper.setVisibility( View.GONE );
			overlay.setVisibility( View.GONE );
		} else if( status == DownloadStatus.DOWNLOADED )  {
			viewFlipper.setVisibility( View.GONE );
			overlay.setVisibility( View.GONE );
		} else if ( status == DownloadStatus.QUEUED && dr != null ) {
			viewFlipper.setDisplayedChild( 1 );
			ArrayList<View> views = new ArrayList<View>( Arrays.asList( overlay	));
			// Hands the flipper and overlay to the existing receiver so it can update them.
			dr.updateView( viewFlipper, null, views );
		} else if ( status == DownloadStatus.IN_PROGRESS && dr != null ) {
			ArrayList<View> views = new ArrayList<View>( Arrays.asList( overlay	));
			dr.updateView( viewFlipper, null, views );
		} else {
			viewFlipper.setDisplayedChild( 0 );
			viewFlipper.setVisibility( View.VISIBLE );
			overlay.setVisibility( View.VISIBLE );
		}
	}
	
	/**
	 * Builds the highlights page: picks the cover image for the current orientation, wires
	 * playback and download when a video URL or embed code exists, and fills the list with the
	 * lead stories.
	 */
	private View populateHighlights(final Context context, PageContent pageContent) {
		View scrollView = LayoutInflater.from(context).inflate(R.layout.toc_highlights_layout, null);
		scrollView.setTag( HIGHLIGHTS_VIEW_CONTAINER );
		
		ImageView image = (ImageView)scrollView.findViewById(R.id.toc_header_image);
		final ViewFlipper viewFlipper = ((ViewFlipper)scrollView.findViewById(R.id.toc_header_view_flipper));
		final View overlay = scrollView.findViewById( R.id.toc_header_overlay );
		final View downloadButton = scrollView.findViewById( R.id.toc_header_download_button );
		
		String url = null;
		String portraitUrl = null;
		String landscapeUrl = null;
		Image.ImageDetail portrait = null;
		Image.ImageDetail landscape = null;
		boolean videoAvailable = false;
		
		// A preferred image detail wins; otherwise the 2x URL is used when non-empty, else the
		// plain one. Without a cover video both URLs stay null and the image is hidden below.
		if ( issue.coverVideo != null ) {
			portrait = issue.coverVideo.preferredPortrait;
			landscape = issue.coverVideo.preferredLandscape;
			if ( portrait != null ) {
				portraitUrl = portrait.url;
			} else {
				if ( !TextUtils.isEmpty(issue.coverVideo.portraitImage_2x))
					portraitUrl = issue.coverVideo.portraitImage_2x;
				else
					portraitUrl = issue.coverVideo.portraitImage;
			}
			
			if ( landscape != null ) {
				landscapeUrl = landscape.url;
			} else {
				if ( !TextUtils.isEmpty( issue.coverVideo.landscapeImageAlt_2x ))
					landscapeUrl = issue.coverVideo.landscapeImageAlt_2x;
				else 
					landscapeUrl = issue.coverVideo.landscapeImageAlt;
			}
		}
		
		if ( BusinessweekApplication.isLandscape() ) {
			// landscape
			url = landscapeUrl;
		} else {
			// portrait
			url = portraitUrl;
		}
		
		if ( !TextUtils.isEmpty( url ) ) {
			if( issue.getVideoUrl() != null || issue.getVideoEmbedCode() != null ) {
				videoAvailable = true;
			}
			
			if ( !videoAvailable ) {
				viewFlipper.setVisibility( View.GONE );
				overlay.setVisibility( View.GONE );
			} else {
				viewFlipper.setVisibility( View.VISIBLE );
			}
			
			// Size hints come from the preferred image detail, with fixed fallbacks when it is
			// missing; portrait passes true to setMaxWidth and landscape passes false.
			if ( image instanceof MaxScaleImageView ) {
				MaxScaleImageView iv = (MaxScaleImageView)image;
				if ( BusinessweekApplication.isPortrait() ) {
					if ( portrait != null ) {
						iv.setDimensions( portrait.width, portrait.height );
					} else {
						iv.setDimensions( 728, 546 );
					}
					iv.setMaxWidth( true );
				} else {
					if ( landscape != null ) {
						iv.setDimensions( landscape.width, landscape.height );
					} else {
						iv.setDimensions( 642, 516 );
					}
					iv.setMaxWidth( false );
				}
			}
			CacheManager.getInstance(context).loadImageAsync(image, url, issue.id, null, null, ImageView.ScaleType.FIT_CENTER);
			
			if ( videoAvailable ) {
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Re-reads the issue at click time. A downloaded file plays from its cache
						// path; failing that, an embed code is played; with neither, the click
						// does nothing. Either playback pauses the podcast player.
						String videoURL = issue.getVideoUrl();
						String videoEmbedCode = issue.getVideoEmbedCode();
						DownloadStatus status = CacheManager.getInstance(context).getCoverVideoStatus(videoURL);
						
						if(status != null && status == DownloadStatus.DOWNLOADED) {
							String path = CacheUtils.getVideoPath(videoURL, issue.id);
							Intent intent = VideoActivity.createIntent(context, path, videoURL, issue.id, issue.date, "Highlights");
							context.startActivity(intent);
							PodcastManager.getInstance().pause();
						} else if(videoEmbedCode != null) {
							Intent intent = VideoActivity.createIntent(context, videoEmbedCode, issue.id, 
									AnalyticsUtils.generateIssueString(issue.date, "Highlights"), 
									"Highlights", false);
							intent.putExtra( context.getString(R.string.tag_video_title), issue.title );
							context.startActivity(intent);
							PodcastManager.getInstance().pause();
						}
					}
				});
				
				downloadButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String videoUrl = issue.getVideoUrl();
						if ( videoUrl != null ) {
							ArrayList<View> views = new ArrayList<View>( Arrays.asList( overlay	) );
							// A new receiver bound to this page's flipper and overlay goes to the
							// download manager; with only an embed code and no URL, the click is
							// ignored.
							DownloadReceiver dr = new DownloadReceiver( new Handler(), viewFlipper, null, views );
			    			DownloadManager.getInstance( context ).downloadVideo( videoUrl, issue.id, dr );
						}
					}
				});
				
				// Sets the initial indicator state; this is reached only when a video is
				// available.
				updateVideoStatus( context, viewFlipper, overlay );
			}
		} else {
			// Without an image URL, the image and all video controls are hidden.
			image.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.GONE);
			overlay.setVisibility( View.GONE );
		}
		
		AbsListView listView = (AbsListView)scrollView.findViewById(R.id.toc_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(issueListener != null) {
					// Rows carry their story id as a String tag; rows with any other tag, or a
					// missing issue listener, ignore the click.
					if(view.getTag() instanceof String) {	// get the storyID from the tag
						String storyID = (String)view.getTag();
						issueListener.loadStory(storyID, null, null);
					}
				}
			}
		});
		
		HighlightsTabletAdapter highlightsAdapter = new HighlightsTabletAdapter(issue, leadStories, sectionColorsForLeadStories,
				storyIdsWithAllAudio, listView);
		listView.setAdapter(highlightsAdapter);
		
		return scrollView;
	}
	
	/**
	 * Flags the page's web view visible, skipping pages without one, and remembers the position so
	 * a web view built later at that position starts visible.
	 */
	public void markPageSelected(View page, int position) {
		if (page != null) {
			ReaderWebView webView = (ReaderWebView)page.findViewById(R.id.reader_web_view);
			if (webView != null)
				webView.markVisible(true);
		}
		mVisiblePagePos = position;
	}
	
	/**
	 * Only clears the web view's flag; mVisiblePagePos keeps its value until the next
	 * markPageSelected.
	 */
	public void markPageUnselected(View page) {
		if (page != null) {
			ReaderWebView webView = (ReaderWebView)page.findViewById(R.id.reader_web_view);
			if (webView != null)
				webView.markVisible(false);
		}
	}
}
