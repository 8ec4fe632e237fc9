/*
 * Read-only view of the widget feed's issue; the class has no setters. The accessors guard against
 * missing data. The story list and count default to empty, getStory returns null out of range, and
 * the cover getters prefer a full ImageDetail or else build one from the plain url with a fixed
 * size.
 */
package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The latest issue as the home-screen widget shows it: id, date, cover images and its top stories.
 */
public class WidgetIssueDetail {
    private String id;
    private String date;
    private Issue.CoverImages coverImages;
    private ArrayList<Story> stories;

    public static class Story {
        private String id;
        private String section;
        private String printHeadline;
        private String printDeck;
        private String thumbnail;

        public String getId() { return id; }
        public String getSectionName() { return section; }
        public String getPrintHeadline() { return printHeadline; }
        public String getPrintDeck() { return printDeck; }
        public String getThumbnailUrl() { return thumbnail; }
    }

    public String getId() { return id; }
    public String getDate() { return date; }

    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(date);
    }

    public int getNumberOfStories() {
        return (stories != null) ? stories.size() : 0;
    }

    public Story getStory(int index) {
        // Bounds are checked through getNumberOfStories, so with no stories any index, even 0,
        // gives null instead of an exception.
        return (index >= 0 && index < getNumberOfStories()) ? stories.get(index) : null;
    }

    public ArrayList<Story> getStories() {
        // When stories is absent this is a new empty list, so adding to it does not change this
        // object.
        return (stories != null) ? stories : new ArrayList<Story>();
    }

    public Image.ImageDetail getPortraitCoverImage() {
        if (coverImages == null) {
            return null;
        }
        // A preferred image already carries its own size, so it is used ahead of the bare url.
        if (coverImages.preferredPortrait != null) {
            return coverImages.preferredPortrait;
        }
        // A plain url carries no size, so the portrait one is given 768 by 1024 here and the
        // landscape one below is given 1024 by 768.
        return TextUtils.isEmpty(coverImages.portrait) ? null : new Image.ImageDetail(coverImages.portrait, 768, 1024);
    }

    public Image.ImageDetail getLandscapeCoverImage() {
        if (coverImages == null) {
            return null;
        }
        if (coverImages.preferredLandscape != null) {
            return coverImages.preferredLandscape;
        }
        return TextUtils.isEmpty(coverImages.landscape) ? null : new Image.ImageDetail(coverImages.landscape, 1024, 768);
    }
}
