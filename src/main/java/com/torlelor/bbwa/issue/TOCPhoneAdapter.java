/*
 * Supplies the two pages of a ViewPager for one issue on phones: page 0 shows the issue cover
 * image, and page 1 shows a story list fed by the supplied highlights adapter, under a header
 * image that can play or download the cover video. instantiateItem builds each page and remembers
 * the container it was given. notifyVideoDownloadStarted later uses that container to find the
 * list page by its tag and refresh the video controls through updateVideoStatus. Download state is
 * read from CacheManager and DownloadManager, and the header's flipper and overlay are handed to a
 * DownloadReceiver for progress updates.
 */
package com.torlelor.bbwa.issue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.analytics.AnalyticsUtils;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.customviews.MaxScaleImageView;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadReceiver;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.reader.PageContent;
import com.torlelor.bbwa.video.VideoActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class TOCPhoneAdapter extends PagerAdapter {
	
    /**
     * Set on the root of the list page so notifyVideoDownloadStarted can find it again with
     * findViewWithTag.
     */
    private static final String HIGHLIGHTS_VIEW_CONTAINER = "highlights_view_container";

	/**
	 * Fixed at two pages, cover and list; nothing in the shown code changes it.
	 */
	private int pageCount = 2;
    private PageContent pageContent;
    private Issue issue;
    private HighlightsPhoneAdapter highlightsPhoneAdapter;
    private AdListener adListener;
    /**
     * Container from the most recent instantiateItem call; while it is null,
     * notifyVideoDownloadStarted does nothing.
     */
    private ViewGroup viewContainer;

	/**
	 * The context argument is not stored; pages take their context from the container they are
	 * added to.
	 */
	public TOCPhoneAdapter(Context context, Issue issue, HighlightsPhoneAdapter highlightsPhoneAdapter,
			AdListener adListener) {
		this.issue = issue;
		this.highlightsPhoneAdapter = highlightsPhoneAdapter;
		this.adListener = adListener;
	}
	
	/**
	 * Null-safe, and lets the story list redraw after its data changes without rebuilding any
	 * page.
	 */
	public void refreshHighlights() {
		if (highlightsPhoneAdapter != null) {
			highlightsPhoneAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the inflated page view itself, so identity
		// comparison is enough.
		return (view == object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so the click listeners created below can use it after this method returns.
		final Context context = container.getContext();
		View view = null;
		// Overwritten on every call, so it always points at the latest container seen.
		this.viewContainer = container; 
		if(position == 0) {
            // add the cover image page
            view = LayoutInflater.from(context).inflate(R.layout.issue_cover_image_layout, null);
        	final ImageView imageView = (ImageView) view.findViewById(R.id.issue_cover_image);
        	Drawable drawable = imageView.getDrawable();
        	// The image is loaded only if the layout supplies no drawable, or a bitmap drawable
        	// with no bitmap.
        	if (drawable == null ||
        			drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() == null) {
        		String coverImageUrl = null;
        		if (issue.coverImages.preferredPortrait != null) {
        			coverImageUrl = issue.coverImages.preferredPortrait.url;
        		}
        		
        		// The preferred portrait URL wins; otherwise the plain portrait URL is used, which
        		// may itself be null.
        		if (coverImageUrl == null) {
        			coverImageUrl = issue.coverImages.portrait;
        		}
                CacheManager.getInstance(context).loadImageAsync(imageView, coverImageUrl, issue.id, null, null, ImageView.ScaleType.FIT_CENTER);
        	}

            container.addView(view, 0);
		}
		else {
			// add the highlights
            view = LayoutInflater.from(context).inflate(R.layout.highlights_fragment_layout, null);
            // Only this page gets the tag, so the lookup in notifyVideoDownloadStarted can never
            // land on the cover page.
            view.setTag(HIGHLIGHTS_VIEW_CONTAINER);
            final ListView tocListView = (ListView) view.findViewById(R.id.toc_list);
            tocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only rows whose tag is a String are treated as stories, and that tag is used
					// as the story id; other rows are ignored.
					if (view.getTag() instanceof String) {
						String storyId = (String) view.getTag();
						Story story = CacheManager.getInstance(context).getStory(storyId);
						// Analytics are logged only when the story is in the cache, but the story
						// screen opens either way.
						if (story != null) {
							AnalyticsManager.logTocEvent(story.printHeadline, story.section);
						}
						context.startActivity(IssuePhoneStoryActivity.createIntent(view.getContext(), issue.id, storyId, false,
								"source.menu"));
					}
				}
			});
            
			// make the layout into a header for the list view
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated against the list without attaching it, so it gets list layout params and
			// can be added as a header.
			View imageContainer = inflater.inflate(R.layout.toc_image_header, tocListView, false);
			final ImageView tocHeaderImage = (ImageView) imageContainer.findViewById(R.id.toc_header_image);
			final ViewFlipper viewFlipper = (ViewFlipper) imageContainer.findViewById(R.id.toc_header_view_flipper);
			final View overlay = imageContainer.findViewById(R.id.toc_header_overlay);
			View downloadButton = imageContainer.findViewById(R.id.toc_header_download_button);
			
			/* Code for Video */
			if (issue.coverVideo != null) {
				String coverImageUrl = null;
				if (issue.coverVideo.preferredPortrait != null) {
					coverImageUrl = issue.coverVideo.preferredPortrait.url;
				}
				
				// If there is no preferred portrait, the landscape image is used instead.
				if (coverImageUrl == null) {
					coverImageUrl = issue.coverVideo.landscapeImage;
				}
				if (!TextUtils.isEmpty(coverImageUrl)) {
					if (tocHeaderImage instanceof MaxScaleImageView) {
						MaxScaleImageView imageView = (MaxScaleImageView) tocHeaderImage;
						// Pins the header image to 642 by 424 when the view is a
						// MaxScaleImageView.
						imageView.setDimensions(642, 424);
						imageView.setMaxWidth(true);
					}
					// Video counts as available if either a download URL or a stream embed code
					// exists.
					boolean videoAvailable = false;
					if (issue.getVideoUrl() != null || issue.getVideoEmbedCode() != null) {
						videoAvailable = true;
					}

					// Without video the flipper and overlay are hidden, so the header works only
					// as a still picture.
					if (videoAvailable == false) {
						viewFlipper.setVisibility(View.GONE);
						overlay.setVisibility(View.GONE);
					} else {
						viewFlipper.setVisibility(View.VISIBLE);
					}
					
					CacheManager.getInstance(context).loadImageAsync(
							tocHeaderImage, coverImageUrl, issue.id, null, null, ImageView.ScaleType.FIT_CENTER);
                    if (videoAvailable) {
                        tocHeaderImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String videoUrl = issue.getVideoUrl();
                                String videoStreamEmbedCode = issue.getVideoEmbedCode();
                                DownloadStatus videoStatus = CacheManager.getInstance(context).getCoverVideoStatus(videoUrl);
                                if (videoStatus != null && videoStatus == DownloadStatus.DOWNLOADED) {
                                    String videoPath = CacheUtils.getVideoPath(videoUrl, issue.id);
                                    Intent videoIntent = VideoActivity.createIntent(context, videoPath, videoUrl, issue.id,
                                            issue.date, "Highlights");
                                    context.startActivity(videoIntent);
									PodcastManager.getInstance().pause();
                                } else if (videoStreamEmbedCode != null) {
                                    Intent videoIntent = VideoActivity.createIntent(context, videoStreamEmbedCode, issue.id,
                                            AnalyticsUtils.generateIssueString(issue.date, "Highlights"),
                                            "Highlights", false);
                                    context.startActivity(videoIntent);
									PodcastManager.getInstance().pause();
                                }
                            }
                        });
                        
                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String videoUrl = issue.getVideoUrl();
                                if (videoUrl != null) {
                                    // The overlay is wrapped in a list because the receiver takes
                                    // a list of extra views to update during the download.
                                    ArrayList<View> customOverlays = new ArrayList<View>(Arrays.asList(overlay));
                                    // The new Handler binds to the thread running the click, the
                                    // UI thread, so the receiver's view updates run there.
                                    DownloadReceiver receiver = new DownloadReceiver(new Handler(), viewFlipper, null, customOverlays);
                                    DownloadManager.getInstance(context).downloadVideo(videoUrl, issue.id, receiver);
                                }
                            }
                        });
                        // Sets the initial flipper and overlay state from any download already
                        // queued, running or finished.
                        updateVideoStatus(context, viewFlipper, overlay);
                    }

					tocHeaderImage.setVisibility(View.VISIBLE);
				} else {
					// An empty or missing image URL hides the whole header, video controls
					// included.
					tocHeaderImage.setVisibility(View.GONE);
					viewFlipper.setVisibility(View.GONE);
					overlay.setVisibility(View.GONE);
				}
			}
			// Added before setAdapter, since older Android versions throw if a header is added
			// after the adapter is set.
			tocListView.addHeaderView(imageContainer);

			tocListView.setAdapter(highlightsPhoneAdapter);

            container.addView(view, 0);
		}
		return view;
	}

	
	public PageContent getAdPageContent() {
		return pageContent;
	}

	/**
	 * Notify videoDownloadStarted 
	 */
	public void notifyVideoDownloadStarted() {
		// find the view & update the view
        if (viewContainer != null) {
    		// Null if the list page has not been built or has since been removed from the
    		// container.
    		View view = viewContainer.findViewWithTag(HIGHLIGHTS_VIEW_CONTAINER);
            if (view != null) {
                ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.toc_header_view_flipper);
                View overlay = view.findViewById(R.id.toc_header_overlay);
                updateVideoStatus(view.getContext(), viewFlipper, overlay);
            }       
        }
	}
	
	/**
	 * Chooses how the download controls look from the stored status. Example: status QUEUED with a
	 * live receiver shows flipper child 1 and lets the receiver take over. A finished download or
	 * an available embed code hides both views, because the video can already play. No status
	 * resets the flipper to child 0 and shows both views.
	 */
	private void updateVideoStatus(Context context, ViewFlipper viewFlipper, View overlay) {
        String videoUrl = issue.getVideoUrl();
        DownloadStatus videoStatus = null;
        DownloadReceiver receiver = null;
        // Without a download URL, both status and receiver stay null, so only the embed-code check
        // or the reset branch can apply.
        if (videoUrl != null) {
            videoStatus = CacheManager.getInstance(context).getCoverVideoStatus(videoUrl);
            receiver = DownloadManager.getInstance(context).getDownloadReceiver(videoUrl);
        }
        if ((videoStatus != null && videoStatus == DownloadStatus.DOWNLOADED) ||
                issue.getVideoEmbedCode() != null) {
            viewFlipper.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        } else if (videoStatus == DownloadStatus.DOWNLOADED) {
            viewFlipper.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        } else {
            // check QUEUED, IN_PROGRESS status                                        
            if (videoStatus == DownloadStatus.QUEUED && receiver != null) {
                viewFlipper.setDisplayedChild(1);
                // A fresh overlay list is passed so the receiver updates these views rather than
                // the ones it was created with.
                receiver.updateView(viewFlipper, null, new ArrayList<View>(Arrays.asList(overlay)));
            } else if (videoStatus == DownloadStatus.IN_PROGRESS && receiver != null) {
                // Unlike the QUEUED branch, the displayed child is left as it is, and the receiver
                // sets it.
                receiver.updateView(viewFlipper, null, new ArrayList<View>(Arrays.asList(overlay)));
            } else {
                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }
}
