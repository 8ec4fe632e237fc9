/*
 * Represents one issue with its cover video, cover images and sections of story items, and answers
 * lookups over them. Section matching compares names in the form
 * ReaderUtils.getSectionNameToDisplay gives, ignoring case; initSpecialSectionIndexes rewrites
 * stored names to that form and numbers the special sections. CoverImages and CoverVideo each
 * build their image list lazily, and getImageDetails merges the two. parseRawJson turns a raw
 * issue JSON string into a CacheRecord keyed by id and timed by the issue date.
 */
package com.torlelor.bbwa.dataobjects;

import android.content.res.Resources;
import android.text.TextUtils;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheRecord;
import com.torlelor.bbwa.dataobjects.Image.ImageDetail;
import com.torlelor.bbwa.download.DownloadUtils;
import com.torlelor.bbwa.reader.ReaderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class Issue {
    public String id;
    public String date;
    public String title;
    public boolean free;
    public boolean unread;
    public CoverVideo coverVideo;
    public CoverImages coverImages;
    public ArrayList<Section> sections;

    public Issue() {}

    /**
     * Splits the date on runs of whitespace and joins the first and third tokens only when there
     * are exactly three. Tokens "A B C" give "A C" on tablets and "A\nC" otherwise; any other
     * shape, or an empty date, yields "".
     */
    public String getMonthYear() {
        String ret = "";
        if (!TextUtils.isEmpty(this.date)) {
            String[] dateInfo = this.date.split("\\s+");

            if (dateInfo.length == 3){
                if (BusinessweekApplication.isTablet()) {
                    ret = dateInfo[0] + " " + dateInfo[2];
                } else {
                    ret = dateInfo[0] + "\n" + dateInfo[2];
                }
            }
        }
        return ret;
    }

    /**
     * Returns the name of the first non-null section, skipping null entries, or null when no entry
     * is non-null.
     */
    public String getFirstSectionName() {
        String ret = null;
        for (Section section : sections) {
            if (section != null) {
                ret = section.name;
                break;
            }
        }
        return ret;
    }

    /**
     * Rewrites each section name to its display form and numbers special sections from 0 in list
     * order. For example, in sections [A, S1, B, S2] where only S1 and S2 are special, S1 gets 0
     * and S2 gets 1. Other sections keep their existing specialSectionIndex (0 by default), and
     * calling again restarts the numbering at 0.
     */
    public void initSpecialSectionIndexes()
    {
        if (sections != null)
        {
            int specialSectionIndex = 0;
            for(Section section : sections)
            {
                if (section != null) {
                    section.name = ReaderUtils.getSectionNameToDisplay(section.name);
                    if (ReaderUtils.isSpecialSection(section.name))
                    {
                        section.specialSectionIndex = specialSectionIndex++;
                    }
                }
            }
        }
    }

    /**
     * Cover images come first, then cover video images. Each call returns a new list, but its
     * ImageDetail elements are the ones cached inside each cover object.
     */
    public ArrayList<Image.ImageDetail> getImageDetails()
    {
        ArrayList<Image.ImageDetail> images = new ArrayList<Image.ImageDetail>();
        if (this.coverImages != null)
        {
            images.addAll(this.coverImages.getImageDetails());
        }
        if (this.coverVideo != null)
        {
            images.addAll(this.coverVideo.getImageDetails());
        }

        return images;
    }

    /**
     * Prefers preferredVideo and falls back to video when preferredVideo is null or empty; returns
     * null when there is no cover video.
     */
    public String getVideoUrl()
    {
        String ret = null;
        if (this.coverVideo != null)
        {
            if (!TextUtils.isEmpty(coverVideo.preferredVideo))
            {
                ret = coverVideo.preferredVideo;
            }
            else
            {
                ret = coverVideo.video;
            }
        }
        return ret;
    }

    /**
     * Returns stream only when it is non-empty, so an empty stream string also yields null.
     */
    public String getVideoEmbedCode()
    {
        String ret = null;
        if (this.coverVideo != null)
        {
            if (!TextUtils.isEmpty(coverVideo.stream))
            {
                ret = coverVideo.stream;
            }
        }
        return ret;
    }

    /**
     * Collects item ids across all sections in list order, skipping null sections, null item
     * lists, null items and empty ids; duplicate ids are kept.
     */
    public ArrayList<String> getStoryIds()
    {
        ArrayList<String> retIds = new ArrayList<String>();
        boolean hasSectionsList = (sections != null);

        if (hasSectionsList)
        {
            for (Section section : sections)
            {
                if (section != null && section.items != null)
                {
                    for (Section.Item item : section.items)
                    {
                        if (item != null && !TextUtils.isEmpty(item.id))
                        {
                            retIds.add(item.id);
                        }
                    }
                }
            }
        }

        return retIds;
    }

    /**
     * Returns the ids of the one section that getSection finds by name, or an empty list when no
     * section matches.
     */
    public ArrayList<String> getStoryIds(String sectionName)
    {
        ArrayList<String> retIds = new ArrayList<String>();
        Section section = getSection(sectionName);
        if (section != null)
        {
            for (Section.Item item : section.items)
            {
                if (item != null && !TextUtils.isEmpty(item.id))
                {
                    retIds.add(item.id);
                }
            }
        }

        return retIds;
    }

    /**
     * Both the stored name and the argument pass through getSectionNameToDisplay before a
     * case-insensitive compare, so a raw name matches its display form; the first match wins.
     */
    public Section getSection(String sectionName)
    {
        Section ret = null;

        if (!TextUtils.isEmpty(sectionName) && sections != null)
        {
            for (Section section : sections)
            {
                if (section != null && !TextUtils.isEmpty(section.name) &&
                        ReaderUtils.getSectionNameToDisplay(section.name).equalsIgnoreCase(
                                ReaderUtils.getSectionNameToDisplay(sectionName)))
                {
                    ret = section;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same matching as getSection but returns the position in sections, counting null
     * entries. Returns -1 when the name is empty or nothing matches.
     */
    public int getSectionIndex(String sectionName)
    {
        int ret = -1;

        if (!TextUtils.isEmpty(sectionName) && sections != null)
        {
            int length = sections.size();
            for (int index = 0; index < length; index++)
            {
                Section section = sections.get(index);
                if (section != null && !TextUtils.isEmpty(section.name) &&
                        ReaderUtils.getSectionNameToDisplay(section.name).equalsIgnoreCase(
                                ReaderUtils.getSectionNameToDisplay(sectionName)))
                {
                    ret = index;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public String toString()
    {
        // The detailed form is used only when both coverVideo and coverImages are set; otherwise
        // only id, date and title are printed.
        return (this.coverVideo != null && this.coverImages != null) ?
                "[Issue] id: " + this.id + ",\n" +
                        "date: " + this.date + ",\n" +
                        "title: " + this.title + ",\n" +
                        "coverVideo: {\n" +
                        "\t video: " + this.coverVideo.video + ",\n" +
                        "\t landscapeImage: " + this.coverVideo.landscapeImage + ",\n" +
                        "\t landscapeImageAlt: " + this.coverVideo.landscapeImageAlt + ",\n" +
                        "\t landscapeImageAlt_2x: " + this.coverVideo.landscapeImageAlt_2x + ",\n" +
                        "\t portraitImage: " + this.coverVideo.portraitImage + ",\n" +
                        "\t portraitImage_2x: " + this.coverVideo.portraitImage_2x + ",\n" +
                        "}," + "\n" +
                        "coverImages: {\n" +
                        "\t thumbnail: " + this.coverImages.thumbnail + ",\n" +
                        "\t thumbnail_2x: " + this.coverImages.thumbnail_2x + ",\n" +
                        "\t portrait: " + this.coverImages.portrait + ",\n" +
                        "\t portrait_2x: " + this.coverImages.portrait_2x + ",\n" +
                        "\t landscape: " + this.coverImages.landscape + ",\n" +
                        "\t landscape_2x: " + this.coverImages.landscape_2x + ",\n" +
                        "\t iphonePortrait: " + this.coverImages.iphonePortrait + ",\n" +
                        "\t cover_640x1096: " + this.coverImages.cover_640x1096 + ",\n" +
                        "\t cover_640x920: " + this.coverImages.cover_640x920 + ",\n" +
                        "}," + "\n" :
                "[Issue] id: " + this.id + ",\n" +
                        "date: " + this.date + ",\n" +
                        "title: " + this.title + ",\n";
    }

    /**
     * Parses the date with the pattern from the issue_simple_date_format string resource and
     * Locale.US. A parse failure is printed and null is returned, as for an empty date. Creating a
     * new SimpleDateFormat on each call avoids sharing that class, which is not thread-safe.
     */
    public Date getDate()
    {
        Date dt = null;
        if (!TextUtils.isEmpty(date))
        {
            BusinessweekApplication app = BusinessweekApplication.getInstance();
            Resources res = app.getResources();
            SimpleDateFormat sdf = new SimpleDateFormat(res.getString(R.string.issue_simple_date_format), Locale.US);

            try
            {
                dt = sdf.parse(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return dt;
    }

    public static class CoverVideo {
        public String video;
        public String video_2x;
        public String preferredVideo;
        public String stream;

        public String landscapeImage;
        public String landscapeImageAlt;
        public String landscapeImageAlt_2x;
        public String portraitImage;
        public String portraitImage_2x;

        public ImageDetail preferredPortrait;
        public ImageDetail preferredLandscape;
        public ArrayList<ImageDetail> images;

        public CoverVideo() {
        }

        /**
         * Built on the first getImageDetails call and reused afterwards, so later changes to the
         * image fields are not reflected.
         */
        private ArrayList<Image.ImageDetail> filteredImages;

        // Builds image details from the fixed-size cover video image fields and the preferred images
        public ArrayList<ImageDetail> getImageDetails() {
            // The order is landscape, landscape alt, landscape alt 2x, portrait, portrait 2x, then
            // the two preferred images. Each URL gets the fixed width and height passed here; for
            // example, landscapeImage becomes 642 by 424.
            if (this.filteredImages == null) {
                this.filteredImages = new ArrayList<Image.ImageDetail>();
                if (!TextUtils.isEmpty(landscapeImage)) {
                    this.filteredImages.add(new Image.ImageDetail(landscapeImage, 642, 424));
                }
                if (!TextUtils.isEmpty(landscapeImageAlt)) {
                    this.filteredImages.add(new Image.ImageDetail(landscapeImageAlt, 642, 516));
                }
                if (!TextUtils.isEmpty(landscapeImageAlt_2x)) {
                    this.filteredImages.add(new Image.ImageDetail(landscapeImageAlt_2x, 1284, 1032));
                }
                if (!TextUtils.isEmpty(portraitImage)) {
                    this.filteredImages.add(new Image.ImageDetail(portraitImage, 728, 546));
                }
                if (!TextUtils.isEmpty(portraitImage_2x)) {
                    this.filteredImages.add(new Image.ImageDetail(portraitImage_2x, 1456, 1092));
                }
                // Preferred entries are copied with only url, width and height, so caption,
                // credit, label and sizeKey are dropped.
                if (this.preferredPortrait != null) {
                    this.filteredImages.add(new Image.ImageDetail(this.preferredPortrait.url, this.preferredPortrait.width, this.preferredPortrait.height));
                }
                if (this.preferredLandscape != null) {
                    this.filteredImages.add(new Image.ImageDetail(this.preferredLandscape.url, this.preferredLandscape.width, this.preferredLandscape.height));
                }
            }
            return this.filteredImages;
        }
    }

    public static class CoverImages {
        public String thumbnail;
        public String thumbnail_2x;
        public String portrait;
        public String portrait_2x;
        public String landscape;
        public String landscape_2x;
        public String iphonePortrait;
        public String cover_640x1096;
        public String cover_640x920;

        public ImageDetail preferredPortrait;
        public ImageDetail preferredLandscape;
        public ImageDetail preferredGalleryLarge;
        public ImageDetail preferredGallery;
        public ArrayList<ImageDetail> images;

        /**
         * Cached the same way as CoverVideo's list. Only the four portrait and landscape fields
         * and the two preferred images go in, so thumbnails, iphonePortrait, the cover_ sizes and
         * the gallery images are left out; for example, portrait_2x becomes 1536 by 2048.
         */
        private ArrayList<Image.ImageDetail> filteredImages;

        public CoverImages() {
        }

        // Builds image details from the fixed-size cover image fields and the preferred images
        public ArrayList<ImageDetail> getImageDetails() {
            if (this.filteredImages == null) {
                this.filteredImages = new ArrayList<Image.ImageDetail>();
                if (!TextUtils.isEmpty(portrait)) {
                    this.filteredImages.add(new Image.ImageDetail(portrait, 768, 1024));
                }
                if (!TextUtils.isEmpty(portrait_2x)) {
                    this.filteredImages.add(new Image.ImageDetail(portrait_2x, 1536, 2048));
                }
                if (!TextUtils.isEmpty(landscape)) {
                    this.filteredImages.add(new Image.ImageDetail(landscape, 1024, 768));
                }
                if (!TextUtils.isEmpty(landscape_2x)) {
                    this.filteredImages.add(new Image.ImageDetail(landscape_2x, 2048, 1536));
                }
                if (this.preferredPortrait != null) {
                    this.filteredImages.add(new Image.ImageDetail(this.preferredPortrait.url, this.preferredPortrait.width, this.preferredPortrait.height));
                }
                if (this.preferredLandscape != null) {
                    this.filteredImages.add(new Image.ImageDetail(this.preferredLandscape.url, this.preferredLandscape.width, this.preferredLandscape.height));
                }
            }
            return this.filteredImages;
        }
    }

    public static class Section {
        public String name;
        public int sectionItemCount;
        /**
         * Set by initSpecialSectionIndexes, and only for special sections.
         */
        public int specialSectionIndex;
        public ArrayList<Item> items;

        public Section() {
        }

        public static class Item {
            public String id;
            public String type;
            public String url;
            public String printHeadline;

            public Item() {
            }
        }
    }

    /**
     * All issue-s downloaded from the net has id, date and raw json as a value.
     *
     * @return CacheRecord
     */
    public static CacheRecord parseRawJson(String id, String value) {
        CacheRecord record = null;
        String date = null;
        try {
            // The value must be an object that holds an "issue" object. Any parse error is caught
            // and printed, and null is returned.
            JSONObject jsonObject = new JSONObject(value);
            JSONObject issueObject = jsonObject.getJSONObject("issue");
            // optString returns "" for a missing date, which the emptiness check below rejects, so
            // null is returned.
            date = issueObject.optString("date");

            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(date)) {
                // The record keeps the raw value unchanged, together with the time
                // DownloadUtils.getTime derives from the date string.
                long returningFaulting = DownloadUtils.getTime(date);
                record = new CacheRecord(id, value, returningFaulting);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }
}
