/*
 * Backs a tablet grid of one issue's lead stories, one cell per story, with each cell's colour
 * read from a parallel list at the same position. Cells are HighlightsGridViewItemRelativeLayout
 * views reused through convertView, so getView resets visibility, text and listener on every call.
 * The grid passed to the constructor decides whether large thumbnails are used and is handed to
 * each new cell. Section lookup, colours and arrow drawables come from Issue and ReaderUtils,
 * images load through CacheManager, and on API 14+ a hover listener shows a ContentHoverDialog
 * when Spen features are enabled.
 */
package com.torlelor.bbwa.issue;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.HighlightsGridView;
import com.torlelor.bbwa.customviews.HighlightsGridViewItemRelativeLayout;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.hover.ContentHoverDialog;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.text.MediaIconUtils;

import java.util.ArrayList;
import java.util.Locale;

public class HighlightsTabletAdapter extends BaseAdapter {
	private Issue issue;
	/**
	 * Order defines grid positions; sectionColorsForLeadStories must have at least as many
	 * entries, since getView reads both by the same position.
	 */
	private ArrayList<Story> leadStories;
	private ArrayList<Integer> sectionColorsForLeadStories;
	private ArrayList<String> storiesWithAudio;
    /**
     * Stays null when the view passed in is not a HighlightsGridView; small thumbnails are then
     * used.
     */
    private HighlightsGridView highlightsGridView;

    /**
     * Initialize the adapter
     */
	public HighlightsTabletAdapter(Issue issue, ArrayList<Story> leadStories, ArrayList<Integer> sectionColorsForLeadStories, ArrayList<String> storiesWithAudio, AbsListView highlightsGridView) {
        this.issue = issue;
		this.leadStories = leadStories;
		this.sectionColorsForLeadStories = sectionColorsForLeadStories;
		this.storiesWithAudio = storiesWithAudio;

        if (highlightsGridView instanceof HighlightsGridView) {
            this.highlightsGridView = (HighlightsGridView) highlightsGridView;
        }
    }

	@Override
	public int getCount() {
		// One cell per lead story; leadStories must be set before the grid asks for a count.
		return leadStories.size();
	}

