package com.torlelor.bbwa.issue;

import com.torlelor.bbwa.dataobjects.Story;

/**
 * Interface used to communicate with different fragments from within a fragment 
 */
public interface IssueListener {
    /**
     * Enum to determine how TOC was loaded
     */
    enum TOCSource {
        AUDIO, DRAWER, TAB_BAR
    }

	/**
	 * Method how to load a story
	 * @param storyId id of story to load
	 * @param entryUrl entry url for story to load, optional
	 * @param trackType track type for story
	 */
	void loadStory(String storyId, String entryUrl, String trackType);
	
	/**
	 * Method how to load the table of contents
	 * @param issueId id of issue to load table of contents for
	 * @param deferLoad whether or not to defer loading the TOC images
     * @param openSectionsOnInitialLoad whether or not all sections should be open after initial launch
     * @param tocSource specifies initiator, either audio, the drawer or the tab bar
	 */
	void loadTOC(String issueId, boolean deferLoad, boolean openSectionsOnInitialLoad, TOCSource tocSource);

	/**
	 * Method how to load the cover flow
	 */
	void loadCoverFlow();

    /**
     * Method on how to communicate TOC scrolling to constituent view pager
     * @param requestedTabIndex requested TOC tab
     * @param loadNonLeadStoriesInContentDrawerAndScrollTo whether or not non-lead stories get loaded into the content drawer and the view pager scrolled to the requested tab
     */
    void onTOCPageSelected(int requestedTabIndex, boolean loadNonLeadStoriesInContentDrawerAndScrollTo);

    /**
     * Communicate story changes to fragment
     * @param story story that will be loaded
     * @param previousStoryId id of previous story that was loaded previously
     * @param tabIndex position of current story in pager
     * @param nextTabIndex position of next story in pager
     */
    void onPageSelected(Story story, String previousStoryId, int tabIndex, int nextTabIndex);

	/**
	 * Listener for when the user changes the large font size preference
	 * @param largeFontsEnable true if large fonts are enabled
	 */
	void onFontChanged(boolean largeFontsEnable);
}
