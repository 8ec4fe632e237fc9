package com.torlelor.bbwa.issue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.LoadImageListener;
import com.torlelor.bbwa.customviews.MaxScaleImageView;
import com.torlelor.bbwa.customviews.TrappedViewPager;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.video.VideoActivity;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 
 * Activity to show full size story images, either as a single zoomable image
 * or as a swipeable view-pager gallery with page indicators.
 */
public class GalleryActivity extends BaseActivity {

	/**
	 * These are bundle keys for the pager position and for the analytics first-launch flag across
	 * recreation.
	 */
	private static final String CURRENT_POSITION = "CurrentPosition";
	private static final String FIRST_LAUNCH = "FirstLaunch";
	
	private ViewPager galleryViewPager;
	private LinearLayout pageSelectedDotLayout;
	
	/** data for the story and gallery */
	private String issueId;
	private String storyId;
	private Story story;
	private ArrayList<Image.ImageDetail> galleryImages;
	private ArrayList<Integer> galleryImageIndexes;
	private int galleryIndex;
	private boolean fromClippings;
	
	/** check the device type */
	private boolean isTablet = BusinessweekApplication.isTablet();
	
	/**
	 * True until an open event has been logged; it is saved and restored so that rotating the
	 * device does not log the open again.
	 */
	private boolean isFirstLaunch = true;
	
	/** whether the user is dragging the gallery pager */
	private boolean dragging = false;
	
