/*
 * Holds, in public mutable fields, what is needed to lay out and render one page: a content type
 * from the constants below, the section, the page's position, an optional story, and inline ad
 * data. The ad data comes either as a deprecated site id string or as AdParams. Each constructor
 * fills only some of the fields, and any field it skips keeps its Java default of 0 or null.
 */
package com.torlelor.bbwa.reader;

import com.torlelor.bbwa.ads.AdParams;
import com.torlelor.bbwa.dataobjects.Story;

/**
 * This class contains the information necessary to transform and render a page of content
 */
public class PageContent {
    public static final int TOC_TYPE = 0;
    public static final int STORY_TYPE = 1;
    public static final int HIGHLIGHTS_TYPE = 3;
    public static final int COVER_TYPE = 4;
    public static final int ENDPAPER_TYPE = 5;

    /**
     * Expected to hold one of the *_TYPE constants; no constructor checks the value it is given.
     */
    public int contentType;
    public int pageIndex;
    public String sectionName;
    public Story story;
    @Deprecated
    public String inlineAdSiteId;
    public AdParams inlineDfpAdParams;
    public String inlineAdPosition;
    public int positionInSection;

    /**
     * Legacy ad form: sets the deprecated site id and leaves story, inlineDfpAdParams and
     * pageIndex unset, so pageIndex stays 0.
     */
    public PageContent(int type, String sectionName, String inlineAdSiteId, String inlineAdPosition,
                       int positionInSection) {
        this.contentType = type;
        this.sectionName = sectionName;
        this.inlineAdSiteId = inlineAdSiteId;
        this.inlineAdPosition = inlineAdPosition;
        this.positionInSection = positionInSection;
    }

    public PageContent(int type, String sectionName, AdParams inlineDfpAdParams, String inlineAdPosition,
            int positionInSection) {
        this.contentType = type;
        this.sectionName = sectionName;
        this.inlineDfpAdParams = inlineDfpAdParams;
        this.inlineAdPosition = inlineAdPosition;
        this.positionInSection = positionInSection;
    }

    /**
     * Story-bearing legacy form; inlineDfpAdParams stays null, so this constructor only fills the
     * site id form of the ad.
     */
    @Deprecated
    public PageContent(int type, String sectionName, Story story, String inlineAdSiteId,
                       String inlineAdPosition, int pageIndex, int positionInSection) {
        this.contentType = type;
        this.sectionName = sectionName;
        this.inlineAdSiteId = inlineAdSiteId;
        this.inlineAdPosition = inlineAdPosition;
        this.positionInSection = positionInSection;
        this.story = story;
        this.pageIndex = pageIndex;
    }

    /**
     * Full form built on AdParams; inlineAdSiteId stays null here, so this constructor sets only
     * one of the two ad forms.
     */
    public PageContent(int type, String sectionName, Story story,
            AdParams inlineDfpAdParams, String inlineAdPosition, int pageIndex, int positionInSection) {
        this.contentType = type;
        this.sectionName = sectionName;
        this.inlineDfpAdParams = inlineDfpAdParams;
        this.inlineAdPosition = inlineAdPosition;
        this.positionInSection = positionInSection;
        this.story = story;
        this.pageIndex = pageIndex;
    }

    /**
     * Sets no ad fields, so inlineAdPosition and both ad forms stay null and pageIndex stays 0.
     */
    public PageContent(int type, String sectionName, Story story, int positionInSection) {
        this.contentType = type;
        this.sectionName = sectionName;
        this.positionInSection = positionInSection;
        this.story = story;
    }
}
