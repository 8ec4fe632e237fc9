/*
 * Feeds a phone list with a flat sequence of section header rows and story rows for one issue. The
 * caller supplies parallel lists: story ids in reading order, the list positions that are headers,
 * and for every position the index of its section in issue.sections; getCount adds the story and
 * section counts, so each section is expected to contribute exactly one header. getView asks
 * getItemViewType for the row kind, converts a list position into a story index, reads the story
 * from CacheManager and inflates a new row. Each story row gets a hover listener that shows a
 * ContentHoverDialog when Spen features are enabled in ConfigManager.
 */
package com.torlelor.bbwa.issue;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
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
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.hover.ContentHoverDialog;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.text.MediaIconUtils;

import java.util.ArrayList;

public class HighlightsPhoneAdapter extends BaseAdapter {

    /**
     * Thumbnail bounds in pixels, read once in the constructor and passed to every loadImageAsync
     * call instead of being looked up per row.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;

    private Issue issue;
    /**
     * Indexed by story index (headers excluded), not by list position; getItem(Context, int) reads
     * it with the converted index.
     */
    private ArrayList<String> storyIds;
    /**
     * getItemViewType runs a linear contains over this list, so each type lookup costs time
     * proportional to the number of sections.
     */
    private ArrayList<Integer> headerPositions;
    /**
     * One entry per list position, headers included, giving the index into issue.sections of the
     * section that row belongs to.
     */
    private ArrayList<Integer> sectionIndexForAllPositions;
    /**
     * Stories listed here get the audio media icon even when Story.hasAudio is false.
     */
    private ArrayList<String> storiesWithAudio;

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ARTICLE_VIEW_TYPE = 1;