	public static Intent createIntent(Context context, String issueId, String storyId, int galleryIndex, boolean fromClippings){
		Intent intent = new Intent(context, GalleryActivity.class);
		intent.putExtra(context.getString(R.string.tag_story_id), storyId);
		intent.putExtra(context.getString(R.string.tag_issue_id), issueId);
		intent.putExtra(context.getString(R.string.tag_gallery_index), galleryIndex);
		intent.putExtra(context.getString(R.string.tag_from_clippings), fromClippings);
		return intent;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set orientation to follow the device sensor
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		// Look for first launch to determine if we need to log analytics
		if(savedInstanceState != null)
			isFirstLaunch = savedInstanceState.getBoolean(FIRST_LAUNCH, false);
		
		// Read input data from intent
		issueId = getIntent().getStringExtra(getString(R.string.tag_issue_id));
		storyId = getIntent().getStringExtra(getString(R.string.tag_story_id));
		galleryIndex = getIntent().getIntExtra(getString(R.string.tag_gallery_index), 0);
		fromClippings = getIntent().getBooleanExtra(getString(R.string.tag_from_clippings), false);
		
		if (fromClippings) {
			story = CacheManager.getInstance(this).getClippedStory(storyId);
		} else {
			story = CacheManager.getInstance(this).getStory(storyId);
		}
		// A story no longer cached, e.g. after the process was restored, has no images to show
		if(story == null){
			finish();
			return;
		}
		
		// Fetch all images in this story
		boolean isHeaderImageTapped = initGallery(storyId, galleryIndex); 
		
		Crittercism.leaveBreadcrumb("GalleryActivity.onCreate(): IssueId=" + issueId + ", StoryId=" + storyId 
									+ ", GalleryIndex=" + galleryIndex + ", FromClippings=" + fromClippings);
		
		// Check for valid gallery
		if(galleryImages.size() != 0){
			
			// Load a scrollable view-pager gallery with swipe left or right
			if(isHeaderImageTapped){
				setContentView(R.layout.gallery_viewpager_layout);
				galleryViewPager = (TrappedViewPager) findViewById(R.id.gallery_viewpager);
				galleryViewPager.setAdapter(new GalleryAdapter());
				// A limit below 1 is raised to the ViewPager default of 1, so the pages next to
				// the current one are still built.
				galleryViewPager.setOffscreenPageLimit(0);
				
				setupPageIndicators();
			}
			// Load a viewer with a single full size image
			else{
				// A single image is always at position 0, since initGallery adds at most one image
				// on this path.
				setContentView(getGalleryView(0, false));
			}
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	if(galleryViewPager != null){
    		int currentPosition = galleryViewPager.getCurrentItem();
    		outState.putInt(CURRENT_POSITION, currentPosition);
    	}
    	outState.putBoolean(FIRST_LAUNCH, isFirstLaunch);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	// The pager exists only in the multi-image layout; for the single view the saved position
    	// is read but not used.
    	int currentPosition = savedInstanceState.getInt(CURRENT_POSITION, 0);
    	isFirstLaunch = savedInstanceState.getBoolean(FIRST_LAUNCH, false);
    	
    	if(galleryViewPager != null){
    		galleryViewPager.setCurrentItem(currentPosition, false);
    	}
    }
	
    
    /** Adapter for the gallery view pager. The PhotoViewAttacher used when loading an image
     * is cleaned up when its page is destroyed. */
    public class GalleryAdapter extends PagerAdapter{
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getGalleryView(position, true);
			container.addView(view, 0);
			
			return view;
		}
		
		/*
		 * Clean up the photoViewAttacher when the item is destroyed
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager vp = (ViewPager)container;
			View v = (View) object;
			// The tag is set in getGalleryView and may be null for the video page, which has no
			// attacher.
			PhotoViewAttacher attacher = (PhotoViewAttacher) v.getTag(R.id.gallery_photoview_attacher);
			if (attacher != null)
				attacher.cleanup();
			vp.removeView(v);
		}

		@Override
		public int getCount() {
			return galleryImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View)object;
		}
    }
    
    /** If there are multiple images, fetch the image indicators */
    private void setupPageIndicators(){
    	// Dots appear only when each image has its story index, so onPageSelected can look up
    	// galleryImageIndexes by pager position.
    	if(galleryImages.size() > 1 && galleryImages.size() == galleryImageIndexes.size()){
    		pageSelectedDotLayout = (LinearLayout) findViewById(R.id.gallery_dot_container);
        	
        	for(int imagePosition = 0; imagePosition < galleryImages.size(); imagePosition++){
        		
        		ImageView dot = new ImageView(this);
        		if(imagePosition == 0){
        			dot.setImageResource(R.drawable.ic_pagemark_a);
        		} else {
        			dot.setImageResource(R.drawable.ic_pagemark);
        		}
     
        		pageSelectedDotLayout.addView(dot);
        	}
        	
        	pageSelectedDotLayout.setVisibility(View.VISIBLE);
        	
        	galleryViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int state) {
					// Selections are logged only after a user drag, so programmatic moves such as
					// the restore in onRestoreInstanceState do not log an event.
					if(state == ViewPager.SCROLL_STATE_DRAGGING)
						dragging = true;
				}

				@Override
				public void onPageSelected(int position) {
					for(int imagePosition = 0; imagePosition < pageSelectedDotLayout.getChildCount(); imagePosition++){
	            		ImageView dot = (ImageView) pageSelectedDotLayout.getChildAt(imagePosition);
	                    if(position == imagePosition){
	                    	dot.setImageResource(R.drawable.ic_pagemark_a);
	                    } else {
	                    	dot.setImageResource(R.drawable.ic_pagemark);
	                    }
	            	}
					
					// Not initialization on load, so log analytics
					if(dragging){
						AnalyticsManager.logGalleryEvent(story.printHeadline, story.section, galleryImageIndexes.get(position));
					}
					// Reset on every selection, so one drag logs at most one event.
					dragging = false;
				}
            });
    	}
    }

    /** Initialize a gallery array of popup images
     * 
     * @param storyId Story Id
     * @param index Gallery image index
     * @return true if the view-pager gallery of all story images should be shown, false for a single image
     */
    private boolean initGallery(String storyId, int index){
    	
    	galleryImages = new ArrayList<Image.ImageDetail>();
    	galleryImageIndexes = new ArrayList<Integer>();
    	
    	// Fetch story images for the article
    	Story story;
    	if (fromClippings){
    		story = CacheManager.getInstance(this).getClippedStory(storyId);
    	} else {
    		story = CacheManager.getInstance(this).getStory(storyId);
    	}
    	// onCreate has already closed the screen for a story that is not cached; images.get(index)
    	// throws if index is out of range.
    	ArrayList<Image> images = story.images;
    	
    	/** Find the best popup image to display in the gallery view: the largest image
         * whose aspect ratio matches the current orientation.
         */
    	Image image = images.get(index);
    	// A popup graphic opens alone, as the largest "_gp." cut that fits the orientation.
    	if(image != null && image.isPopupGraphic()){
    		if(image.imageDetails != null){
	    		if(image.imageDetails.size() > 0){
		    		
	    			Image.ImageDetail selectedImageDetail = null;
		    		for(Image.ImageDetail imageDetail : image.imageDetails){
		    			// Only consider image cuts marked with "_gp."
		    			if(imageDetail.url.contains("_gp.") == false)
		    				continue;
		    			
		    			// Only look for images with the appropriate bounds
		    			// If orientation is portrait, look for the images with width / height at most 1,
		    			// and if it's landscape, look for the images with width / height at least 1.
		    			boolean isCandidate = false;
		    			if(BusinessweekApplication.isPortrait()){
		    				// A zero height gives Infinity, or NaN for 0/0. Infinity counts only
		    				// in landscape; NaN fails both tests.
		    				if((float)imageDetail.width / (float) imageDetail.height <= 1.0f){
		    					isCandidate = true;
		    				}
		    			} else {
		    				if((float) imageDetail.width / (float) imageDetail.height >= 1.0f){
		    					isCandidate = true;
		    				}
		    			}
		    			
		    			if(isCandidate){
		    				if(selectedImageDetail == null){
		    					selectedImageDetail = imageDetail;
		    				} else if(imageDetail.width >= selectedImageDetail.width &&
		    						imageDetail.height >= selectedImageDetail.height){
		    					selectedImageDetail = imageDetail;
		    				}
		    			}
		    		}
		    		
		    		if(selectedImageDetail != null){
		    			galleryImages.add(selectedImageDetail);
		    		}
		    		
		    		// Fall back on the first image if no candidate was found
		    		if(galleryImages.size() == 0)
		    			galleryImages.add(image.imageDetails.get(0));
				}
	    	}
    		
    	} else if (index <= 0) {
	    	
    		String imageCutBs;
    		if(isTablet){
    			// Tablets pass isPortrait and phones pass isLandscape, so the two device types ask
    			// for opposite orientation cuts.
    			imageCutBs = ReaderUtils.getDefaultImageSizeForOrientation(story, BusinessweekApplication.isPortrait());
    		} else {
    			imageCutBs = ReaderUtils.getDefaultImageSizeForOrientation(story, BusinessweekApplication.isLandscape());
    		}
    		// The fallback is always the cut for the true orientation flag, whatever the current
    		// orientation is.
    		String fallbackImageCutBs = ReaderUtils.getDefaultImageSizeForOrientation(story, true);
    		
    		if(imageCutBs != null || fallbackImageCutBs != null){
    			for(int i = 0; i < images.size(); i++){
    				boolean defaultCutFound = false;
    				Image tempImage = images.get(i);
    				
    				if(tempImage.imageDetails != null){
	    				Image.ImageDetail fallbackImage = null;
	    			
		        		for(Image.ImageDetail imageDetail : tempImage.imageDetails){
		        			// Preferred choice is the default image size for the orientation
		        			if(imageCutBs != null && imageCutBs.equalsIgnoreCase(imageDetail.sizeKey)){
		        				galleryImages.add(imageDetail);
		        				galleryImageIndexes.add(i);
		        				defaultCutFound = true;
		        				break;
		        				
		        			// Otherwise remember an image with the fallback size
		        			} else if(fallbackImageCutBs != null && fallbackImageCutBs.equalsIgnoreCase(imageDetail.sizeKey)){
		        				fallbackImage = imageDetail;
		        				// When there is no preferred cut, the first fallback match ends
		        				// the search; otherwise searching continues in case a preferred
		        				// cut comes later.
		        				if (imageCutBs == null)
		        					break;
		        			}
		        		}
		        		
		        		// If the default popup was not found, add the fallbackImage
		        		if(!defaultCutFound && fallbackImage != null){
		        			galleryImages.add(fallbackImage);
		        			galleryImageIndexes.add(i);
		        		}
    				}
    				// This is checked after each image, so the open is logged once, when the first
    				// image has been added, and only on first launch.
    				if (galleryImages.size() == 1 && galleryImageIndexes.size() == 1 && isFirstLaunch) {
						// Log analytics for thumbnail popups
						AnalyticsManager.logPopupThumbnailEvent(issueId, story.printHeadline, story.section);
	            		// Log analytics for gallery 
	            		AnalyticsManager.logGalleryEvent(story.printHeadline, story.section, galleryImageIndexes.get(0));
	            		isFirstLaunch = false;
            		}
    			}
    		}
    		
    		// Returns true even if no image qualified; onCreate then sees an empty list and shows
    		// nothing.
    		return true;
    		
    	} else if(image != null) {
    		// Any other image uses its first cut; this throws if imageDetails is null or empty.
    		galleryImages.add(image.imageDetails.get(0));
    	}
    	
    	// Log analytics for inline popups 
    	if(isFirstLaunch){
	    	AnalyticsManager.logPopupInlineEvent(issueId, story.printHeadline, story.section);
	    	// Logged with the tapped index, because galleryImageIndexes stays empty on the
	    	// single-image paths.
	    	AnalyticsManager.logGalleryEvent(story.printHeadline, story.section, index);
	    	isFirstLaunch = false;
    	}
    	
    	return false;
    }
    
	private void handleVideo(String storyId, int index){
        Story story;
    	if (fromClippings){
    		story = CacheManager.getInstance(this).getClippedStory(storyId);
    	} else {
    		story = CacheManager.getInstance(this).getStory(storyId);
    	}
    	// If the story is not cached
    	if(story == null)
    		return;
    	
    	// get the list of videos associated to the article
    	ArrayList<Story.RelatedItem> relatedVideos = story.getRelatedVideos();
    	
    	// if there are videos, play the first one
    	if (relatedVideos != null && relatedVideos.size() > 0) {
    		// Only the first related video plays; a story that is not cached, or one with no
    		// videos, does nothing.
    		Story.RelatedItem video = relatedVideos.get(0);
    		
    		// if we are auto-playing a podcast, pause it
    		PodcastManager.getInstance().pause();
    		
    		Intent intent = VideoActivity.createIntent(this, video.embedCode, story.issueId, story.printHeadline, story.section, fromClippings);
			startActivity(intent);
    	}
    }
    
    /**
     * Get the appropriate gallery view for the given popup image details
     * @param position Of the image to view
     * @param showScaleableView True if it's a view pager view, false if it's a simple popup view
     * @return A themed view that displays the gallery popup
     */
    private View getGalleryView(int position, boolean showScaleableView){
    	
		View view;
		boolean hasVideo = story.hasVideo();
		
		// On phones, page 0 of a story with video shows the video layout: it is tapped to play
		// rather than zoomed.
		if (!isTablet && position == 0 && hasVideo) {
			view = LayoutInflater.from(this).inflate(R.layout.gallery_video_layout, null);
		}
		else {
			view = LayoutInflater.from(this).inflate(R.layout.gallery_image_layout, null);
		}
		
		ImageView galleryView = (ImageView) view.findViewById(R.id.gallery_view);
		final ImageView galleryVideoButton = (ImageView) view.findViewById(R.id.gallery_video_button);
		
		// The longer screen side is passed as both load bounds, so the image stays sharp after
		// rotation.
		int largestWidth = Math.max(BusinessweekApplication.getScreenWidth(), BusinessweekApplication.getScreenHeight());
		
		PhotoViewAttacher attacher = null;
		LoadImageListener listener = null;
		if(showScaleableView) {
			// The video cover needs showScaleableView, so the single-image view always gets a
			// zoomable attacher.
			if (!isTablet && position == 0 && hasVideo) {
				if (galleryView instanceof MaxScaleImageView) {
					MaxScaleImageView maxScaleGalleryView = (MaxScaleImageView)galleryView;
					int imageWidth = galleryImages.get(position).width;
					int imageHeight = galleryImages.get(position).height;
					// Dimensions of 0 or less skip the setup and leave MaxScaleImageView at its
					// defaults.
					if (imageWidth > 0 && imageHeight > 0) {
						maxScaleGalleryView.setDimensions(imageWidth, imageHeight);
						maxScaleGalleryView.setMaxWidth(shouldUseMaxWidth(imageWidth, imageHeight));
					}
				}
				listener = new LoadImageListener() {
					@Override
					public void onLoadComplete() {
						// The play button is shown only once the image has loaded.
						if (galleryVideoButton != null)
							galleryVideoButton.setVisibility(View.VISIBLE);
					}
				}; 
				galleryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleVideo(storyId, 0);
					}
				});
			}
			else {
				attacher = new PhotoViewAttacher(galleryView);
				galleryView.setLayoutParams(new RelativeLayout.LayoutParams(BusinessweekApplication.getScreenWidth(), 
																			   BusinessweekApplication.getScreenHeight()));
				galleryView.setOnClickListener(null);
			}
		} else {
			attacher = new PhotoViewAttacher(galleryView);
			galleryView.setLayoutParams(new RelativeLayout.LayoutParams(BusinessweekApplication.getScreenWidth(), 
																		   BusinessweekApplication.getScreenHeight()));
			galleryView.setOnClickListener(null);
		}
		
		CacheManager.getInstance(this).loadImageAsync(galleryView, galleryImages.get(position).url,
				issueId, storyId, largestWidth, largestWidth, null, null, 
				false, fromClippings, attacher, listener);
		
		// Set the image attacher to the view so we can get the object again later
		view.setTag(R.id.gallery_photoview_attacher, attacher);
		
		return view;
    }
    
    private boolean shouldUseMaxWidth(int width, int height) {
        boolean useMaxWidth = true;
        // When either dimension is 0 or less, the result stays true.
        if (width > 0 && height > 0) {
        	int screenWidth = BusinessweekApplication.getScreenWidth();
        	int screenHeight = BusinessweekApplication.getScreenHeight();
        	// Width of the image when scaled to the screen height
        	if (screenHeight * width / height <= screenWidth) {
        		useMaxWidth = false;
        	}
        }
        return useMaxWidth;
    }
}