	@Override
	public Story getItem(int position) {
		return leadStories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @SuppressLint("NewApi")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		Story story = getItem(position);
		// Cells whose story section is not found in the issue are returned hidden.
		Issue.Section section = issue.getSection(story.section);

		Context context = parent.getContext();
		
		// Recycled cells are cast to HighlightsGridViewItemRelativeLayout and given the new
		// position, which a fresh cell receives through its constructor instead.
		if (convertView == null) {
			layout = new HighlightsGridViewItemRelativeLayout(context, highlightsGridView, position);
		} else {
			layout = convertView;
			((HighlightsGridViewItemRelativeLayout) layout).setPosition(position);
		}

		// An INVISIBLE cell keeps its grid slot, so cells after an unknown section do not shift.
		if (section == null) {
			layout.setVisibility(View.INVISIBLE);
			return layout;
		}
		// Needed because a recycled cell may have been hidden while showing an earlier position.
		layout.setVisibility(View.VISIBLE);

        boolean shouldLoadLargeThumbnails = false;

        if (highlightsGridView != null) {
            shouldLoadLargeThumbnails = highlightsGridView.isUseLargeThumbnails();
        }

		TextView sectionTitle = (TextView)layout.findViewById(R.id.section_title);
		TextView leadPrintHeadline = (TextView)layout.findViewById(R.id.lead_print_headline);
		TextView leadPrintDeck = (TextView)layout.findViewById(R.id.lead_print_deck);
		View sectionSeparator = layout.findViewById(R.id.section_separator);
		ImageView sectionArrowCircle = (ImageView)layout.findViewById(R.id.section_arrow_circle);

		boolean isAudioStory = story.hasAudio();
		boolean isVideoStory = story.hasVideo();
		boolean isPodcastStory = storiesWithAudio.contains(story.id);

		// Retrieve image(s)
		View sectionImageContainer = layout.findViewById(R.id.section_image_container);
		ImageView sectionImageView = (ImageView)layout.findViewById(R.id.section_image);

		// Image handling runs only when the cell's layout contains both the container and the
		// image view.
		if (sectionImageContainer != null && sectionImageView != null) {
            Image.ImageDetail imageDetail;

            if (shouldLoadLargeThumbnails) {
                imageDetail = story.thumbnailImageLarge;
            } else {
                imageDetail = story.thumbnailImage;
            }

            // An image with an empty url counts as missing, and the whole container is collapsed.
            if (imageDetail == null || TextUtils.isEmpty(imageDetail.url)) {
				sectionImageContainer.setVisibility(View.GONE);
			} else {
				sectionImageContainer.setVisibility(View.VISIBLE);

				// Bounds are read from resources on every bind, whereas the phone adapter reads
				// them once.
				int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.highlight_section_image_width);
				int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.highlight_section_image_height);

				// Load image asynchronously into the image view
				CacheManager.getInstance(context).loadImageAsync(sectionImageView, imageDetail.url, issue.id, story.id, maxWidth, maxHeight, null, ImageView.ScaleType.FIT_CENTER);       
			}
		}

		int sectionColor = sectionColorsForLeadStories.get(position);

		sectionSeparator.setBackgroundColor(sectionColor);
		sectionTitle.setTextColor(sectionColor);
		MediaIconUtils.populateTextView(sectionTitle, story.section, isVideoStory,
                (isAudioStory || isPodcastStory));

		if (!TextUtils.isEmpty(story.printHeadline)) {
			leadPrintHeadline.setText(Html.fromHtml(story.printHeadline).toString());
		} else {
			// Cleared explicitly so a recycled cell does not keep the previous story's headline.
			leadPrintHeadline.setText("");
		}

		if (!TextUtils.isEmpty(story.printDeck)) {
			leadPrintDeck.setText(Html.fromHtml(story.printDeck).toString());
			leadPrintDeck.setVisibility(View.VISIBLE);
		} else {
			leadPrintDeck.setVisibility(View.GONE);
		}

		String sectionColorName = ReaderUtils.getSectionColorString(section.name, section.specialSectionIndex);
		sectionColorName = sectionColorName.toLowerCase(Locale.US);
		int imageId = ReaderUtils.getArrowCircleColorDrawable(section.name, sectionColorName);
		
		// A 0 result means no drawable was found, and the arrow image is then left as it is.
		if (imageId != 0) {
			sectionArrowCircle.setImageResource(imageId);
		}

		// Set tag
		layout.setTag(story.id);
	
		// Each bind installs a new listener, replacing the one holding the cell's previous story.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			layout.setOnHoverListener(new TOCTabletHighlightHoverListener(story));
		}

		return layout;
	}
	
	/**
	 * ICS+ adds hover listener for stylus pen interaction with grid items
	 **/
	@TargetApi(14)
	private class TOCTabletHighlightHoverListener implements View.OnHoverListener {
		private Story story;
		
		public TOCTabletHighlightHoverListener(Story story) {
			this.story = story;
		}
		
		@Override
		public boolean onHover(View v, MotionEvent event) {
			boolean result = false;

			// There is no default case, so any other action leaves result false.
			switch (event.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					
					Context context = v.getContext();
					ConfigManager configManager = ConfigManager.getInstance(context);
					
					if (configManager.areSpenFeaturesEnabled()) {	
						if (story != null) {
							// The last argument is 1 in landscape and 0 otherwise.
							ContentHoverDialog.show(v, story, false, (BusinessweekApplication.isLandscape() ? 1 : 0));
	
							// hover analytics
							AnalyticsManager.logHoverEvent("Highlights");
						}
						
						result = true;
					}
					break;

				case MotionEvent.ACTION_HOVER_EXIT:
					ContentHoverDialog.dismiss(v);
					
					result = true;
					break;
			}

			return result;
		}
	}
}
