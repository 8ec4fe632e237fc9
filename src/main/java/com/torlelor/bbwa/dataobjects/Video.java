package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * A video as the video web service returns it: {embedCode, title, url, length (seconds),
 * publishedTime (epoch seconds), image, metadata}. The story, section and colours are filled in
 * by the cache when the video belongs to an issue story.
 */
public class Video {
    private String embedCode;
    private String title;
    private String url;
    private int length;
    private long publishedTime;
    private Image image;
    private Map<String, String> metadata;

    private String storyId;
    private String storyEmbedCode;
    private String section;
    private int sectionColor;
    private int alternateSectionColor;

    public String getEmbedCode() { return embedCode; }
    public String getTitle() { return title; }
    public String getUrl() { return url; }
    public int getLength() { return length; }
    public long getPublishedTime() { return publishedTime; }

    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }

    /**
     * Both colours are 0 until setSectionColors is called.
     */
    public int getSectionColor(boolean alternate) {
        return alternate ? alternateSectionColor : sectionColor;
    }

    public void setSectionColors(int sectionColor, int alternateSectionColor) {
        this.sectionColor = sectionColor;
        this.alternateSectionColor = alternateSectionColor;
    }

    public String getStoryId() { return storyId; }
    public void setStoryId(String storyId) { this.storyId = storyId; }

    public String getStoryEmbedCode() { return storyEmbedCode; }
    public void setStoryEmbedCode(String storyEmbedCode) { this.storyEmbedCode = storyEmbedCode; }

    public ArrayList<Image.ImageDetail> getImageDetails() {
        // With no image, a new empty list is returned on each call and not stored, so callers can
        // iterate without a null check.
        return (image != null && image.imageDetails != null) ? image.imageDetails : new ArrayList<Image.ImageDetail>();
    }

    /**
     * The narrowest image variant serves as the thumbnail; null when the video has no image.
     */
    public String getPreferredThumbnailUrl() {
        Image.ImageDetail thumbnail = null;
        for (Image.ImageDetail detail : getImageDetails()) {
            // Entries with no url are skipped, and on equal widths the first one wins. For widths
            // 640, 320, 320 the first 320 is chosen.
            if (detail != null && !TextUtils.isEmpty(detail.url) && (thumbnail == null || detail.width < thumbnail.width)) {
                thumbnail = detail;
            }
        }
        return (thumbnail != null) ? thumbnail.url : null;
    }

    public String getMetadata(String key) {
        return (metadata != null) ? metadata.get(key) : null;
    }

    public boolean isValid() {
        // A video needs both an embed code and a url. Title, image and story fields may be
        // missing.
        return !TextUtils.isEmpty(embedCode) && !TextUtils.isEmpty(url);
    }
}
