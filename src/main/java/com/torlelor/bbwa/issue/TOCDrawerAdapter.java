/*
 * Feeds a drawer list that mixes section header rows with story rows for one issue, using lists
 * supplied by the caller: headerPositions marks which list positions are headers,
 * sectionIndexForAllPositions maps every position to a section in issue.sections, and storyIds
 * holds story ids in display order without headers. getView resolves a position to its section,
 * then either fills a header, with position 0 as the highlights header, or converts the position
 * into a story index, loads that Story from CacheManager and styles the row. Each row's tag is set
 * to a section name or a story id, which is how click handling recovers what was tapped.
 * setCurrentStory changes which row is bolded and redraws.
 */
package com.torlelor.bbwa.issue;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.CustomFontTextView;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.hover.ContentHoverDialog;
import com.torlelor.bbwa.reader.ReaderUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TOCDrawerAdapter extends BaseAdapter {
    private Issue issue;
    private ArrayList<String> storyIds;
    /**
     * Story ids that get the audio icon even when the Story itself reports no audio.
     */
    private ArrayList<String> storiesWithAudio;
    /**
     * List positions that are header rows; getItemViewType searches it on every call.
     */
    private ArrayList<Integer> headerPositions;
    /**
     * Section index for every list position, headers included, so its length must cover
     * getCount().
     */
    private ArrayList<Integer> sectionIndexForAllPositions;
    /**
     * Id of the story drawn bold with the selector; compared case-insensitively against each row's
     * story id.
     */
    private String currentStoryId;

    // View type enums
    protected static final int HEADER_VIEW_TYPE = 0;
    protected static final int ARTICLE_VIEW_TYPE = 1;

    /**
     * The lists are stored by reference, so changes the caller makes to them later appear on the
     * next redraw; they must agree with each other and with issue.sections.
     */
    public TOCDrawerAdapter(Issue issue, ArrayList<String> storyIds,
            ArrayList<Integer> headerPositions,
            ArrayList<Integer> sectionIndexForAllPositions, ArrayList<String> storiesWithAudio,
            String currentStoryId) {
        this.issue = issue;
        this.storyIds = storyIds;
        this.headerPositions = headerPositions;
        this.sectionIndexForAllPositions = sectionIndexForAllPositions;
        this.currentStoryId = currentStoryId;
        this.storiesWithAudio = storiesWithAudio;
    }

    @Override
    public int getCount() {
        // Stays zero when there are no stories, no issue or no sections, so the list shows
        // nothing. Example: 10 stories in 3 sections gives 10 + 3 + 1 = 14 rows.
        int size = 0;
        if ((storyIds != null) && (storyIds.size() > 0) && (issue != null)
                && (issue.sections.size() > 0)) {
            // The size takes the amount of stories plus all the headers (one per section)
            // plus the highlights section
            size = storyIds.size() + issue.sections.size() + 1;
        }
        return size;
    }

    public void setCurrentStory(String storyId) {
        currentStoryId = storyId;
        // Makes the list rebind its visible rows so the bold and selector styling moves to the new
        // story.
        notifyDataSetChanged();
    }

    public Issue getIssue() {
        return issue;
    }

    @Override
    public Object getItem(int pos) {
        // Stories are fetched through the overload below, which needs a Context to reach
        // CacheManager.
        return null;
    }

    public Story getItem(Context context, int pos) {
        // pos here is an index into storyIds, not a list position; getView converts it before
        // calling.
        String id = storyIds.get(pos);
        return CacheManager.getInstance(context).getStory(id);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getItemViewType(int pos) {
        // A position past the end is not in headerPositions and counts as an article row, which
        // the last row's divider check relies on.
        return headerPositions.contains(pos) ? HEADER_VIEW_TYPE : ARTICLE_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle header and row layouts separately, so a recycled view
        // passed to getView matches the row's type.
        return 2;
    }

    public Issue.Section getSection(int position) {
        // ArrayList.get throws if position is outside the mapping list.
        int index = sectionIndexForAllPositions.get(position);
        return issue.sections.get(index);
    }

    public int getPositionFromSectionIndex(int index) {
        int position = 0;
        if (sectionIndexForAllPositions != null) {
            // indexOf gives the first list position mapped to the section, or -1 if none is; with
            // no mapping list the result is 0.
            position = sectionIndexForAllPositions.indexOf(index);
        }
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View resultView = null;
        Context context = parent.getContext();
        int viewType = getItemViewType(pos);
        // Every position, including the highlights header, must have a section index; for the
        // highlights header the section color below is computed but not used.
        int index = sectionIndexForAllPositions.get(pos);
        Issue.Section section = issue.sections.get(index);
        // With no section entry no view is built and null is returned.
        if (section != null) {
            int sectionColor = ReaderUtils.getSectionColor(section.name, section.specialSectionIndex);
            if (viewType == HEADER_VIEW_TYPE) {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.toc_drawer_header_layout, null);
                }
                TextView title = (TextView) view.findViewById(R.id.toc_drawer_header_title);
                View topDivider = view.findViewById(R.id.toc_drawer_header_top_divider);
                View bottomDivider = view.findViewById(R.id.toc_drawer_header_bottom_divider);
                ImageView arrow = (ImageView) view.findViewById(R.id.toc_drawer_header_arrow);

                // Position 0 is the highlights header: black text, no bottom divider, and tagged
                // with the localized highlights title instead of a section name.
                boolean isHighlightsHeader = (pos == 0);
                if (isHighlightsHeader) {
                    int blackColor = context.getResources().getColor(R.color.Black);
                    title.setTextColor(blackColor);
                    title.setText(context.getString(R.string.highlights_title));
                    topDivider.setBackgroundColor(blackColor);
                    bottomDivider.setVisibility(View.GONE);
                    view.setTag(context.getString(R.string.highlights_title));

                    int drawableId = ReaderUtils.getArrowCircleColorSidebarDrawable(
                            "Highlights", null);
                    if (drawableId != 0) {
                        arrow.setBackgroundResource(drawableId);
                    }
                } else {
                    title.setTextColor(sectionColor);
                    title.setText(section.name);
                    topDivider.setBackgroundColor(sectionColor);
                    bottomDivider.setBackgroundColor(sectionColor);
                    bottomDivider.setVisibility(View.VISIBLE);
                    view.setTag(section.name);

                    String colorStr = ReaderUtils.getSectionColorString(section.name,
                            section.specialSectionIndex);
                    if (colorStr != null) {
                        // Lower-casing with Locale.US keeps the drawable lookup independent of the
                        // device locale.
                        colorStr = colorStr.toLowerCase(Locale.US);
                    }
                    int drawableId = ReaderUtils.getArrowCircleColorSidebarDrawable(section.name,
                            colorStr);
                    if (drawableId != 0) {
                        arrow.setBackgroundResource(drawableId);
                    }
                }
            } else {
                // Subtracts the header rows that precede this row, the highlights header plus
                // headers for sections 0 through index, which is index + 2. Example: section 0
                // stories at positions 2 and 3, section 1 header at 4, so position 5 in section 1
                // gives 5 - 3 = 2, the third story id.
                int storyPos = pos - (index + 2);
                Story mStory = getItem(context, storyPos);
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.toc_drawer_row_layout,
                            null);
                }
                ImageView thumbnailImage = (ImageView) view
                        .findViewById(R.id.toc_drawer_row_thumbnail_image);
                View articleSelector = view.findViewById(R.id.toc_drawer_row_article_selector);
                View audioAvailableImage = view.findViewById(R.id.toc_drawer_row_audio_available);
                View videoAvailableImage = view.findViewById(R.id.toc_drawer_row_video_available);
                View sectionBottomDivider = view.findViewById(R.id.toc_drawer_row_divider);

                // Display image if applicable
                if ("Features".equalsIgnoreCase(section.name)
                        && (null != mStory.thumbnailImage)) {
                    int width = BusinessweekApplication.getInstance().getResources()
                            .getInteger(R.integer.toc_drawer_thumbnail_width);
                    int height = BusinessweekApplication.getInstance().getResources()
                            .getInteger(R.integer.toc_drawer_thumbnail_height);

                    CacheManager.getInstance(context).loadImageAsync(thumbnailImage,
                            mStory.thumbnailImage.url, issue.id, mStory.id, width, height, null,
                            ImageView.ScaleType.FIT_CENTER);
                    thumbnailImage.setVisibility(View.VISIBLE);
                } else {
                    thumbnailImage.setVisibility(View.GONE);
                }

                // hide bottom section divider if next item is a header
                if (getItemViewType(pos + 1) == HEADER_VIEW_TYPE) {
                    sectionBottomDivider.setVisibility(View.GONE);
                } else {
                    sectionBottomDivider.setBackgroundColor(sectionColor);
                    sectionBottomDivider.setVisibility(View.VISIBLE);
                }

                CustomFontTextView headline = (CustomFontTextView) view
                        .findViewById(R.id.toc_drawer_row_article_headline);
                if (!TextUtils.isEmpty(mStory.printHeadline)) {
                    headline.setText(Html.fromHtml(mStory.printHeadline));
                    headline.setVisibility(View.VISIBLE);
                }
                // Stylize headline
                if ((currentStoryId != null) && (mStory.id != null)
                        && mStory.id.equalsIgnoreCase(currentStoryId)) {
                    headline.setFont(context.getString(R.string.BWHaasHead_75Bold));
                    headline.setTextColor(context.getResources().getColor(R.color.Black));
                    articleSelector.setVisibility(View.VISIBLE);
                } else {
                    headline.setFont(context.getString(R.string.BWHaasText_55Roman));
                    articleSelector.setVisibility(View.INVISIBLE);
                    if (mStory.read) {
                        headline.setTextColor(context.getResources().getColor(R.color.Grey));
                    } else {
                        headline.setTextColor(context.getResources().getColor(R.color.Black));
                    }
                }

                boolean storyHasAudio = mStory.hasAudio();
                boolean storyHasVideo = mStory.hasVideo();
                boolean storyHasPodcast = storiesWithAudio.contains(mStory.id);
                // Taking care of displaying audio or video icons if applicable
                if (storyHasAudio || storyHasPodcast) {
                    audioAvailableImage.setVisibility(View.VISIBLE);
                } else {
                    audioAvailableImage.setVisibility(View.GONE);
                }
                if (storyHasVideo) {
                    videoAvailableImage.setVisibility(View.VISIBLE);
                } else {
                    videoAvailableImage.setVisibility(View.GONE);
                }

                // The fragment's click handler reads this story id back from the tag to load the
                // story.
                view.setTag(mStory.id);

                // Hover listeners exist only from API 14, matching the TargetApi on the listener
                // class.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    view.setOnHoverListener(new TabletTOCDrawerHoverListener(mStory));
                }
            }
            resultView = view;
        }

        return resultView;
    }

    /*
     * Hover listener for a story row in the drawer
     */
    @TargetApi(14)
    private class TabletTOCDrawerHoverListener implements View.OnHoverListener {
        /**
         * Filled by either constructor: a story, or an issue plus a section name; onHover checks
         * the story first.
         */
        private Story story;
        private Issue issue;
        private String sectionName;

        public TabletTOCDrawerHoverListener(Story story) {
            super();
            this.story = story;
        }

        public TabletTOCDrawerHoverListener(Issue issue, String sectionName) {
            super();
            this.issue = issue;
            this.sectionName = sectionName;
        }

        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Hover enter shows a preview and reports the event handled only when
            // ConfigManager.areSpenFeaturesEnabled is true; hover exit always dismisses and
            // reports handled; other actions return false.
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    if (ConfigManager.getInstance(v.getContext()).areSpenFeaturesEnabled()) {
                        result = true;
                        if (story != null) {
                            boolean showEnhance = false;
                            ContentHoverDialog.show(v, story, showEnhance, 1);

                            AnalyticsManager.logHoverEvent("TOC");
                        } else if (issue != null && !TextUtils.isEmpty(sectionName)) {
                            ContentHoverDialog.show(v, issue, sectionName, 1);

                            AnalyticsManager.logHoverEvent("TOC");
                        }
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
