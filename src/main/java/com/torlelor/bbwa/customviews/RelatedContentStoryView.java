/*
 * Inflates a vertical layout that shows one related story's headline, a wire-and-date line and a
 * plain-text summary. It also keeps the story's format flag and id so callers can read them later.
 * populate fills the views from the story object and uses getDateString to turn its epoch seconds
 * into readable text. isBNStory and getStoryId return values only after populate has run.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.dataobjects.RelatedContentStories;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Custom view for showing the story
 */
public class RelatedContentStoryView extends LinearLayout {
    private static final String TEXT_STORY = "text";
    private boolean isBNStory;
    private String storyId;

    public RelatedContentStoryView(Context context) {
        this(context, null);
    }

    public RelatedContentStoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedContentStoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context)
                      .inflate(R.layout.related_content_story_item_layout, this);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Function which populated the info of story on layout
     *
     * @param story
     */
    public void populate(RelatedContentStories.RelatedContentStory story) {
        TextView title = (TextView)findViewById(R.id.related_content_story_title);

        // An empty headline leaves whatever text the title already had, whether from the layout or
        // from an earlier populate.
        if (!TextUtils.isEmpty(story.headline)) {
            title.setText(story.headline);
        }

        TextView wireAndDate = (TextView)findViewById(R.id.related_content_story_wire_date);

        String text = "";

        if (!TextUtils.isEmpty(story.wire)) {
            text = story.wire + ", ";
        }

        // With no wire, the line is just the date and has no leading comma. For wire "AP" it
        // becomes "AP, " followed by the date.
        text = text + getDateString(story.date);

        wireAndDate.setText(text);

        TextView body = (TextView)findViewById(R.id.related_content_story_body);

        if (!TextUtils.isEmpty(story.summary)) {
            // fromHtml parses the summary's markup, and toString then drops the styling spans so
            // only plain text is shown.
            body.setText(Html.fromHtml(story.summary)
                             .toString());
        }

        // Stories in "text" format are BN stories; other stories show the external image.
        isBNStory = story.storyformat.equals(TEXT_STORY);

        findViewById(R.id.related_content_external_image).setVisibility(isBNStory ? GONE : VISIBLE);

        // Save the story id
        if (story.identifier != null) {
            // If the identifier is null, storyId keeps its previous value, which is null on a new
            // view.
            storyId = story.identifier.id;
        }
    }

    public boolean isBNStory() {
        return isBNStory;
    }

    public String getStoryId() {
        return storyId;
    }

    private String getDateString(long unixTimeInSeconds) {
        final String dateFormat = "MMMM d, yyyy hh:mm a z";
        // Locale.US keeps English month names and AM/PM whatever the device language. The zone
        // shown is the device default.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        // Date expects milliseconds, so seconds are scaled, for example 1000000000 becomes
        // 1000000000000.
        return sdf.format(new Date(unixTimeInSeconds * 1000));
    }
}