    /**
     * Initialize the adapter
     */
    public HighlightsPhoneAdapter(final Issue issue, final ArrayList<String> storyIds, final ArrayList<Integer> headerPositions, final ArrayList<Integer> sectionIndexForAllPositions, final ArrayList<String> storiesWithAudio) {
        this.issue = issue;
        this.storyIds = storyIds;
        this.headerPositions = headerPositions;
        this.sectionIndexForAllPositions = sectionIndexForAllPositions;
        this.storiesWithAudio = storiesWithAudio;

        // Thumbnail image size - only do this once
        thumbnailWidth = BusinessweekApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.highlight_section_image_width);
        thumbnailHeight = BusinessweekApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.highlight_section_image_height);
    }

    @Override
    public int getCount() {
        // Null lists count as zero, so a missing story list or issue shortens the list instead of
        // throwing here.
        int storyCount = 0;
        if (storyIds != null) {
            storyCount = storyIds.size();
        }
        int headerCount = 0;
        if (issue!= null && issue.sections != null) {
            headerCount = issue.sections.size();
        }
        return storyCount + headerCount;
    }

    @Override
    public Object getItem(int position) {
        return null; // Use getItem(Context, int) instead
    }

    /**
     * Gets the story for the given position from the cache
     */
    public Story getItem(Context context, int position) {
        // The argument is a story index, not a list position; getView converts before calling and
        // treats a null result as an uncached story.
        Story story = null;
        if (storyIds != null) {
            String storyID = storyIds.get(position);
            story = CacheManager.getInstance(context).getStory(storyID);
        }
        return story;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids carry no identity.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with headerPositions [0, 3], positions 0 and 3 are headers and 1, 2 and 4 are
        // articles; any position not in the list, including one past the end, counts as an
        // article.
        if (headerPositions != null && headerPositions.contains(Integer.valueOf(position))) {
            return HEADER_VIEW_TYPE;
        } else {
            return ARTICLE_VIEW_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants 0 and 1, since ListView expects view types to lie in the
        // range 0 to count minus 1.
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled so the list does not treat them as clickable or selectable;
        // story rows stay enabled.
        int positionType = getItemViewType(position);
        return positionType != HEADER_VIEW_TYPE;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Null is returned when issue or sectionIndexForAllPositions is null, or when the section
        // cannot be resolved. convertView is never reused; every call inflates a fresh row.
        View layout = null;
        if (issue != null && sectionIndexForAllPositions != null) {
            Context context = parent.getContext();

            int positionType = getItemViewType(position);

            // Both row kinds resolve their section first: headers take colour and title from it,
            // and story rows use its index to find their story.
            int sectionIndex = sectionIndexForAllPositions.get(position);
            Issue.Section section = issue.sections.get(sectionIndex);

            if (section == null) {
                return null;
            }

            int sectionColor = ReaderUtils.getSectionColor(section.name, section.specialSectionIndex);

            if (positionType == HEADER_VIEW_TYPE) {

                // Section header row
                /******************************************************************************************/
                layout = LayoutInflater.from(context).inflate(R.layout.toc_header, null);

                View header = layout.findViewById(R.id.header);
                header.setBackgroundColor(sectionColor);

                TextView headerTitle = (TextView) layout.findViewById(R.id.headerTitle);
                headerTitle.setTextColor(sectionColor);
                headerTitle.setText(section.name);

            } else {

                // Article row
                /******************************************************************************************/
                int storyIndex = position - (sectionIndex + 1);
                // The story index above subtracts sectionIndex + 1, removing the headers of this
                // and every earlier section. Example: header at 0, stories at 1 and 2, second
                // header at 3, story at 4 with section index 1 gives 4 - 2 = 2, the third id in
                // storyIds.
                Story story = getItem(context, storyIndex);


                // Rows whose story is not cached render as an empty placeholder view.
                if (story == null) {
                    return new View(context);
                }

                boolean isAudioStory = story.hasAudio();
                boolean isVideoStory = story.hasVideo();
                // Podcast membership comes from the supplied list and is combined with hasAudio
                // when the audio icon is chosen below.
                boolean isPodcastStory = storiesWithAudio != null && storiesWithAudio.contains(story.id);

                layout = LayoutInflater.from(context).inflate(R.layout.toc_image_row, null);

                // Set the image for the story
                ImageView articleImage = (ImageView) layout.findViewById(R.id.article_image);

                Image.ImageDetail thumbnailImage = story.thumbnailImage;

                // Without a thumbnail the image view is collapsed (GONE) rather than left as an
                // empty gap.
                if (thumbnailImage == null) {
                    articleImage.setVisibility(View.GONE);
                } else {
                    articleImage.setVisibility(View.VISIBLE);

                    // Load image asynchronously into the image view
                    CacheManager.getInstance(context).loadImageAsync(articleImage, thumbnailImage.url, issue.id, story.id, thumbnailWidth, thumbnailHeight, null, ImageView.ScaleType.FIT_CENTER);
                }

                // Set the text for the story
                TextView articleStrap = (TextView) layout.findViewById(R.id.article_strap);
                TextView articleHeadline = (TextView) layout.findViewById(R.id.article_headline);
                TextView articleDeck = (TextView) layout.findViewById(R.id.article_deck);

                View divider = layout.findViewById(R.id.divider);

                // A row directly before a header hides its divider but keeps its space
                // (INVISIBLE), because the header starts a new section; the last row has no header
                // after it, so it keeps a visible divider.
                if (getItemViewType(position + 1) == HEADER_VIEW_TYPE) {
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    divider.setBackgroundColor(sectionColor);
                    divider.setVisibility(View.VISIBLE);
                }

                // For print headlines containing this substring the headline text moves into the
                // strap slot in the section colour, the headline view is hidden, and the deck
                // carries the media icons instead.
                if (story.printHeadline != null && story.printHeadline.contains("Sam Porter's Econo")) {
                    articleStrap.setText(story.printHeadline);
                    articleStrap.setTextColor(sectionColor);
                    articleStrap.setVisibility(View.VISIBLE);

                    articleHeadline.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(story.printDeck)) {
                        MediaIconUtils.populateTextView(articleDeck, ReaderUtils.formatHTMLTags(story.printDeck), isVideoStory,
                                (isAudioStory || isPodcastStory));
                        articleDeck.setVisibility(View.VISIBLE);
                    } else {
                        articleDeck.setVisibility(View.GONE);
                    }
                } else {
                    // In the normal branch the headline carries the media icons; the trailing true
                    // argument is passed only here.
                    if (!TextUtils.isEmpty(story.printHeadline)) {
                        MediaIconUtils.populateTextView(articleHeadline, ReaderUtils.formatHTMLTags(story.printHeadline),
                                isVideoStory, (isAudioStory || isPodcastStory), true);
                        articleHeadline.setVisibility(View.VISIBLE);
                    } else {
                        articleHeadline.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(story.displayStrap)) {
                        // Lead stories show a fixed string resource in place of their own strap,
                        // but only when they have a non-empty displayStrap.
                        if (story.isLeadStory) {
                            articleStrap.setText(context.getString(R.string.lead_display_strap));
                        } else {
                            articleStrap.setText(story.displayStrap);
                        }

                        articleStrap.setTextColor(sectionColor);
                        articleStrap.setVisibility(View.VISIBLE);
                    } else {
                        articleStrap.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(story.printDeck)) {
                        // The deck is plain text here: Html.fromHtml parses the markup and
                        // toString drops its spans, unlike the special branch, which passes
                        // ReaderUtils.formatHTMLTags output to MediaIconUtils.
                        articleDeck.setText(Html.fromHtml(story.printDeck).toString());
                        articleDeck.setVisibility(View.VISIBLE);
                    } else {
                        articleDeck.setVisibility(View.GONE);
                    }
                }

                // Read stories are greyed in both headline and deck; the strap keeps its section
                // colour either way.
                if (story.read) {
                    articleHeadline.setTextColor(context.getResources().getColor(R.color.Grey));
                    articleDeck.setTextColor(context.getResources().getColor(R.color.Grey));
                } else {
                    articleHeadline.setTextColor(context.getResources().getColor(R.color.Black));
                    articleDeck.setTextColor(context.getResources().getColor(R.color.Black));
                }

                // Set tag
                layout.setTag(story.id);

                // setOnHoverListener exists only from API 14, hence the runtime check next to the
                // NewApi suppression.
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    layout.setOnHoverListener(new TOCPhoneHighlightHoverListener(story));
                }
            }
        }

        return layout;
    }

    /**
     * ICS+ adds hover listener for stylus pen interaction with grid items
     **/
    @TargetApi(14)
    private class TOCPhoneHighlightHoverListener implements View.OnHoverListener {
        /**
         * Holds the row's story so the hover dialog shows that story's content.
         */
        private Story story;

        public TOCPhoneHighlightHoverListener(Story story) {
            this.story = story;
        }

        @Override
        public boolean onHover(View v, MotionEvent event) {
            boolean result = false;

            // Only enter and exit are handled; returning true consumes the event, while false
            // leaves it to the view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:

                    Context context = v.getContext();
                    ConfigManager configManager = ConfigManager.getInstance(context);

                    // With Spen features off, enter is not consumed; with them on, it is consumed
                    // even when story is null.
                    if (configManager.areSpenFeaturesEnabled()) {
                        if (story != null) {
                            // Phone rows pass 2 as the last argument, where the tablet grid passes
                            // 1 or 0 depending on orientation.
                            ContentHoverDialog.show(v, story, false, 2);

                            // hover analytics
                            AnalyticsManager.logHoverEvent("TOC");
                        }

                        result = true;
                    }

                    break;

                case MotionEvent.ACTION_HOVER_EXIT:
                    // Exit always dismisses and is consumed, whatever the config flag says.
                    ContentHoverDialog.dismiss(v);

                    result = true;
                    break;

                default:
                    break;
            }

            return result;
        }
    }
}
