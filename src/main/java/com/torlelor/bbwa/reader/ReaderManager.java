/*
 * Prepares a cached issue for the reader and builds what it shows. prepareIssue orders and filters
 * sections and stories, picks images by exact pixel size, and writes the ordered ids, audio,
 * company and video lists back through CacheManager. The page-list builders then turn those
 * results into PageContent lists carrying ad parameters, and the populate methods load local HTML
 * layouts into ReaderWebView by URL fragment. getNativeStoryView inflates the native article
 * views. One instance comes from getInstance; initialize must run once with a UI-thread Handler
 * before the copied reader files and device CSS can be relied on.
 */
package com.torlelor.bbwa.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.AdManager;
import com.torlelor.bbwa.ads.AdParams;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.MaxScaleImageView;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Podcast;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.issue.GalleryActivity;
import com.torlelor.bbwa.text.MediaIconUtils;
import com.crittercism.app.Crittercism;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps one shared instance whose device-class flags and file paths are fixed at construction.
 * Most public methods either mutate Issue and Story objects held by CacheManager or read back what
 * prepareIssue stored there.
 */
@SuppressLint("NewApi")
public class ReaderManager {

    private static final String TAG = ReaderManager.class.getSimpleName();

    /**
     * Selects the native layout variant. getNativeStoryView checks the ender flag first, then a
     * section name of "Features" or "Etc.", and otherwise falls back to OTHER. populateNativeStory
     * and populateTabletChildStory switch on these values to choose layouts, colours and where
     * media icons go.
     */
    protected static final int OTHER_NATIVE_STORY_TYPE = 0;
    protected static final int FEATURE_NATIVE_STORY_TYPE = 1;
    protected static final int ETC_NATIVE_STORY_TYPE = 2;
    protected static final int ENDER_NATIVE_STORY_TYPE = 3;

    protected static final String HTML_READER_DEVICE_SETUP_PATH_SUFFIX = "/Reader/config/device-setup.html";
    protected static final String HTML_READER_DEVICE_SETUP_LARGE_PATH_SUFFIX = "/Reader/config/device-setup-large.html";

    /**
     * Prefix for every layout URL. The constructor joins it to the absolute files-directory path
     * to build readerLayoutPath.
     */
    protected static final String HTML_READER_FILE_KEY = "file://";

    /**
     * Story layouts are chosen by tablet size and orientation, and phones always get story-mini
     * whatever their orientation. The TOC layouts have no phone variant, and populateTOC chooses
     * only between the large and small files.
     */
    private static final String HTML_READER_LANDSCAPE_LAYOUT_PATH_SUFFIX = "/Reader/layouts/story-small-landscape.html";
    private static final String HTML_READER_LANDSCAPE_LAYOUT_LARGE_PATH_SUFFIX = "/Reader/layouts/story-large-landscape.html";
    private static final String HTML_READER_PORTRAIT_LAYOUT_PATH_SUFFIX = "/Reader/layouts/story-small-portrait.html";
    private static final String HTML_READER_PORTRAIT_LAYOUT_LARGE_PATH_SUFFIX = "/Reader/layouts/story-large-portrait.html";
    private static final String HTML_READER_PHONE_LAYOUT_PATH_SUFFIX = "/Reader/layouts/story-mini.html";
    private static final String HTML_READER_LANDSCAPE_TOC_LAYOUT_PATH_SUFFIX = "/Reader/layouts/toc-small-landscape.html";
    private static final String HTML_READER_LANDSCAPE_TOC_LAYOUT_LARGE_PATH_SUFFIX = "/Reader/layouts/toc-large-landscape.html";
    private static final String HTML_READER_PORTRAIT_TOC_LAYOUT_PATH_SUFFIX = "/Reader/layouts/toc-small-portrait.html";
    private static final String HTML_READER_PORTRAIT_TOC_LAYOUT_LARGE_PATH_SUFFIX = "/Reader/layouts/toc-large-portrait.html";

    /**
     * Passed to ReaderWebView.setJavaScriptMethod before each load. The landscape story string
     * keeps an unformatted %1$s placeholder, while the TOC and portrait strings pass null to the
     * serializer.
     */
    private static final String JAVASCRIPT_TOC_METHOD = "javascript:BWCallJRIWithString(BWGetSerializedHTML(null), \"serializedHTML\")";
    private static final String JAVASCRIPT_STORY_METHOD = "javascript:BWCallJRIWithString(BWGetSerializedHTML(null), \"serializedHTML\")";
    private static final String JAVASCRIPT_LANDSCAPE_STORY_METHOD = "javascript:BWCallJRIWithString(BWGetSerializedHTML(%1$s), \"serializedHTML\")";

    /**
     * Cover assets are matched only on exact width and height equality, so an asset that differs
     * by one pixel from every pair here is never chosen as a preferred cover image or video.
     */
    private static final int COVER_VIDEO_SMALL_PORTRAIT_WIDTH = 828;
    private static final int COVER_VIDEO_SMALL_PORTRAIT_HEIGHT = 665;
    private static final int COVER_VIDEO_SMALL_LANDSCAPE_WIDTH = 680;
    private static final int COVER_VIDEO_SMALL_LANDSCAPE_HEIGHT = 680;
    private static final int COVER_VIDEO_LARGE_PORTRAIT_WIDTH = 1600;
    private static final int COVER_VIDEO_LARGE_PORTRAIT_HEIGHT = 1220;
    private static final int COVER_VIDEO_LARGE_LANDSCAPE_WIDTH = 1360;
    private static final int COVER_VIDEO_LARGE_LANDSCAPE_HEIGHT = 1360;
    private static final int COVER_IMAGE_SMALL_ASPECT_RATIO_1_PORTRAIT_WIDTH = 800;
    private static final int COVER_IMAGE_SMALL_ASPECT_RATIO_1_PORTRAIT_HEIGHT = 1172;
    private static final int COVER_IMAGE_SMALL_ASPECT_RATIO_1_LANDSCAPE_WIDTH = 1280;
    private static final int COVER_IMAGE_SMALL_ASPECT_RATIO_1_LANDSCAPE_HEIGHT = 692;
    private static final int COVER_IMAGE_SMALL_ASPECT_RATIO_2_PORTRAIT_WIDTH = 600;
    private static final int COVER_IMAGE_SMALL_ASPECT_RATIO_2_PORTRAIT_HEIGHT = 895;
    private static final int COVER_IMAGE_SMALL_ASPECT_RATIO_2_LANDSCAPE_WIDTH = 1024;
    private static final int COVER_IMAGE_SMALL_ASPECT_RATIO_2_LANDSCAPE_HEIGHT = 470;
    private static final int COVER_IMAGE_LARGE_PORTRAIT_WIDTH = 1600;
    private static final int COVER_IMAGE_LARGE_PORTRAIT_HEIGHT = 2398;
    private static final int COVER_IMAGE_LARGE_LANDSCAPE_WIDTH = 2560;
    private static final int COVER_IMAGE_LARGE_LANDSCAPE_HEIGHT = 1438;
    private static final int COVER_IMAGE_GALLERY_WIDTH = 480;
    private static final int COVER_IMAGE_GALLERY_HEIGHT = 630;
    private static final int COVER_IMAGE_GALLERY_LARGE_WIDTH = 1176;
    private static final int COVER_IMAGE_GALLERY_LARGE_HEIGHT = 1544;
    private static final int COVER_VIDEO_PHONE_WIDTH = 642;
    private static final int COVER_VIDEO_PHONE_HEIGHT = 424;
    /**
     * The three thumbnail sizes that initThumbnailImage looks up. The feature size is requested
     * only for stories in the Features section.
     */
    private static final int THUMBNAIL_DEFAULT_IMAGE_WIDTH = 185;
    private static final int THUMBNAIL_DEFAULT_IMAGE_HEIGHT = 125;
    private static final int THUMBNAIL_FEATURE_IMAGE_WIDTH = 768;
    private static final int THUMBNAIL_FEATURE_IMAGE_HEIGHT = 415;
    private static final int THUMBNAIL_LARGE_IMAGE_WIDTH = 530;
    private static final int THUMBNAIL_LARGE_IMAGE_HEIGHT = 350;
    /**
     * The landscape one-, two- and three-column images share a height of 538 and differ only in
     * width. The portrait large image is matched by a width prefix alone, and the popup size is
     * matched exactly.
     */
    private static final int NATIVE_LARGE_STORY_IMAGE_PORTRAIT_WIDTH = 688;
    private static final int NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_ONE_COLUMN_WIDTH = 294;
    private static final int NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_ONE_COLUMN_HEIGHT = 538;
    private static final int NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_TWO_COLUMN_WIDTH = 614;
    private static final int NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_TWO_COLUMN_HEIGHT = 538;
    private static final int NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_THREE_COLUMN_WIDTH = 934;
    private static final int NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_THREE_COLUMN_HEIGHT = 538;
    private static final int NATIVE_LARGE_STORY_POPUP_WIDTH = 614;
    private static final int NATIVE_LARGE_STORY_POPUP_HEIGHT = 538;
    /**
     * Compared with the version ConfigManager stored. Raising this number makes the next
     * initialize delete both copied Reader folders before the files are copied again.
     */
    private static final int READER_VERSION = 4;

    /**
     * Lazily created by getInstance and never cleared, so the instance lives as long as the
     * process.
     */
    private static ReaderManager readerManager;

    private Context appContext;
    private File filesDirectory;
    private String filesDirectoryPath;
    private String readerLayoutPath;
    /**
     * Held weakly so this long-lived singleton does not keep a screen alive. The owner of the
     * listener must hold it strongly, or getReaderListener starts returning null.
     */
    private WeakReference<ReaderListener> readerListener;
    private boolean isTablet = false;
    private boolean isXLargeTablet = false;
    /**
     * Set only at the end of initialize, so repeated initialize calls do nothing after the first
     * complete one.
     */
    private boolean isInitialized = false;

    private ReaderManager(Context context) {
        appContext = context;
        filesDirectory = CacheUtils.getFilesDir();
        filesDirectoryPath = filesDirectory.getAbsolutePath();
        isTablet = BusinessweekApplication.isTablet();
        isXLargeTablet = BusinessweekApplication.isXLargeTablet();
        readerLayoutPath = HTML_READER_FILE_KEY + filesDirectoryPath;
    }

    /**
     * The first call creates the instance from the caller's application context, not the Activity
     * itself. Later calls ignore their context argument and return the same object.
     */
    public static ReaderManager getInstance(Context context) {
        if (readerManager == null) {
            readerManager = new ReaderManager(context.getApplicationContext());
        }
        return readerManager;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Does nothing when a Handler is missing or initialization is done. Example: stored version 3
     * and READER_VERSION 4 delete both Reader and Clippings/Reader, then store 4. ReaderUtils
     * copies the reader files into both the files root and Clippings on every first initialize,
     * not only after an upgrade.
     */
    public void initialize(Handler uiThreadHandler) {
        if (!isInitialized && uiThreadHandler != null) {
            Crittercism.leaveBreadcrumb("ReaderManager.initialize()");

            File filesDir = CacheUtils.getFilesDir();
            int installedVersion = ConfigManager.getInstance(appContext).getReaderVersion();
            if (READER_VERSION > installedVersion) {
                File readerFolder = new File(filesDir, "Reader");
                File clippingsReaderFolder = new File(filesDir, "Clippings" + File.separator + "Reader");
                CacheUtils.deleteFolder(readerFolder);
                CacheUtils.deleteFolder(clippingsReaderFolder);
                ConfigManager.getInstance(appContext).setReaderVersion(READER_VERSION);
            }
            ReaderUtils.copyReaderFilesToCache(filesDir);
            ReaderUtils.copyReaderFilesToCache(new File(filesDir, "Clippings"));

            // Runs after the copy, and isInitialized is set as soon as the CSS work is posted, not
            // when it finishes on the UI thread.
            initializeCss(uiThreadHandler);

            isInitialized = true;
        }
    }

    /**
     * Checks BusinessweekApplication.isTablet() live rather than the cached field, so phones skip
     * it. On tablets it posts one Runnable that builds two separate ReaderWebView instances, one
     * for the general device-extents CSS and one for the story CSS.
     */
    public void initializeCss(Handler uiThreadHandler) {
        if (BusinessweekApplication.isTablet()) {
            // Initialize the device extents css on the UI thread.
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    new ReaderWebView(appContext).initDeviceExtentsCss();
                    new ReaderWebView(appContext).initDeviceExtentsStoryCss();
                }
            });
        }
    }

    /**
     * Static so callers can read the bundled reader version without an instance.
     */
    public static int getVersion() {
        return READER_VERSION;
    }

    /**
     * Returns null when no listener was ever set or when the weakly held one has been garbage
     * collected, so callers must check before use.
     */
    protected ReaderListener getReaderListener() {
        ReaderListener listener = null;
        if (readerListener != null && readerListener.get() != null) {
            listener = readerListener.get();
        }
        return listener;
    }

    /**
     * Replaces any earlier listener. Passing null stores a reference to null, which makes
     * getReaderListener return null.
     */
    public void setReaderListener(ReaderListener listener) {
        readerListener = new WeakReference<ReaderListener>(listener);
    }

    /**
     * Generates one section file per section in list order and stops at the first one ReaderUtils
     * reports as failed. The result is false for null inputs, for an empty section list, or when
     * any section failed. Sections after a failure are not attempted.
     */
    public boolean generateSectionsOfIssue(Issue issue, Hashtable<String, Story> storiesWithHTML) {
        boolean result = false;
        if (issue != null && issue.sections != null && storiesWithHTML != null) {
            for (int i = 0; i < issue.sections.size(); i++) {
                Issue.Section section = issue.sections.get(i);
                result = ReaderUtils.generateSectionFile(issue, section, storiesWithHTML, filesDirectoryPath);
                if (!result) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The property file is written first and its outcome is ignored. Only the story-file result
     * from ReaderUtils decides the return value.
     */
    public boolean generateStoryFiles(Issue issue, Story story) {
        ReaderUtils.generatePropertyFile(appContext, issue, story, filesDirectoryPath);
        return ReaderUtils.generateStoryFile(issue, story, filesDirectoryPath);
    }

    /**
     * Reorders sections without touching their items: Opening Remarks first, Features second, then
     * every other named section in original order under its display name. Unnamed sections are
     * dropped. specialSectionIndex counts only special sections, so if the third and fifth kept
     * sections are special they get 0 and 1.
     */
    public Issue prepareIssueSections(Issue issue) {
        if (issue != null && issue.sections != null) {
            String sectionName;
            ArrayList<Issue.Section> sectionsToAdd = new ArrayList<Issue.Section>();
            Issue.Section sectionOpeningRemark = issue.getSection("Opening Remarks");
            if (sectionOpeningRemark != null) {
                sectionsToAdd.add(sectionOpeningRemark);
            }
            Issue.Section sectionFeatures = issue.getSection("Features");
            if (sectionFeatures != null) {
                sectionsToAdd.add(sectionFeatures);
            }

            Issue.Section section;
            int i = 0;
            for (int s = 0; s < issue.sections.size(); s++) {
                section = issue.sections.get(s);
                if (!TextUtils.isEmpty(section.name)
                        && !section.name.equalsIgnoreCase("Opening Remarks")
                        && !section.name.equalsIgnoreCase("Features")) {
                    sectionName = ReaderUtils.getSectionNameToDisplay(section.name);
                    section.name = sectionName;
                    if (ReaderUtils.isSpecialSection(sectionName)) {
                        section.specialSectionIndex = i;
                        i++;
                    }
                    sectionsToAdd.add(section);
                }
            }
            issue.sections = sectionsToAdd;
        }
        return issue;
    }

    /**
     * Returns null when the parent is null or has no related-id list, and otherwise a possibly
     * empty list. Each related id is kept only when CacheManager holds its story and that story's
     * type equals "story", ignoring case. Original order is preserved.
     */
    private ArrayList<String> getFilteredRelatedStoryIds(Story parentStory) {
        ArrayList<String> relatedStories = null;
        if (parentStory != null) {
            ArrayList<String> relatedStoryIds = parentStory.getRelatedStoryIds();
            if (relatedStoryIds != null) {
                relatedStories = new ArrayList<String>();
                for (String relatedStoryId : relatedStoryIds) {
                    Story relatedStory = CacheManager.getInstance(appContext).getStory(relatedStoryId);
                    if (relatedStory != null && "story".equalsIgnoreCase(relatedStory.type)) {
                        relatedStories.add(relatedStoryId);
                    }
                }
            }
        }

        return relatedStories;
    }

    /**
     * Returns story ids in reading order. When CacheManager already holds an ordered list for this
     * issue and flag, the whole preparation is skipped and that list is returned. Otherwise every
     * section and story is prepared and the results are cached, so the cached list makes later
     * calls cheap and stops sections being renamed twice.
     */
    public ArrayList<String> prepareIssue(Issue issue, ArrayList<String> storyIdsWithAllAudio, boolean includeChildStories) {
        ArrayList<String> orderedStoryIds = new ArrayList<String>();
        if (issue != null && issue.sections != null) {
            Crittercism.leaveBreadcrumb("ReaderManager.prepareIssue(): IssueId=" + issue.id);
            orderedStoryIds = CacheManager.getInstance(appContext).getOrderedStoryIds(issue.id, includeChildStories);
            if (orderedStoryIds == null) {
                // Cover images are chosen first, and cacheStories runs before any prepareSection
                // call because prepareSection reads each story back through CacheManager.getStory.
                prepareIssueImages(issue);
                CacheManager.getInstance(appContext).cacheStories(issue.id);
                orderedStoryIds = new ArrayList<String>();
                ArrayList<String> orderedStoryIdsWithChildren = new ArrayList<String>();
                ArrayList<Story> storiesWithAudio = new ArrayList<Story>();
                ArrayList<Issue.Section> sectionsToAdd = new ArrayList<Issue.Section>();
                // A TreeMap, so companies come out sorted by their adjusted name when
                // cacheCompaniesAndStories stores them.
                Map<String, List<String>> companiesAndStories = new TreeMap<String, List<String>>();
                Issue.Section sectionOpeningRemark = issue.getSection("Opening Remarks");
                if (sectionOpeningRemark != null) {
                    int sectionItemCount = prepareSection(sectionOpeningRemark, orderedStoryIds, orderedStoryIdsWithChildren, storiesWithAudio, companiesAndStories);
                    if (sectionItemCount > 0) {
                        sectionOpeningRemark.sectionItemCount = sectionItemCount;
                        sectionsToAdd.add(sectionOpeningRemark);
                    }
                }
                Issue.Section sectionFeatures = issue.getSection("Features");
                if (sectionFeatures != null) {
                    int sectionItemCount = prepareSection(sectionFeatures, orderedStoryIds, orderedStoryIdsWithChildren, storiesWithAudio, companiesAndStories);
                    if (sectionItemCount > 0) {
                        sectionFeatures.sectionItemCount = sectionItemCount;
                        sectionsToAdd.add(sectionFeatures);
                    }
                }

                String sectionName;
                Issue.Section section;
                int i = 0;
                for (int s = 0; s < issue.sections.size(); s++) {
                    section = issue.sections.get(s);
                    // Feedback and Corrections & Clarifications are dropped from the prepared
                    // issue entirely. Opening Remarks and Features are skipped here only because
                    // they were already placed first.
                    if (section != null && !TextUtils.isEmpty(section.name)
                            && !section.name.equalsIgnoreCase("Opening Remarks")
                            && !section.name.equalsIgnoreCase("Features")
                            && !section.name.equalsIgnoreCase("Feedback")
                            && !section.name.equalsIgnoreCase("Corrections & Clarifications")) {
                        sectionName = ReaderUtils.getSectionNameToDisplay(section.name);
                        section.name = sectionName;
                        int sectionItemCount = prepareSection(section, orderedStoryIds, orderedStoryIdsWithChildren, storiesWithAudio, companiesAndStories);
                        // A section with no usable stories is left out, and it does not advance
                        // the special-section counter. Example: if the second special section is
                        // empty, the third one still gets index 1.
                        if (sectionItemCount > 0) {
                            section.sectionItemCount = sectionItemCount;
                            if (ReaderUtils.isSpecialSection(sectionName)) {
                                section.specialSectionIndex = i;
                                i++;
                            }
                            sectionsToAdd.add(section);
                        }
                    }
                }
                // The issue now holds only the kept sections, in display order, and is written
                // back to the cache together with both ordered-id lists, so the later page
                // builders see the same order.
                issue.sections = sectionsToAdd;

                // Update issue object in cache.
                CacheManager.getInstance(appContext).cacheIssue(issue);

                // Add ordered ids to cache to specify the order in which to display stories.
                CacheManager.getInstance(appContext).cacheOrderedStoryIds(issue.id, orderedStoryIds, false);
                CacheManager.getInstance(appContext).cacheOrderedStoryIds(issue.id, orderedStoryIdsWithChildren, true);

                // Cache the list of stories that have audio.
                CacheManager.getInstance(appContext).cacheStoriesWithAudio(issue.id, storiesWithAudio);

                // Cache the list of companies and their related stories.
                CacheManager.getInstance(appContext).cacheCompaniesAndStories(issue.id, companiesAndStories);

                // Cache list of stories that have video.
                CacheManager.getInstance(appContext).cacheVideoList(issue.id);

                // Return the list of ordered story ids.
                if (includeChildStories) {
                    // Callers that asked for child stories get the list in which related stories
                    // follow their parents.
                    orderedStoryIds = orderedStoryIdsWithChildren;
                }
            }
            // Runs even when cached ids were found. It fills the caller's list only when that list
            // is non-null and empty, so a second call with the same filled list adds nothing. A
            // podcast tied to a section adds every item id of that section, and a related or
            // section-less podcast adds its own id. Ids are not de-duplicated.
            if (storyIdsWithAllAudio != null && storyIdsWithAllAudio.size() == 0) {
                ArrayList<Podcast> podcasts = CacheManager.getInstance(appContext).getPodcastList(issue.id, true);
                if (podcasts != null && podcasts.size() > 0) {
                    Issue.Section section;
                    for (Podcast podcast : podcasts) {
                        String sectionName = podcast.getSection();
                        if (!podcast.isRelatedAudio() && !TextUtils.isEmpty(sectionName)) {
                            sectionName = ReaderUtils.getSectionNameToDisplay(sectionName);
                            section = issue.getSection(sectionName);
                            if (section != null) {
                                for (Issue.Section.Item item : section.items) {
                                    if (item != null) {
                                        storyIdsWithAllAudio.add(item.id);
                                    }
                                }
                            }
                        } else {
                            storyIdsWithAllAudio.add(podcast.getId());
                        }
                    }
                }
            }
        }
        return orderedStoryIds;
    }

    /**
     * Keeps only items whose cached story has an id, a section and a download that did not fail,
     * and replaces section.items with them. Each kept story is renamed to the section, positioned
     * 1-based, given thumbnails and native images, and written back to the cache. Returns the
     * number of kept items.
     */
    private int prepareSection(Issue.Section section, ArrayList<String> orderedStoryIds,
                               ArrayList<String> orderedStoryIdsWithChildren,
                               ArrayList<Story> storiesWithAudio,
                               Map<String, List<String>> companiesAndStories) {

        int sectionItemsFound = 0;
        if (section != null && !TextUtils.isEmpty(section.name) && section.items != null) {
            Story story;
            Issue.Section.Item item;
            ArrayList<Issue.Section.Item> itemsToAdd = new ArrayList<Issue.Section.Item>();

            int sectionPosition = 0;
            for (int i = 0; i < section.items.size(); i++) {
                item = section.items.get(i);
                if (item != null && !TextUtils.isEmpty(item.id)) {
                    story = CacheManager.getInstance(appContext).getStory(item.id);
                    if (story != null && !TextUtils.isEmpty(story.id)
                            && !story.downloadDidFail() && !TextUtils.isEmpty(story.section)) {
                        prepareStoryImages(story);

                        prepareCompanyStories(story, companiesAndStories);

                        // Example: in a section of items a, b, c where b fails, a gets position 1
                        // and is the lead story, and c gets position 2.
                        story.section = section.name;
                        story.positionInSection = ++sectionPosition;
                        story.isLeadStory = (sectionPosition == 1);

                        // A section with exactly one raw item, or the Opening Remarks section,
                        // promotes every kept story. The check uses the size before filtering.
                        if (section.items.size() == 1
                                || section.name.equalsIgnoreCase("Opening Remarks")) {
                            story.isPromoted = true;
                        }

                        if (section.name != null && section.name.equalsIgnoreCase("Features")) {
                            initThumbnailImage(story, true);
                        } else {
                            initThumbnailImage(story, false);
                        }

                        // Tablets with a large-image story get both the portrait and the landscape
                        // column images. Every other native story, including large-image stories
                        // on phones, gets the popup image.
                        if (story.isNativeStory()) {
                            if (isTablet && story.isLargeImageStory()) {
                                initLargeStoryImageForPortrait(story);
                                initLargeStoryImageForLandscape(story);
                            } else {
                                initPopupStoryImage(story);
                            }
                        }

                        CacheManager.getInstance(appContext).updateCachedStory(story);
                        // The parent id goes into both lists. Related ids go only into the
                        // with-children list, directly after their parent.
                        orderedStoryIds.add(item.id);

                        orderedStoryIdsWithChildren.add(item.id);

                        if (story.hasAudio()) {
                            // Track the stories that have audio.
                            storiesWithAudio.add(story);
                        }

                        // Related stories take the parent's section name and get images chosen in
                        // the same way, but they get no thumbnails or position. Related stories
                        // that are themselves parents are skipped.
                        ArrayList<String> relatedStoryIds = getFilteredRelatedStoryIds(story);
                        if (relatedStoryIds != null) {
                            for (String relatedStoryId : relatedStoryIds) {
                                Story relatedStory = CacheManager.getInstance(appContext).getStory(relatedStoryId);
                                if (relatedStory != null && !TextUtils.isEmpty(relatedStory.id)
                                        && !relatedStory.downloadDidFail() && !relatedStory.isParentStory()
                                        && !TextUtils.isEmpty(story.section)) {
                                    prepareStoryImages(relatedStory);
                                    relatedStory.section = section.name;
                                    if (relatedStory.isNativeStory()) {
                                        if (isTablet && relatedStory.isLargeImageStory()) {
                                            initLargeStoryImageForPortrait(relatedStory);
                                            initLargeStoryImageForLandscape(relatedStory);
                                        } else {
                                            initPopupStoryImage(relatedStory);
                                        }
                                    }

                                    CacheManager.getInstance(appContext).updateCachedStory(relatedStory);
                                    orderedStoryIdsWithChildren.add(relatedStoryId);
                                }
                            }
                        }

                        sectionItemsFound++;

                        itemsToAdd.add(item);
                    }
                }
            }

            // Failed or missing items are removed here, so later TOC and page building can assume
            // that every remaining item resolves to a cached story.
            section.items = itemsToAdd;
        }
        return sectionItemsFound;
    }

    /**
     * Fills four caller-owned lists. Both page lists start with the same Cover (type 4) and
     * Highlights (type 3) PageContent objects. Opening Remarks adds one story page per story. A
     * single-item section adds its story page, and a larger section adds a type 0 section page.
     * Every other section contributes its first story as a lead story, together with the section
     * colour.
     */
    public void getTOCContents(Issue issue, ArrayList<PageContent> portraitPages, ArrayList<PageContent> landscapePages, ArrayList<Story> leadStories, ArrayList<Integer> colorsForLeadStories) {
        Story leadStory;
        PageContent pageContent;
        int fontType = ConfigManager.getInstance(appContext).getDefaultRenderFont();

        boolean addTOCForNextSection = false;
        Issue.Section.Item item;
        int positionInPortrait, positionInLandscape;

        pageContent = new PageContent(4, "Cover", (String) null, null, 0);
        portraitPages.add(pageContent);
        landscapePages.add(pageContent);

        pageContent = new PageContent(3, "Highlights", (String) null, null, 0);
        portraitPages.add(pageContent);
        landscapePages.add(pageContent);
        if (issue.sections != null) {
            for (Issue.Section section : issue.sections) {
                if (section != null && !TextUtils.isEmpty(section.name) && section.items != null) {
                    // Positions restart at -1 for each section, so the first page added for a
                    // section gets position 0 in both orientations.
                    positionInPortrait = positionInLandscape = -1;
                    if (addTOCForNextSection) {
                        addTOCForNextSection = false;
                    }
                    // Opening Remarks stories each become pages, at positions 0, 1, 2 and so on,
                    // and contribute no lead story.
                    if (section.name.equalsIgnoreCase("Opening Remarks")) {
                        ArrayList<Issue.Section.Item> openingRemarkItems = section.items;
                        for (int i = 0; i < openingRemarkItems.size(); i++) {
                            item = openingRemarkItems.get(i);
                            if (item != null) {
                                Story story = CacheManager.getInstance(appContext).getStory(item.id);
                                if (story != null && !TextUtils.isEmpty(story.id)
                                        && !story.downloadDidFail()) {
                                    positionInPortrait++;
                                    positionInLandscape++;
                                    addSectionStoryWithInlineAds(story, fontType, positionInPortrait, positionInLandscape, portraitPages, landscapePages);
                                }
                            }
                        }
                        addTOCForNextSection = true;
                    } else {
                        // A section with one story shows that story directly instead of a section
                        // TOC page.
                        if (section.items.size() == 1) {
                            item = section.items.get(0);
                            if (item != null && !TextUtils.isEmpty(item.id)) {
                                Story story = CacheManager.getInstance(appContext).getStory(item.id);
                                if (story != null && !TextUtils.isEmpty(story.id)
                                        && !story.downloadDidFail()) {
                                    positionInPortrait++;
                                    positionInLandscape++;

                                    addSectionStoryWithInlineAds(story, fontType, positionInPortrait, positionInLandscape, portraitPages, landscapePages);
                                    addTOCForNextSection = true;
                                }
                            }
                        } else {
                            positionInPortrait++;
                            positionInLandscape++;

                            addSectionTOCWithInlineAds(section.name, positionInPortrait, positionInLandscape, portraitPages, landscapePages);
                        }

                        // Reads items.get(0) without a size check, so it relies on prepareIssue
                        // having removed empty sections.
                        item = section.items.get(0);
                        if (item != null && !TextUtils.isEmpty(item.id)) {
                            leadStory = CacheManager.getInstance(appContext).getStory(item.id);
                            if (leadStory != null && !TextUtils.isEmpty(leadStory.id)
                                    && !leadStory.downloadDidFail()) {
                                leadStories.add(leadStory);
                                colorsForLeadStories.add(ReaderUtils.getSectionColor(section.name, section.specialSectionIndex));
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Adds one type 0 section page to each orientation list. Each gets its own ad position string,
     * and ad parameters are derived from the section name and that position.
     */
    private void addSectionTOCWithInlineAds(String sectionName, int positionInPotrait, int positionInLandscape, ArrayList<PageContent> portraitPages, ArrayList<PageContent> landscapePages) {
        String adPosition;
        AdParams sectionDfpAdParams;
        PageContent pageContent;

        adPosition = BusinessweekApplication.getInstance().getString(R.string.ad_section_banner_portrait);
        sectionDfpAdParams = AdManager.getDfpAdParams(sectionName, adPosition);
        pageContent = new PageContent(0, sectionName, sectionDfpAdParams, adPosition, positionInPotrait);
        portraitPages.add(pageContent);

        adPosition = BusinessweekApplication.getInstance().getString(R.string.ad_section_banner_landscape);
        sectionDfpAdParams = AdManager.getDfpAdParams(sectionName, adPosition);
        pageContent = new PageContent(0, sectionName, sectionDfpAdParams, adPosition, positionInLandscape);
        landscapePages.add(pageContent);

    }

    /**
     * Portrait always gets one page, index 0, for the story. In landscape, a paginated web story
     * gets pageCounts[fontType] pages. A native story gets one page per landscape large image, or
     * a single page, plus one extra page when it has child stories. Example: three landscape
     * images plus children give pages 0 to 3 and pageCounts 4.
     */
    private void addSectionStoryWithInlineAds(Story story, int fontType, int positionInPotrait, int positionInLandscape, ArrayList<PageContent> portraitPages, ArrayList<PageContent> landscapePages) {

        // Create a page for the parent story for portrait devices.
        addStoryWithInlineAds(story, 0, portraitPages, positionInPotrait, false);

        boolean hasChildStory = false;
        ArrayList<String> relatedStoryIds = getFilteredRelatedStoryIds(story);
        if (relatedStoryIds != null && relatedStoryIds.size() > 0) {
            hasChildStory = true;
        }

        // A non-native story with a known page count is laid out as HTML pages. The else branch
        // also catches non-native stories whose count is still 0, treating them as one page.
        if (!story.isNativeStory() && story.pageCounts[fontType] != 0) {
            for (int j = 0; j < story.pageCounts[fontType]; j++) {
                addStoryWithInlineAds(story, j, landscapePages, positionInLandscape, true);
            }
        } else {

            int pageIndex = 0;
            // Overwrites the stored page count for this font, and the count may be raised again
            // below. These counts live on the Story object that later readers of pageCounts share.
            story.pageCounts[fontType] = 1;
            addStoryWithInlineAds(story, pageIndex, landscapePages, positionInLandscape, true);

            if (story.isLargeImageStory()) {
                if (story.nativeLandscapeLargeStoryImages == null) {
                    initLargeStoryImageForLandscape(story);
                }

                // Each landscape large image becomes its own page, so the count equals the image
                // list size. The loop adds only size minus one more pages because page 0 was
                // already added.
                story.pageCounts[fontType] = story.nativeLandscapeLargeStoryImages.size();

                for (int j = 0; j < story.nativeLandscapeLargeStoryImages.size() - 1; j++) {
                    pageIndex++;

                    addStoryWithInlineAds(story, pageIndex, landscapePages, positionInLandscape, true);
                }
            }

            // The extra page is the child-stories page. getNativeStoryView recognises it by a page
            // index past the last landscape image, or by any index above 0 for a story without
            // large images.
            if (story.isNativeStory() && hasChildStory) {
                story.pageCounts[fontType]++;

                pageIndex++;

                addStoryWithInlineAds(story, pageIndex, landscapePages, positionInLandscape, true);
            }
        }
    }

    /**
     * Ad parameters for the phone cover, using the "Cover" section and the quarterly portrait ad
     * position resource.
     */
    public AdParams getPhoneCoverAdParams() {
        return AdManager.getDfpAdParams("Cover", BusinessweekApplication.getInstance().getString(R.string.ad_quarterly_portrait));
    }

    /**
     * Builds one portrait page per story in the cached with-children order, skipping stories
     * without an id or section and those whose download failed. It appends a trailing type 5
     * Highlights page only when at least one story page was added. Every page gets position 0,
     * because each call passes -1.
     */
    public ArrayList<PageContent> getStoryContentsForPortrait(Issue issue) {
        ArrayList<PageContent> portrait = new ArrayList<PageContent>();

        ArrayList<String> orderedStoryIds = CacheManager.getInstance(appContext).getOrderedStoryIds(issue.id, true);
        if (orderedStoryIds != null) {
            for (int i = 0; i < orderedStoryIds.size(); i++) {
                String orderedStoryId = orderedStoryIds.get(i);
                Story story = CacheManager.getInstance(appContext).getStory(orderedStoryId);
                if (story != null && !TextUtils.isEmpty(story.id)
                        && !story.downloadDidFail() && !TextUtils.isEmpty(story.section)) {
                    prepareStoryForPortrait(story, -1, portrait, false);
                }
            }
            if (portrait.size() > 0) {
                PageContent pageContent = new PageContent(5, "Highlights", null, 0);
                portrait.add(pageContent);
            }
        }

        return portrait;
    }

    /**
     * Clipped stories have their thumbnails and native images recomputed here because they are not
     * prepared through prepareIssue. Features and Etc. both request the feature thumbnail.
     * positionInClippings on each story is its 1-based index in the list passed in, while page
     * positions count only the stories actually added, from 0.
     */
    public ArrayList<PageContent> getClippedContentsForPortrait(ArrayList<Story> clippedStories) {
        ArrayList<PageContent> portrait = new ArrayList<PageContent>();
        if (clippedStories != null) {
            int positionInClippings = -1;
            for (int i = 0; i < clippedStories.size(); i++) {
                Story story = clippedStories.get(i);
                story.positionInClippings = i + 1;
                if (story != null && !TextUtils.isEmpty(story.id)
                        && !story.downloadDidFail()) {
                    prepareStoryImages(story);

                    if (story.section != null && (story.section.equalsIgnoreCase("Features")
                            || story.section.equalsIgnoreCase("Etc."))) {
                        initThumbnailImage(story, true);
                    } else {
                        initThumbnailImage(story, false);
                    }

                    if (story.isNativeStory()) {
                        if (isTablet && story.isLargeImageStory()) {
                            initLargeStoryImageForPortrait(story);
                        } else {
                            initPopupStoryImage(story);
                        }
                    }

                    positionInClippings = prepareStoryForPortrait(story, positionInClippings, portrait, true);
                }
            }
        }
        return portrait;
    }

    /**
     * Adds page 0 of the story and returns the position after incrementing it by one. Example:
     * passing -1 adds the page at position 0 and returns 0, which the clipped loop feeds into the
     * next call. isClipping does not change the result.
     */
    private int prepareStoryForPortrait(Story story, int positionInClippings, ArrayList<PageContent> portrait, boolean isClipping) {
        int pageIndex = 0;
        positionInClippings++;
        addStoryWithInlineAds(story, pageIndex, portrait, positionInClippings, false);
        return positionInClippings;
    }

    /**
     * Walks sections in the same order prepareIssue used, Opening Remarks then Features then the
     * rest. Each story's landscape pages are followed by its children's pages. A trailing
     * Highlights page is added only when the list is non-empty, including when the issue or its
     * sections are null.
     */
    public ArrayList<PageContent> getStoryContentsForLandscape(Issue issue) {
        ArrayList<PageContent> landscape = new ArrayList<PageContent>();

        // Create pages for the stories for landscape devices.
        int fontType = ConfigManager.getInstance(appContext).getDefaultRenderFont();
        if (issue != null && issue.sections != null) {

            Issue.Section sectionOpeningRemark = issue.getSection("Opening Remarks");
            if (sectionOpeningRemark != null) {
                prepareStoriesForLandscape(sectionOpeningRemark, landscape, fontType);
            }

            Issue.Section sectionFeatures = issue.getSection("Features");
            if (sectionFeatures != null) {
                prepareStoriesForLandscape(sectionFeatures, landscape, fontType);
            }

            for (Issue.Section section : issue.sections) {
                if (section != null && !TextUtils.isEmpty(section.name)
                        && !section.name.equalsIgnoreCase("Opening Remarks")
                        && !section.name.equalsIgnoreCase("Features")) {
                    prepareStoriesForLandscape(section, landscape, fontType);
                }
            }

        }
        if (landscape.size() > 0) {
            PageContent pageContent = new PageContent(5, "Highlights", null, 0);
            landscape.add(pageContent);
        }

        return landscape;
    }

    /**
     * Creates one type 1 page for a single story page. The ad position string depends on
     * orientation, and ad parameters come from the story's section, so stories of one section
     * share the same ad targeting.
     */
    private void addStoryWithInlineAds(Story story, int pageIndex, ArrayList<PageContent> pages, int positionInSection, boolean forLandscape) {
        String adPosition;
        AdParams adParams;
        PageContent pageContent;

        if (forLandscape) {
            adPosition = BusinessweekApplication.getInstance().getString(R.string.ad_story_banner_landscape);
        } else {
            adPosition = BusinessweekApplication.getInstance().getString(R.string.ad_story_banner_portrait);
        }
        adParams = AdManager.getDfpAdParams(story.section, adPosition);
        pageContent = new PageContent(1, story.section, story, adParams, adPosition, pageIndex, positionInSection);
        pages.add(pageContent);
    }

    /**
     * Only stories with an id, a section and a successful download become pages, and
     * prepareStoryForLandscape decides how many pages each one gets.
     */
    private void prepareStoriesForLandscape(Issue.Section section, ArrayList<PageContent> landscapePages, int fontType) {
        if (section != null && section.items != null) {
            for (Issue.Section.Item item : section.items) {
                if (item != null) {
                    Story story = CacheManager.getInstance(appContext).getStory(item.id);
                    if (story != null && !TextUtils.isEmpty(story.id)
                            && !story.downloadDidFail() && !TextUtils.isEmpty(story.section)) {
                        prepareStoryForLandscape(landscapePages, story, fontType, false);
                    }
                }
            }
        }
    }

    /**
     * positionInClippings is set to the 1-based list index before any filtering. Children are
     * never expanded into pages in clipped mode.
     */
    public ArrayList<PageContent> getClippedContentsForLandscape(ArrayList<Story> clippedStories) {
        ArrayList<PageContent> landscape = new ArrayList<PageContent>();
        if (clippedStories != null) {
            int fontType = ConfigManager.getInstance(appContext).getDefaultRenderFont();
            for (int i = 0; i < clippedStories.size(); i++) {
                Story story = clippedStories.get(i);
                story.positionInClippings = i + 1;
                if (story != null && !TextUtils.isEmpty(story.id)
                        && !story.downloadDidFail()) {
                    prepareStoryForLandscape(landscape, story, fontType, true);
                }
            }
        }
        return landscape;
    }

    /**
     * Adds a story's landscape pages and then, outside clippings, its children's pages.
     * positionInSection is always 0 for the parent and for each child. A clipped web story that
     * has children may get fewer pages, computed once and stored in clippedPageCounts for the
     * font.
     */
    private void prepareStoryForLandscape(ArrayList<PageContent> landscapePages, Story story, int fontType, boolean isClipping) {
        int pageIndex;
        boolean hasChildStory;
        ArrayList<String> relatedStoryIds = getFilteredRelatedStoryIds(story);
        hasChildStory = (relatedStoryIds != null && relatedStoryIds.size() > 0);

        int positionInSection = -1;
        positionInSection++;
        pageIndex = 0;
        if (!story.isNativeStory() && story.pageCounts[fontType] != 0) {
            // Clipped trimming runs only when a count has not been computed yet, which is marked
            // by 0, and only when the array exists. If clippedPageCounts is null, the clipped web
            // story adds no pages at all.
            if (hasChildStory && isClipping) {
                if (story.clippedPageCounts != null && story.clippedPageCounts[fontType] == 0) {
                    // Drop trailing pages that should be skipped in the clipped view.
                    int clippedPageCount = story.pageCounts[fontType];
                    int pageIndexDec = story.pageCounts[fontType];
                    // Example: pageCounts 5, where ReaderUtils reports page 5 and page 4 as
                    // skippable and page 3 as not, gives a clipped count of 3. Checking stops at
                    // the first page that is not skipped.
                    while (pageIndexDec > 0 && ReaderUtils.shouldSkipPage(story.issueId, story.id, fontType, pageIndexDec)) {
                        clippedPageCount--;
                        pageIndexDec--;
                    }
                    story.clippedPageCounts[fontType] = clippedPageCount;
                }
                if (story.clippedPageCounts != null) {
                    for (int j = 0; j < story.clippedPageCounts[fontType]; j++) {
                        addStoryWithInlineAds(story, j, landscapePages, positionInSection, true);
                    }
                }
            } else {
                for (int j = 0; j < story.pageCounts[fontType]; j++) {
                    addStoryWithInlineAds(story, j, landscapePages, positionInSection, true);
                }
            }
        } else {
            // Native stories, and web stories with no known count, start with a single page. This
            // branch assumes clippedPageCounts is non-null.
            pageIndex = 0;
            story.pageCounts[fontType] = 1;
            story.clippedPageCounts[fontType] = 1;

            addStoryWithInlineAds(story, pageIndex, landscapePages, positionInSection, true);

            if (story.isLargeImageStory()) {
                if (story.nativeLandscapeLargeStoryImages == null) {
                    initLargeStoryImageForLandscape(story);
                }

                story.pageCounts[fontType] = story.nativeLandscapeLargeStoryImages.size();
                story.clippedPageCounts[fontType] = story.nativeLandscapeLargeStoryImages.size();

                for (int j = 0; j < story.nativeLandscapeLargeStoryImages.size() - 1; j++) {
                    pageIndex++;

                    addStoryWithInlineAds(story, pageIndex, landscapePages, positionInSection, true);
                }
            }

            // The child-stories page is added only outside clippings, so clipped native pages
            // equal the image count.
            if (story.isNativeStory() && hasChildStory && !isClipping) {
                story.pageCounts[fontType]++;

                pageIndex++;

                addStoryWithInlineAds(story, pageIndex, landscapePages, positionInSection, true);
            }
        }

        // Each valid child is laid out with the same page rules as its parent, minus the clipping
        // and child-page steps. Failed, missing or parent-type children add nothing.
        if (hasChildStory && !isClipping) {
            for (String relatedStoryId : relatedStoryIds) {
                Story relatedStory = CacheManager.getInstance(appContext).getStory(relatedStoryId);
                positionInSection = -1;
                if (relatedStory != null && !TextUtils.isEmpty(relatedStory.id)
                        && !relatedStory.downloadDidFail() && !relatedStory.isParentStory()) {
                    positionInSection++;
                    pageIndex = 0;
                    if (!relatedStory.isNativeStory() && relatedStory.pageCounts[fontType] != 0) {
                        for (int j = 0; j < relatedStory.pageCounts[fontType]; j++) {
                            addStoryWithInlineAds(relatedStory, j, landscapePages, positionInSection, true);
                        }
                    } else {
                        pageIndex = 0;
                        relatedStory.pageCounts[fontType] = 1;

                        addStoryWithInlineAds(relatedStory, pageIndex, landscapePages, positionInSection, true);

                        if (relatedStory.isLargeImageStory()) {
                            if (relatedStory.nativeLandscapeLargeStoryImages == null) {
                                initLargeStoryImageForLandscape(relatedStory);
                            }

                            relatedStory.pageCounts[fontType] = relatedStory.nativeLandscapeLargeStoryImages.size();

                            for (int j = 0; j < relatedStory.nativeLandscapeLargeStoryImages.size() - 1; j++) {
                                pageIndex++;

                                addStoryWithInlineAds(relatedStory, pageIndex, landscapePages, positionInSection,
                                        true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets preferred cover image, gallery image, cover video frame and video URL on the issue.
     * Selection works only by exact dimension matches against the constants. A preferred value
     * from an earlier call stays in place when no candidate matches now.
     */
    public void prepareIssueImages(Issue issue) {
        if (issue != null) {
			/*
             * Preparing the cover images.
			 */

            prepareIssueGalleryImage(issue);

            if (issue.coverImages != null && issue.coverImages.images != null) {

                // Phones use the first 800x1172 cover image, and landscape is never set for them.
                if (!BusinessweekApplication.isTablet()) {
                    // Phone portrait cover image
                    for (Image.ImageDetail imageDetail : issue.coverImages.images) {
                        if (imageDetail.width == COVER_IMAGE_SMALL_ASPECT_RATIO_1_PORTRAIT_WIDTH
                                && imageDetail.height == COVER_IMAGE_SMALL_ASPECT_RATIO_1_PORTRAIT_HEIGHT) {
                            issue.coverImages.preferredPortrait = imageDetail;
                            break;
                        }
                    }
                } else {
                    // screen width and height is different when the device is in portrait and landscape mode
                    // Subtracting the status bar, action bar, and navigation bar.
                    int actionBarHeight = BusinessweekApplication.getActionBarHeight();
                    int navigationBarHeight = BusinessweekApplication.getNavigationBarHeight();
                    int navigationBarHeightPortrait;
                    int navigationBarHeightLandscape;
                    int statusBarHeight = BusinessweekApplication.getStatusBarHeight();
                    int screenWidth = BusinessweekApplication.getScreenWidth();
                    int screenHeight = BusinessweekApplication.getScreenHeight();
                    // On API levels 11 to 15 the bar heights are adjusted first. Example:
                    // navigation 48 and status 48 make status 0, and navigation 0 with status 25
                    // make navigation 25 and status 0.
                    if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 15) {
                        if (navigationBarHeight == statusBarHeight) {
                            statusBarHeight = 0;
                        } else if (navigationBarHeight == 0 && statusBarHeight > 0) {
                            navigationBarHeight = statusBarHeight;
                            statusBarHeight = 0;
                        }
                    }
                    // On the device flagged by isNexus7() with a reported bar height of 75, the
                    // portrait and landscape navigation bar heights come from separate dimension
                    // resources instead of the single reported value.
                    if (BusinessweekApplication.isNexus7() && navigationBarHeight == 75) {
                        navigationBarHeightPortrait = appContext.getResources().getDimensionPixelSize(R.dimen.nexus_7_nav_bar_height_port);
                        navigationBarHeightLandscape = appContext.getResources().getDimensionPixelSize(R.dimen.nexus_7_nav_bar_height_land);
                    } else {
                        navigationBarHeightPortrait = navigationBarHeight;
                        navigationBarHeightLandscape = navigationBarHeight;
                    }
                    int landscapeWidth, landscapeHeight, portraitWidth, portraitHeight;
                    // Derives both orientations from whichever one is current. Example: screen
                    // 800x1232 in portrait, navigation 48, status 25, action bar 56. Landscape
                    // becomes 1280 wide and 800-25-56-48=671 high, and portrait becomes 800x1151.
                    if (screenHeight > screenWidth) {
                        landscapeWidth = screenHeight + navigationBarHeightPortrait;
                        landscapeHeight = screenWidth - statusBarHeight - actionBarHeight - navigationBarHeightLandscape;
                        portraitWidth = screenWidth;
                        portraitHeight = screenHeight - statusBarHeight - actionBarHeight;
                    } else {
                        landscapeWidth = screenWidth;
                        landscapeHeight = screenHeight - statusBarHeight - actionBarHeight;
                        portraitWidth = screenHeight + navigationBarHeightLandscape;
                        portraitHeight = screenWidth - statusBarHeight - actionBarHeight - navigationBarHeightPortrait;
                    }
                    // In the example above, 1280/671 is about 1.908. A ratio up to 1.9 picks the
                    // first small set, 800x1172 and 1280x692. A ratio up to 2.18 picks the second
                    // set, 600x895 and 1024x470, as the example does.
                    float landscapeAspectRatio = (float) landscapeWidth / landscapeHeight;

                    DebugUtils.Log.i(TAG, "Cover image dimensions: landscapeWidth=" + landscapeWidth
                            + ", landscapeHeight=" + landscapeHeight + ", landscapeAspectRatio=" + landscapeAspectRatio
                            + ", portraitWidth=" + portraitWidth + ", portraitHeight=" + portraitHeight);

                    int smallImageByAspectRatioLandscapeWidth = 0, smallImageByAspectRatioLandscapeHeight = 0,
                            smallImageByAspectRatioPortraitWidth = 0, smallImageByAspectRatioPortraitHeight = 0;

                    // Above 2.18 all four small dimensions stay 0, so no image with positive
                    // dimensions matches in the small pass.
                    if (landscapeAspectRatio <= 1.9f) {
                        smallImageByAspectRatioLandscapeWidth = COVER_IMAGE_SMALL_ASPECT_RATIO_1_LANDSCAPE_WIDTH;
                        smallImageByAspectRatioLandscapeHeight = COVER_IMAGE_SMALL_ASPECT_RATIO_1_LANDSCAPE_HEIGHT;
                        smallImageByAspectRatioPortraitWidth = COVER_IMAGE_SMALL_ASPECT_RATIO_1_PORTRAIT_WIDTH;
                        smallImageByAspectRatioPortraitHeight = COVER_IMAGE_SMALL_ASPECT_RATIO_1_PORTRAIT_HEIGHT;
                    } else if (landscapeAspectRatio <= 2.18f) {
                        smallImageByAspectRatioLandscapeWidth = COVER_IMAGE_SMALL_ASPECT_RATIO_2_LANDSCAPE_WIDTH;
                        smallImageByAspectRatioLandscapeHeight = COVER_IMAGE_SMALL_ASPECT_RATIO_2_LANDSCAPE_HEIGHT;
                        smallImageByAspectRatioPortraitWidth = COVER_IMAGE_SMALL_ASPECT_RATIO_2_PORTRAIT_WIDTH;
                        smallImageByAspectRatioPortraitHeight = COVER_IMAGE_SMALL_ASPECT_RATIO_2_PORTRAIT_HEIGHT;
                    }

                    boolean foundLargeImageByAspectRatioPortrait = false, foundLargeImageByAspectRatioLandscape = false,
                            foundSmallImageByAspectRatioPortrait = false, foundSmallImageByAspectRatioLandscape = false;

                    // Large resolutions
                    if (BusinessweekApplication.isXLargeTablet()) {
                        for (Image.ImageDetail imageDetail : issue.coverImages.images) {

                            if (imageDetail.width == COVER_IMAGE_LARGE_PORTRAIT_WIDTH
                                    && imageDetail.height == COVER_IMAGE_LARGE_PORTRAIT_HEIGHT) {
                                // Large Portrait
                                issue.coverImages.preferredPortrait = imageDetail;
                                foundLargeImageByAspectRatioPortrait = true;
                            } else if (imageDetail.width == COVER_IMAGE_LARGE_LANDSCAPE_WIDTH
                                    && imageDetail.height == COVER_IMAGE_LARGE_LANDSCAPE_HEIGHT) {
                                // Large Landscape
                                issue.coverImages.preferredLandscape = imageDetail;
                                foundLargeImageByAspectRatioLandscape = true;
                            }
                            if (foundLargeImageByAspectRatioPortrait
                                    && foundLargeImageByAspectRatioLandscape) {
                                // Quit the loop once both the portrait and landscape images are found.
                                break;
                            }
                        }
                    }

                    // The small pass runs only when neither large image was found. An extra-large
                    // tablet that has a large portrait but no large landscape therefore keeps no
                    // newly chosen landscape image.
                    if (!(foundLargeImageByAspectRatioPortrait
                            || foundLargeImageByAspectRatioLandscape)) {
                        // Check for images with resolution corresponding to aspect ratio

                        for (Image.ImageDetail imageDetail : issue.coverImages.images) {

                            if (imageDetail.width == smallImageByAspectRatioPortraitWidth
                                    && imageDetail.height == smallImageByAspectRatioPortraitHeight) {
                                // Small portrait
                                issue.coverImages.preferredPortrait = imageDetail;
                                foundSmallImageByAspectRatioPortrait = true;
                            } else if (imageDetail.width == smallImageByAspectRatioLandscapeWidth
                                    && imageDetail.height == smallImageByAspectRatioLandscapeHeight) {
                                // Small landscape
                                issue.coverImages.preferredLandscape = imageDetail;
                                foundSmallImageByAspectRatioLandscape = true;
                            }
                            if (foundSmallImageByAspectRatioPortrait
                                    && foundSmallImageByAspectRatioLandscape) {
                                // Quit the loop once both the portrait and landscape images are found.
                                break;
                            }
                        }
                    }
                }
            }

            /*
             * Preparing the cover video.
			 */

            if (issue.coverVideo != null && issue.coverVideo.images != null) {

                // Phones use only the 642x424 frame, as portrait.
                if (!BusinessweekApplication.isTablet()) {
                    // Phone portrait
                    for (Image.ImageDetail imageDetail : issue.coverVideo.images) {
                        if (imageDetail.width == COVER_VIDEO_PHONE_WIDTH
                                && imageDetail.height == COVER_VIDEO_PHONE_HEIGHT) {
                            issue.coverVideo.preferredPortrait = imageDetail;
                            break;
                        }
                    }
                } else {
                    boolean foundLargeVideoPortrait = false, foundLargeVideoLandscape = false,
                            foundSmallVideoPortrait = false, foundSmallVideoLandscape = false;
                    if (BusinessweekApplication.isXLargeTablet()) {
                        // Large
                        for (Image.ImageDetail imageDetail : issue.coverVideo.images) {

                            // A portrait frame also fills landscape until a true landscape frame
                            // is seen, after which a later portrait frame no longer overrides it.
                            // Example: the 1600x1220 frame alone sets both orientations.
                            if (imageDetail.width == COVER_VIDEO_LARGE_PORTRAIT_WIDTH
                                    && imageDetail.height == COVER_VIDEO_LARGE_PORTRAIT_HEIGHT) {
                                // Large portrait
                                issue.coverVideo.preferredPortrait = imageDetail;
                                foundLargeVideoPortrait = true;
                                // Use the portrait video for landscape until a landscape video is found.
                                if (!foundLargeVideoLandscape) {
                                    issue.coverVideo.preferredLandscape = imageDetail;
                                }
                            } else if (imageDetail.width == COVER_VIDEO_LARGE_LANDSCAPE_WIDTH
                                    && imageDetail.height == COVER_VIDEO_LARGE_LANDSCAPE_HEIGHT) {
                                // Large landscape
                                issue.coverVideo.preferredLandscape = imageDetail;
                                foundLargeVideoLandscape = true;
                            }
                            if (foundLargeVideoPortrait && foundLargeVideoLandscape) {
                                break;
                            }
                        }
                    }
                    // As with images, the small video sizes are tried only when no large frame of
                    // either orientation matched.
                    if (!(foundLargeVideoPortrait || foundLargeVideoLandscape)) {
                        // Small
                        for (Image.ImageDetail imageDetail : issue.coverVideo.images) {
                            if (imageDetail.width == COVER_VIDEO_SMALL_PORTRAIT_WIDTH
                                    && imageDetail.height == COVER_VIDEO_SMALL_PORTRAIT_HEIGHT) {
                                // Small portrait
                                issue.coverVideo.preferredPortrait = imageDetail;
                                foundSmallVideoPortrait = true;
                                // Use the portrait video for landscape until a landscape video is found.
                                if (!foundSmallVideoLandscape) {
                                    issue.coverVideo.preferredLandscape = imageDetail;
                                }
                            } else if (imageDetail.width == COVER_VIDEO_SMALL_LANDSCAPE_WIDTH
                                    && imageDetail.height == COVER_VIDEO_SMALL_LANDSCAPE_HEIGHT) {
                                // Small landscape
                                issue.coverVideo.preferredLandscape = imageDetail;
                                foundSmallVideoLandscape = true;
                            }
                            if (foundSmallVideoPortrait && foundSmallVideoLandscape) {
                                break;
                            }
                        }
                    }
                }
            }

            /* Prepare the Video Url by picking alternate Url for supported device as per its screen density */
            prepareIssueVideoUrl(issue);
        }
    }

    /**
     * Independent of the device class. It sets the 480x630 and 1176x1544 gallery covers when
     * present and stops once both are found. When a size is repeated, a later match overwrites an
     * earlier one until both have been seen.
     */
    public void prepareIssueGalleryImage(Issue issue) {
		/*
		 * Preparing the cover images of gallery.
		 */
        if (issue != null && issue.coverImages != null && issue.coverImages.images != null) {
            boolean foundpreferredImage = false, foundLargepreferredImage = false;
            for (Image.ImageDetail imageDetail : issue.coverImages.images) {
                if (imageDetail.width == COVER_IMAGE_GALLERY_WIDTH
                        && imageDetail.height == COVER_IMAGE_GALLERY_HEIGHT) {
                    issue.coverImages.preferredGallery = imageDetail;
                    foundpreferredImage = true;
                }
                if (imageDetail.width == COVER_IMAGE_GALLERY_LARGE_WIDTH
                        && imageDetail.height == COVER_IMAGE_GALLERY_LARGE_HEIGHT) {
                    issue.coverImages.preferredGalleryLarge = imageDetail;
                    foundLargepreferredImage = true;
                }
                if (foundpreferredImage && foundLargepreferredImage) {
                    break;
                }
            }
        }
    }

    /**
     * Selects appropriate video URL from list of video URL's.
     *
     * @param issue
     */
    private void prepareIssueVideoUrl(Issue issue) {
        // Check for null issue
        if (issue != null) {
            // Check for null coverImages and coverVideo of issue
            if (issue.coverImages != null && issue.coverVideo != null) {
                // Determine if alternate video exists and display density is
                // typical for this type of video
                if (!TextUtils.isEmpty(issue.coverVideo.video_2x)
                        && BusinessweekApplication.isXLargeTablet()
                        && BusinessweekApplication.getScreenDensityDpi() >= DisplayMetrics.DENSITY_XHIGH) {
                    // Runs only when both coverImages and coverVideo exist. Example: an
                    // extra-large tablet at DENSITY_XHIGH (320 dpi) or above with a non-empty
                    // video_2x uses it. Every other case takes video as it is.
                    issue.coverVideo.preferredVideo = issue.coverVideo.video_2x;
                } else {
                    issue.coverVideo.preferredVideo = issue.coverVideo.video;
                }
            }
        }
    }

    /**
     * Replaces story.images with only the images whose type is "ipad-related", ignoring case, and
     * that keep at least one detail after filterImageDetails. Each kept image has its detail list
     * replaced with the filtered one, so the stored Story changes.
     */
    public void prepareStoryImages(Story story) {
        if (story != null && story.images != null) {
            ArrayList<Image.ImageDetail> imageDetails;
            ArrayList<Image> imagesToAdd = new ArrayList<Image>();
            for (Image image : story.images) {
                if (image != null && image.type != null && image.type.equalsIgnoreCase("ipad-related")) {
                    imageDetails = filterImageDetails(image);
                    if (imageDetails.size() > 0) {
                        image.imageDetails = imageDetails;
                        imagesToAdd.add(image);
                    }
                }
            }
            story.images = imagesToAdd;
        }
    }

    /**
     * Adds the story id under each non-empty public company name. Example: "Acme Corp(ACM)" is
     * stored as "Acme Corp (ACM)". A name that begins with "(" or has none is stored unchanged. A
     * story listed twice for one company appears twice in that company's list.
     */
    private void prepareCompanyStories(Story story, Map<String, List<String>> companiesAndStories) {
        if (story.publicCompanies != null) {
            ArrayList<String> companyNames = story.publicCompanies.getNames();
            if (companyNames != null && companyNames.size() > 0) {
                for (String companyName : companyNames) {
                    if (!TextUtils.isEmpty(companyName)) {
                        int startIndex = companyName.indexOf("(");

                        int companyLength = companyName.length();
                        if (startIndex > 0 && startIndex < companyLength) {
                            String modifiedCompanyName = companyName.substring(0, startIndex);
                            String tickerSymbol = companyName.substring(startIndex, companyLength);
                            companyName = modifiedCompanyName + " " + tickerSymbol;
                        }

                        List<String> articleSet = companiesAndStories.get(companyName);
                        if (articleSet == null) {
                            // If there isn't an entry for the company then add a new set
                            // containing the story id.
                            articleSet = new ArrayList<String>();
                            articleSet.add(story.id);
                            companiesAndStories.put(companyName, articleSet);
                        } else {
                            // If there is an entry for the company then add the story id
                            // to the set of related stories.
                            articleSet.add(story.id);
                        }
                    }
                }
            }
        }
    }


    /**
     * Filters the image details by the retina and non-retina size rules that decide what image size to display.
     *
     * @param image
     * @return
     */
    private ArrayList<Image.ImageDetail> filterImageDetails(Image image) {
        // Returns a new list and never null. Details with a non-positive width or height are
        // dropped. Sizes with a matching double-size key become that smaller key, and a size whose
        // double-size version is also present is dropped in favour of it. Example: with 185x125
        // listed as non-retina, a 370x250 detail takes the 185x125 key, and a 185x125 detail is
        // dropped if 370x250 exists.
        ArrayList<Image.ImageDetail> validImageDetails = new ArrayList<Image.ImageDetail>();

        if (image != null && image.imageDetails != null) {
            // Create a lookup table so we can query which image details in this image
            // based on it's Size Key.
            Hashtable<String, Image.ImageDetail> imageDetailLookup = new Hashtable<String, Image.ImageDetail>();
            Image.ImageDetail imageDetail;
            // The lookup is built first so that the second pass can test whether a counterpart of
            // another size exists. Null details are left out of it, and a duplicate size key keeps
            // the last detail.
            for (Iterator<Image.ImageDetail> iterator = image.imageDetails.iterator(); iterator.hasNext(); ) {
                imageDetail = iterator.next();
                if (imageDetail != null) {
                    imageDetailLookup.put(imageDetail.sizeKey, imageDetail);
                }
            }
            int halfWidth;
            int halfHeight;
            boolean isNonRetinaImage;
            boolean isRetinaImage;
            boolean isRetinaCapable = true;
            for (Iterator<Image.ImageDetail> iterator = image.imageDetails.iterator(); iterator.hasNext(); ) {
                imageDetail = iterator.next();
				/*
                 * Width and height information is not reliable. Check values before converting these for comparisons
				 */
                if (imageDetail.width > 0 && imageDetail.height > 0) {
                    isNonRetinaImage = isNonRetinaImage(imageDetail.sizeKey);
                    halfWidth = imageDetail.width / 2;
                    halfHeight = imageDetail.height / 2;
                    String imageDetailsSizeKey = String.format(BusinessweekApplication.getInstance().getString(R.string.image_size_text), halfWidth, halfHeight);
                    // Odd dimensions cannot be an exact doubling, so they are never treated as
                    // retina. Example: 371x250 keeps its own key.
                    isRetinaImage = (imageDetail.width % 2 == 1 || imageDetail.height % 2 == 1) ? false : isNonRetinaImage(imageDetailsSizeKey);

                    if (isNonRetinaImage || isRetinaImage) {
                        // isRetinaCapable starts true and is never changed, so this branch decides
                        // every detail that matched a known size.
                        if (isRetinaCapable) {
                            if (isRetinaImage) {
                                // Only the retina version of this image exists, change the size key.
                                imageDetail.sizeKey = imageDetailsSizeKey;

                            } else if (isNonRetinaImage) {
                                // If a retina version of the image exists then skip adding the non-retina
                                // version.
                                imageDetailsSizeKey = String.format(BusinessweekApplication.getInstance().getString(R.string.image_size_text), (imageDetail.width * 2), (imageDetail.height * 2));
                                if (imageDetailLookup.containsKey(imageDetailsSizeKey)) {
                                    continue;
                                }
                            }
                        } else // !isRetinaCapable
                        {
                            if (isRetinaImage) {
                                // If a non-retina version of this image exists then skip adding
                                // the retina version, otherwise, correct the size key to be
                                // the non-retina version.
                                String nonRetinaImageDetailsSizeKey = imageDetailsSizeKey;
                                if (imageDetailLookup.containsKey(nonRetinaImageDetailsSizeKey)) {
                                    continue;
                                }
                                imageDetail.sizeKey = imageDetailsSizeKey;
                            }
                        }
                    }
                    // Details whose size matches neither list, in either form, are kept unchanged.
                    validImageDetails.add(imageDetail);
                }
            }
        }

        return validImageDetails;
    }

    /**
     * Looks in the nonretina_image_sizes_array resource for an entry containing the full key or
     * just its width prefix. Example: for "_185x125" the prefix is the substring from index 1 to
     * just past "x", which is "185x". The key must contain an "x" after its first character, or
     * substring throws.
     */
    private boolean isNonRetinaImage(String sizeKey) {
        boolean isNonRetinaImage = false;
        final String[] validImageSizes = BusinessweekApplication.getInstance().getResources().getStringArray(R.array.nonretina_image_sizes_array);
        final String variableSizeString = sizeKey.substring(1, sizeKey.indexOf("x") + 1);
        for (int i = 0; i < validImageSizes.length; i++) {
            if (validImageSizes[i].contains(sizeKey) || validImageSizes[i].contains(variableSizeString)) {
                isNonRetinaImage = true;
                break;
            }
        }
        return isNonRetinaImage;
    }


    /**
     * Picks the first image that has both a detail of the 614x538 popup size and a detail whose
     * URL contains "_gp.". Both flags are cleared after each image that lacks either one, so they
     * must occur within the same image. When a match is found, it records the popup detail and
     * that image's index, which GalleryActivity later receives.
     */
    private void initPopupStoryImage(Story story) {
        if (story != null) {
            String sizeString = String.format(BusinessweekApplication.getInstance().getString(R.string.image_size_text), NATIVE_LARGE_STORY_POPUP_WIDTH, NATIVE_LARGE_STORY_POPUP_HEIGHT);
            Image.ImageDetail findImageDetail = null;
			/*
			 * Find an image that has both the popup size and a graphic popup
			 */
            boolean found = false, gpExists = false;
            int imagePos = 0;
            ArrayList<Image> images = story.images;
            if (images != null && images.size() > 0) {
                Image image;
                ArrayList<Image.ImageDetail> imageDetails;
                Image.ImageDetail imageDetail;
                for (int i = 0; i < images.size(); i++) {
                    image = images.get(i);
                    imageDetails = image.imageDetails;
                    if (imageDetails != null) {
                        for (Iterator<Image.ImageDetail> iterator = imageDetails.iterator(); iterator.hasNext(); ) {
                            imageDetail = iterator.next();
                            if (imageDetail != null) {
                                if (sizeString.equalsIgnoreCase(imageDetail.sizeKey)) {
                                    // Found the popup image
                                    found = true;
                                    findImageDetail = imageDetail;
                                    imagePos = i;
                                    if (gpExists) {
                                        break;
                                    }
                                } else if (imageDetail.url != null && imageDetail.url.contains("_gp.")) {
                                    // Found the graphic popup
                                    gpExists = true;
                                    if (found) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (found && gpExists) {
                        break;
                    } else // !found || !gpExists
                    {
                        found = false;
                        gpExists = false;
                    }
                }
                if (found) {
                    story.nativeStoryImage = findImageDetail;
                    story.nativeStoryImageIndex = imagePos;
                }
            }
        }
    }


    /**
     * Scans every detail of every image and keeps the last one whose size key starts with "_688x",
     * so a later image overrides an earlier one. story.images must be non-null here.
     */
    private void initLargeStoryImageForPortrait(Story story) {
        if (story != null) {
            String imageSize = "_" + NATIVE_LARGE_STORY_IMAGE_PORTRAIT_WIDTH + "x";
            Image image;
            Image.ImageDetail imageDetail;
            ArrayList<Image.ImageDetail> imageDetails;
            if (story != null && imageSize != null) {

                final ArrayList<Image> images = story.images;
                for (Iterator<Image> it = images.iterator(); it.hasNext(); ) {
                    image = it.next();
                    imageDetails = image.imageDetails;
                    if (imageDetails != null) {
                        for (Iterator<Image.ImageDetail> iterator = imageDetails.iterator(); iterator.hasNext(); ) {
                            imageDetail = iterator.next();
                            if (imageDetail.sizeKey.startsWith(imageSize)) {
                                story.nativeStoryImage = imageDetail;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the landscape page images. Each image is checked for a two-column detail, or for a
     * one- or three-column detail, which ends the scan of that image. The image counts only if
     * none of its details has a "_gp." URL. The first accepted detail must be two-column. Example:
     * two-column A then one-column B gives [A, B] and stops.
     */
    private void initLargeStoryImageForLandscape(Story story) {
        if (story != null) {
            story.nativeLandscapeLargeStoryImages = new ArrayList<Image.ImageDetail>();
            String landscapeOneColumnSizeString = String.format(BusinessweekApplication.getInstance().getString(R.string.image_size_text), NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_ONE_COLUMN_WIDTH, NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_ONE_COLUMN_HEIGHT);
            String landscapeTwoColumnSizeString = String.format(BusinessweekApplication.getInstance().getString(R.string.image_size_text), NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_TWO_COLUMN_WIDTH, NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_TWO_COLUMN_HEIGHT);
            String landscapeThreeColumnSizeString = String.format(BusinessweekApplication.getInstance().getString(R.string.image_size_text), NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_THREE_COLUMN_WIDTH, NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_THREE_COLUMN_HEIGHT);
            boolean found = false, gpExists = false;
            Image.ImageDetail findImageDetail = null;
            final ArrayList<Image> images = story.images;
            for (Iterator<Image> it = images.iterator(); it.hasNext(); ) {
                Image image = it.next();
                ArrayList<Image.ImageDetail> imageDetails = image.imageDetails;
                if (imageDetails != null) {
                    for (Iterator<Image.ImageDetail> iterator = imageDetails.iterator(); iterator.hasNext(); ) {
                        Image.ImageDetail imageDetail = iterator.next();

                        if (imageDetail != null) {
                            if (landscapeTwoColumnSizeString.equalsIgnoreCase(imageDetail.sizeKey)) {
                                // Found a two column image
                                found = true;
                                findImageDetail = imageDetail;
                                continue;
                            } else if (landscapeOneColumnSizeString.equalsIgnoreCase(imageDetail.sizeKey)
                                    || landscapeThreeColumnSizeString.equals(imageDetail.sizeKey)) {
                                found = true;
                                findImageDetail = imageDetail;
                                break;
                            } else if (imageDetail.url != null && imageDetail.url.contains("_gp.")) {
                                // Found the graphic popup
                                gpExists = true;
                            }
                        }
                    }
                    if (found && !gpExists) {
                        // The condition reads as an empty list with a two-column detail, or a
                        // non-empty list. So a one- or three-column detail is added only after a
                        // two-column one has been accepted.
                        if (story.nativeLandscapeLargeStoryImages.size() == 0
                                && landscapeTwoColumnSizeString.equalsIgnoreCase(findImageDetail.sizeKey) ||
                                story.nativeLandscapeLargeStoryImages.size() > 0) {
                            story.nativeLandscapeLargeStoryImages.add(findImageDetail);
                        }

                        // The scan stops once more than one image has been collected, unless the
                        // latest was three-column. Example: two-column A, three-column B,
                        // one-column C gives [A, B, C].
                        if (story.nativeLandscapeLargeStoryImages.size() > 1 &&
                                !landscapeThreeColumnSizeString.equalsIgnoreCase(findImageDetail.sizeKey)) {
                            break;
                        }
                    }
                    found = false;
                    findImageDetail = null;
                    gpExists = false;
                }
            }
        }
    }


    /**
     * Builds the size key from the shared image_size_text format and lets ReaderUtils return the
     * first detail of exactly that size, so width and height must both match.
     */
    private Image.ImageDetail getThumbnail(Story story, int thumbnailImageWidth, int thumbnailImageHeight) {
        String sizeString = String.format(BusinessweekApplication.getInstance().getString(R.string.image_size_text), thumbnailImageWidth, thumbnailImageHeight);
        return ReaderUtils.getFirstImageOfSize(story, sizeString);
    }

    /**
     * Always overwrites both the default and the large thumbnail, including with null when no
     * match exists. The alternate feature thumbnail is set only when requested, and is otherwise
     * left as it was.
     */
    private void initThumbnailImage(Story story, boolean isFeatureSection) {
        if (story != null) {
            Image.ImageDetail image = getThumbnail(story, THUMBNAIL_DEFAULT_IMAGE_WIDTH, THUMBNAIL_DEFAULT_IMAGE_HEIGHT);
            story.thumbnailImage = image;
            image = getThumbnail(story, THUMBNAIL_LARGE_IMAGE_WIDTH, THUMBNAIL_LARGE_IMAGE_HEIGHT);
            story.thumbnailImageLarge = image;

            if (isFeatureSection) {
                image = getThumbnail(story, THUMBNAIL_FEATURE_IMAGE_WIDTH, THUMBNAIL_FEATURE_IMAGE_HEIGHT);
                story.thumbnailImageAlt = image;
            }
        }
    }

    public void populateClippedWebView(Story story, ReaderWebView webView, int textSize, boolean forLandscape, int page) {
        if (story != null && webView != null) {
            if (forLandscape) {
                webView.setJavaScriptMethod(JAVASCRIPT_LANDSCAPE_STORY_METHOD);
            } else {
                webView.setJavaScriptMethod(JAVASCRIPT_STORY_METHOD);
            }

            String url = readerLayoutPath + "/Clippings";
            if (isTablet) {
                if (isXLargeTablet) {
                    if (forLandscape) {
                        url += HTML_READER_LANDSCAPE_LAYOUT_LARGE_PATH_SUFFIX;
                    } else {
                        url += HTML_READER_PORTRAIT_LAYOUT_LARGE_PATH_SUFFIX;
                    }
                } else {
                    if (forLandscape) {
                        url += HTML_READER_LANDSCAPE_LAYOUT_PATH_SUFFIX;
                    } else {
                        url += HTML_READER_PORTRAIT_LAYOUT_PATH_SUFFIX;
                    }
                }
            } else {
                url += HTML_READER_PHONE_LAYOUT_PATH_SUFFIX;
            }

            url += "#issueID=" + story.issueId + "&storyID=" + story.id + "&textSize=" + textSize;
            if (forLandscape) {
                url += "&page=" + Integer.toString(page);
            }

            /*
			 * Open the story in clipping view mode
			 */
            url += "&options=clipping-view";

            webView.loadUrl(url);
        }
    }

    /**
     * The fragment always carries the issue id, story id and text size. When initCSS is true it
     * adds only a cache-control request. Otherwise landscape adds the page number, and any section
     * audio adds the ids joined by "/". Example:
     * ...#issueID=I&storyID=S&textSize=2&page=3&podcasts=a/b.
     */
    public void populateWebView(Context context, Issue issue, Story story, ReaderWebView webView, int textSize, boolean isLandscape, int page, boolean initCSS) {
        if (issue != null && story != null && webView != null) {
            if (isLandscape) {
                webView.setJavaScriptMethod(JAVASCRIPT_LANDSCAPE_STORY_METHOD);
            } else {
                webView.setJavaScriptMethod(JAVASCRIPT_STORY_METHOD);
            }

            String url = readerLayoutPath;
            if (isTablet) {
                if (isXLargeTablet) {
                    if (isLandscape) {
                        url += HTML_READER_LANDSCAPE_LAYOUT_LARGE_PATH_SUFFIX;
                    } else {
                        url += HTML_READER_PORTRAIT_LAYOUT_LARGE_PATH_SUFFIX;
                    }
                } else {
                    if (isLandscape) {
                        url += HTML_READER_LANDSCAPE_LAYOUT_PATH_SUFFIX;
                    } else {
                        url += HTML_READER_PORTRAIT_LAYOUT_PATH_SUFFIX;
                    }
                }
            } else {
                url += HTML_READER_PHONE_LAYOUT_PATH_SUFFIX;
            }

            url += "#issueID=" + issue.id + "&storyID=" + story.id + "&textSize=" + textSize;
            if (initCSS) {
                url += "&cacheControl=request";
            } else {
                if (isLandscape) {
                    url += "&page=" + Integer.toString(page);
                }
                // Check to see if there is audio for this section.
                ArrayList<String> storyIdsWithAudio = getStoryIdsWithAudio(context, issue, story.section);
                if (storyIdsWithAudio != null && storyIdsWithAudio.size() > 0) {
                    url += "&podcasts=";
                    for (int i = 0; i < storyIdsWithAudio.size(); i++) {
                        if (i > 0) {
                            url += "/";
                        }
                        String id = storyIdsWithAudio.get(i);
                        url += id;
                    }
                }
            }

            webView.loadUrl(url);
        }
    }

    /**
     * Chooses only between the large and small TOC layouts, with no phone case, and always uses
     * the portrait-or-landscape pair. contentID is encoded through ReaderUtils before it goes into
     * the fragment. Audio ids are added in the same "/"-joined form as story pages.
     */
    public void populateTOC(Context context, Issue issue, String contentID, ReaderWebView webView, boolean isLandscape, boolean initCSS) {
        if (issue != null && contentID != null && webView != null) {
            webView.setJavaScriptMethod(JAVASCRIPT_TOC_METHOD);

            String url = readerLayoutPath;
            if (isXLargeTablet) {
                if (isLandscape) {
                    url += HTML_READER_LANDSCAPE_TOC_LAYOUT_LARGE_PATH_SUFFIX;
                } else {
                    url += HTML_READER_PORTRAIT_TOC_LAYOUT_LARGE_PATH_SUFFIX;
                }
            } else {
                if (isLandscape) {
                    url += HTML_READER_LANDSCAPE_TOC_LAYOUT_PATH_SUFFIX;
                } else {
                    url += HTML_READER_PORTRAIT_TOC_LAYOUT_PATH_SUFFIX;
                }
            }

            url += "#issueID=" + issue.id + "&tocID=" + ReaderUtils.encode(contentID);

            if (initCSS) {
                url += "&cacheControl=request";
            } else {
                // Check to see if there is audio for this section.
                ArrayList<String> storyIdsWithAudio = getStoryIdsWithAudio(context, issue, contentID);
                if (storyIdsWithAudio != null && storyIdsWithAudio.size() > 0) {
                    url += "&podcasts=";
                    for (int i = 0; i < storyIdsWithAudio.size(); i++) {
                        if (i > 0) {
                            url += "/";
                        }
                        String id = storyIdsWithAudio.get(i);
                        url += id;
                    }
                }
                /*
				 * Disable overflow scrolling on API level 15 and below
				 */
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    url += "&options=disable-overflow-scrolling";
                }
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Given a section name, this method returns a list of story ids for that section that have audio.
     */
    private ArrayList<String> getStoryIdsWithAudio(Context context, Issue issue, String sectionName) {
        // Returns null when the issue has no story-id list for the section. Podcast ids that
        // belong to the section come first, in podcast order. If any podcast names this section,
        // every remaining cached story in the section is added. Otherwise only stories with
        // related audio URLs are added, with no duplicates.
        ArrayList<String> storyIds = null;
        if (issue != null && sectionName != null) {
            ArrayList<String> sectionStoryIds = issue.getStoryIds(sectionName);
            if (sectionStoryIds != null) {
                storyIds = new ArrayList<String>();
                ArrayList<Podcast> podcasts = CacheManager.getInstance(context).getPodcastList(issue.id, false);
                Podcast sectionPodcast = null;
                if (podcasts != null && podcasts.size() > 0) {
                    for (Podcast podcast : podcasts) {
                        String podcastSectionName = ReaderUtils.getSectionNameToDisplay(podcast.getSection());
                        if (!TextUtils.isEmpty(podcastSectionName) && podcastSectionName.equalsIgnoreCase(sectionName)) {
                            // The last podcast whose display section matches wins. Only the fact
                            // that one exists matters below.
                            sectionPodcast = podcast;
                        }
                        if (!TextUtils.isEmpty(podcast.getId()) && !storyIds.contains(podcast.getId())
                                && sectionStoryIds.contains(podcast.getId())) {
                            storyIds.add(podcast.getId());
                        }
                    }
                }
                for (String id : sectionStoryIds) {
                    Story story = CacheManager.getInstance(context).getStory(id);
                    if (story != null && !storyIds.contains(id)) {
                        if (sectionPodcast != null) {
                            storyIds.add(id);
                            continue;
                        }
                        ArrayList<String> audioUrls = story.getRelatedAudioUrls();
                        if (audioUrls != null && audioUrls.size() > 0) {
                            storyIds.add(id);
                        }
                    }
                }
            }
        }
        return storyIds;
    }

    /**
     * Builds the view for one native page. Clippings read images from a "Clippings/<issueId>"
     * folder and take their colour from the story. Issue pages take their colour from the cached
     * section. Large-image stories and other stories branch on the current orientation, and
     * pageIndex chooses between an article page and the child-stories page.
     */
    public View getNativeStoryView(final Context context, PageContent pageContent, ReaderListener readerListener, ArrayList<String> storyIdsWithAudio, final boolean isClipping) {
        View nativeView = null;
        String issueFolder;
        final Story story = pageContent.story;
        Issue.Section section = null;
        int sectionColor = 0;

        // In clipping mode section stays null, so populateTabletChildAndMoreStories must not be
        // reached. Each branch below checks isClipping first.
        if (isClipping) {
            issueFolder = "Clippings/" + story.issueId;
            sectionColor = ReaderUtils.getSectionColor(story.section, story.specialSectionIndex, true);
        } else {
            issueFolder = story.issueId;
            Issue issue = CacheManager.getInstance(context).getIssue(story.issueId);
            if (issue != null) {
                section = issue.getSection(story.section);
                if (section != null) {
                    sectionColor = ReaderUtils.getSectionColor(story.section, section.specialSectionIndex, true);
                }
            }
        }

        final int storyType;
        if (story.isStoryTypeEnder()) {
            storyType = ENDER_NATIVE_STORY_TYPE;
        } else if ("Features".equalsIgnoreCase(story.section)) {
            storyType = FEATURE_NATIVE_STORY_TYPE;
        } else if ("Etc.".equalsIgnoreCase(story.section)) {
            storyType = ETC_NATIVE_STORY_TYPE;
        } else {
            storyType = OTHER_NATIVE_STORY_TYPE;
        }

        if (story.isLargeImageStory()) {

            if (BusinessweekApplication.isLandscape()) {
                int pageIndex = pageContent.pageIndex;

                // An index past the landscape image list is the extra page that the page builders
                // add for child stories. Example: with two landscape images, page 2 gets the
                // child-stories layout.
                if (story.nativeLandscapeLargeStoryImages == null || pageIndex >= story.nativeLandscapeLargeStoryImages.size()) {
                    nativeView = LayoutInflater.from(context).inflate(R.layout.native_child_stories_layout, null);
                    if (!isClipping) {
                        populateTabletChildAndMoreStories(nativeView, sectionColor, section, story, storyType, readerListener, storyIdsWithAudio);
                    }
                } else {
                    nativeView = populateNativeStory(context, story, storyType, sectionColor);
                    // Continuation pages hide the article text and separator, leaving only that
                    // page's image.
                    if (pageIndex > 0) {
                        nativeView.findViewById(R.id.article_layout).setVisibility(View.GONE);
                        nativeView.findViewById(R.id.article_separator).setVisibility(View.GONE);
                    }
                    ImageView imageView = (ImageView) nativeView.findViewById(R.id.article_image);

                    Image.ImageDetail image = story.nativeLandscapeLargeStoryImages.get(pageIndex);
                    if (pageIndex == 0) {
                        CacheManager.getInstance(context).loadImageAsync(imageView, image.url, issueFolder,
                                story.id, null, ImageView.ScaleType.FIT_CENTER);
                    } else {
                        imageView.setVisibility(View.GONE);
                        imageView = (ImageView) nativeView.findViewById(R.id.article_image_secondary);
                        imageView.setVisibility(View.VISIBLE);
                        ImageView.ScaleType imageScaleType;
                        // One- and two-column images, which are narrower than 934, align to the
                        // start. Three-column images are centred.
                        if (image.width < NATIVE_LARGE_STORY_IMAGE_LANDSCAPE_THREE_COLUMN_WIDTH) {
                            imageScaleType = ImageView.ScaleType.FIT_START;
                        } else {
                            imageScaleType = ImageView.ScaleType.FIT_CENTER;
                        }

                        CacheManager.getInstance(context).loadImageAsync(imageView, image.url, issueFolder,
                                story.id, null, imageScaleType);
                    }
                    imageView.setOnClickListener(null);
                }

            } else // !landscape
            {
                // Portrait large-image stories use nativeStoryImage, the 688-wide detail, sized to
                // the view's maximum width. Child and more-story lists follow directly under the
                // article.
                nativeView = populateNativeStory(context, story, storyType, sectionColor);
                ImageView imageView = (ImageView) nativeView.findViewById(R.id.article_image);
                Image.ImageDetail image = story.nativeStoryImage;
                if (image != null) {
                    if (imageView instanceof MaxScaleImageView) {
                        ((MaxScaleImageView) imageView).setDimensions(image.width, image.height);
                        ((MaxScaleImageView) imageView).setMaxWidth(true);
                    }
                    CacheManager.getInstance(context).loadImageAsync(imageView, image.url, issueFolder,
                            story.id, null, ImageView.ScaleType.FIT_CENTER, true);
                }

                if (!isClipping) {
                    populateTabletChildAndMoreStories(nativeView, sectionColor, section, story, storyType, readerListener, storyIdsWithAudio);
                }
                imageView.setOnClickListener(null);

            }

        } else {

            // No Large Image
            if (BusinessweekApplication.isLandscape()) {
                // Without large images, landscape page 0 is the article and any later page is the
                // child-stories page added when children exist.
                if (pageContent.pageIndex > 0) {
                    nativeView = LayoutInflater.from(context).inflate(R.layout.native_child_stories_layout, null);
                    if (!isClipping) {
                        populateTabletChildAndMoreStories(nativeView, sectionColor, section, story, storyType, readerListener, storyIdsWithAudio);
                    }
                } else {
                    nativeView = populateNativeStory(context, story, storyType, sectionColor);
                    ImageView imageView = (ImageView) nativeView.findViewById(R.id.article_image);
                    Image.ImageDetail image = story.nativeStoryImage;
                    if (image != null) {
                        if (imageView instanceof MaxScaleImageView) {
                            ((MaxScaleImageView) imageView).setDimensions(image.width, image.height);
                            ((MaxScaleImageView) imageView).setMaxWidth(false);
                        }

                        CacheManager.getInstance(context).loadImageAsync(imageView, image.url, issueFolder,
                                story.id, null, ImageView.ScaleType.FIT_CENTER);
                        // Tapping the image opens the gallery at nativeStoryImageIndex, the image
                        // position recorded by initPopupStoryImage.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(GalleryActivity.createIntent(v.getContext(), story.issueId, story.id, story.nativeStoryImageIndex, isClipping));
                            }
                        });
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Portrait
                nativeView = populateNativeStory(context, story, storyType, sectionColor);
                ImageView imageView = (ImageView) nativeView.findViewById(R.id.article_image);
                Image.ImageDetail image = story.nativeStoryImage;
                if (image != null) {
                    if (imageView instanceof MaxScaleImageView) {
                        ((MaxScaleImageView) imageView).setDimensions(image.width, image.height);
                        ((MaxScaleImageView) imageView).setMaxWidth(true);
                    }

                    CacheManager.getInstance(context).loadImageAsync(imageView, image.url, issueFolder, story.id,
                            null, ImageView.ScaleType.FIT_CENTER);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(GalleryActivity.createIntent(v.getContext(), story.issueId, story.id, story.nativeStoryImageIndex, isClipping));
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                }
                // Portrait phones use the simpler headline-only child list, and tablets get the
                // child and more-stories grid.
                if (!isClipping) {

                    if (BusinessweekApplication.isTablet()) {
                        populateTabletChildAndMoreStories(nativeView, sectionColor, section, story, storyType, readerListener, storyIdsWithAudio);
                    } else {
                        populatePhoneChildAndMoreStories(nativeView, sectionColor, section, story, readerListener);
                    }
                }
            }
        }

        return nativeView;
    }

    /**
     * Inflates the layout for the story type and fills strap, headline, deck and body. Each part
     * is hidden when its text is empty. Ender stories show their strap only as a strap headline,
     * and only when the story flags it.
     */
    private View populateNativeStory(Context context, Story story, int storyType, int sectionColor) {
        View nativeView = null;
        switch (storyType) {
            case ENDER_NATIVE_STORY_TYPE:
                nativeView = LayoutInflater.from(context).inflate(R.layout.native_ender_layout, null);
                break;

            case ETC_NATIVE_STORY_TYPE:
                nativeView = LayoutInflater.from(context).inflate(R.layout.native_etc_article_layout, null);
                break;

            case FEATURE_NATIVE_STORY_TYPE:
                nativeView = LayoutInflater.from(context).inflate(R.layout.native_feature_article_layout, null);
                break;

            case OTHER_NATIVE_STORY_TYPE:
            default:
                nativeView = LayoutInflater.from(context).inflate(R.layout.native_article_layout, null);
        }

        TextView articleStrap = (TextView) nativeView.findViewById(R.id.article_strap);
        TextView articleStrapHeadLine = (TextView) nativeView.findViewById(R.id.article_strap_headline);
        TextView articleHeadline = (TextView) nativeView.findViewById(R.id.article_headline);
        TextView articleDeck = (TextView) nativeView.findViewById(R.id.article_deck);
        TextView articleContent = (TextView) nativeView.findViewById(R.id.article_content);

        if (!TextUtils.isEmpty(story.displayStrap)) {

            switch (storyType) {

                case ENDER_NATIVE_STORY_TYPE:
                    if (story.isDisplayStrapHeadline()) {
                        articleStrapHeadLine.setText(story.displayStrap);
                        articleStrapHeadLine.setVisibility(View.VISIBLE);
                        nativeView.findViewById(R.id.article_strap_headline_separator).setVisibility(View.VISIBLE);
                    }
                    break;
                case ETC_NATIVE_STORY_TYPE:
                    // -- Section name in black followed by the strap in the section color
                    Spannable sectionNameField = new SpannableString(story.section + " " + story.displayStrap);
                    // The first span covers the section name in black and the second covers
                    // everything after it, including the space, in the section colour. Example:
                    // "Etc. Briefly" colours only " Briefly".
                    sectionNameField.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Black)), 0, story.section.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sectionNameField.setSpan(new ForegroundColorSpan(sectionColor), story.section.length(), sectionNameField.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleStrap.setText(sectionNameField);
                    articleStrap.setVisibility(View.VISIBLE);
                    break;
                case FEATURE_NATIVE_STORY_TYPE:
                case OTHER_NATIVE_STORY_TYPE:
                default:
                    articleStrap.setTextColor(sectionColor);
                    articleStrap.setText(story.displayStrap);
                    articleStrap.setVisibility(View.VISIBLE);
                    break;
            }
        } else {

            switch (storyType) {
                case ENDER_NATIVE_STORY_TYPE:
                    articleStrapHeadLine.setVisibility(View.GONE);
                    nativeView.findViewById(R.id.article_strap_headline_separator).setVisibility(View.GONE);
                    break;
                case FEATURE_NATIVE_STORY_TYPE:
                case ETC_NATIVE_STORY_TYPE:
                case OTHER_NATIVE_STORY_TYPE:
                default:
                    articleStrap.setVisibility(View.GONE);
                    break;
            }
        }

        if (!TextUtils.isEmpty(story.printHeadline)) {

            String headLine = story.printHeadline;
            // Etc. upper-cases the headline and then falls through to the shared case, so all
            // types set the text the same way.
            switch (storyType) {
                case ETC_NATIVE_STORY_TYPE:
                    headLine = headLine.toUpperCase(Locale.US);
                case OTHER_NATIVE_STORY_TYPE:
                case FEATURE_NATIVE_STORY_TYPE:
                case ENDER_NATIVE_STORY_TYPE:
                default:
                    articleHeadline.setText(ReaderUtils.formatHTMLTags(headLine));
                    articleHeadline.setVisibility(View.VISIBLE);
                    break;

            }
        } else {
            articleHeadline.setVisibility(View.GONE);
            // Etc. hides both headline separators only when there is neither a headline nor a
            // deck.
            if (storyType == ETC_NATIVE_STORY_TYPE && TextUtils.isEmpty(story.printDeck)) {
                View articleHeadlineSeparatorTop = nativeView.findViewById(R.id.article_headline_separator_top);
                if (articleHeadlineSeparatorTop != null) {
                    articleHeadlineSeparatorTop.setVisibility(View.GONE);
                }
                View articleHeadlineSeparatorBottom = nativeView.findViewById(R.id.article_headline_separator_bottom);
                if (articleHeadlineSeparatorBottom != null) {
                    articleHeadlineSeparatorBottom.setVisibility(View.GONE);
                }
            }
        }

        if (!TextUtils.isEmpty(story.printDeck)) {
            // -- Create author string
            if (story.authors != null && story.authors.size() > 0) {

                String authorString = null;
                String contributorString = null;
                for (Story.Author author : story.authors) {

                    if (author.role != null && author.role.equalsIgnoreCase("author")) {

                        if (authorString == null) {
                            authorString = String.format(context.getString(R.string.by_author), author.name);
                        } else {
                            authorString += ", " + author.name;
                        }

                    } else if (author.role != null
                            && author.role.equalsIgnoreCase("contributor")) {

                        if (contributorString == null) {
                            contributorString = author.name;
                        } else {
                            contributorString += ", " + author.name;
                        }

                    }

                }

                String printDeckString = null;
                if (authorString != null) {

                    if (contributorString != null) {
                        printDeckString = String.format(
                                context.getString(R.string.with_author_contributor), authorString,
                                contributorString);
                    } else {
                        printDeckString = authorString;
                    }

                } else {

                    if (contributorString != null) {
                        printDeckString = String.format(
                                context.getString(R.string.with_contributor), contributorString);
                    }

                }

                if (printDeckString != null) {
                    // The credit line is appended in italics to the deck and rendered through
                    // formatHTMLTags, so the deck text itself may contain tags.
                    articleDeck.setText(ReaderUtils.formatHTMLTags(story.printDeck + " <i>"
                            + printDeckString + "</i>"));
                } else {
                    articleDeck.setText(ReaderUtils.formatHTMLTags(story.printDeck));
                }

            } else {
                articleDeck.setText(ReaderUtils.formatHTMLTags(story.printDeck));
            }
            articleDeck.setVisibility(View.VISIBLE);

        } else {

            articleDeck.setVisibility(View.GONE);
            // Etc. layouts are not told to hide deck separators here, only the other three types.
            if (storyType == ENDER_NATIVE_STORY_TYPE
                    || storyType == OTHER_NATIVE_STORY_TYPE
                    || storyType == FEATURE_NATIVE_STORY_TYPE) {
                nativeView.findViewById(R.id.article_deck_separator_top).setVisibility(View.GONE);
                nativeView.findViewById(R.id.article_deck_separator_bottom).setVisibility(
                        View.GONE);
            }
        }

        // Body text is shown only when it exists and the story is not flagged as having no article
        // text.
        if (!TextUtils.isEmpty(story.articleContent) && !story.isNoArticleText()) {
            articleContent.setText(ReaderUtils.formatHTMLTags(story.articleContent));
            articleContent.setVisibility(View.VISIBLE);
        } else {
            articleContent.setVisibility(View.GONE);
        }

        return nativeView;
    }

    /**
     * Fills child stories and, in portrait, more stories from the same section. Landscape puts the
     * first four children in one column and the rest in a second. Portrait pairs children into
     * rows, left for even index and right for odd. section must be non-null in portrait, since its
     * items are read there.
     */
    private void populateTabletChildAndMoreStories(View nativeView, int sectionColor,
                                                   Issue.Section section, Story story, int storyType, ReaderListener readerListener, ArrayList<String> storyIdsWithAudio) {

        final Context context = nativeView.getContext();
        View rowLayout = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        boolean isLandscape = BusinessweekApplication.isLandscape();
        ArrayList<String> childStoryIds = getFilteredRelatedStoryIds(story);
        if (childStoryIds != null && childStoryIds.size() > 0) {
            // child stories present
            if (isLandscape) {
                // 2 columns
                LinearLayout columnLayout = (LinearLayout) nativeView.findViewById(R.id.child_stories_layout_1);
                columnLayout.removeAllViews();
                View childStoryView;
                for (int i = 0; i < childStoryIds.size(); i++) {
                    String childStoryId = childStoryIds.get(i);
                    Story childStory = CacheManager.getInstance(context).getStory(childStoryId);
                    if (childStory != null) {
                        // i counts every child id, not just cached ones, so if the id at index 4
                        // has no cached story the column switch never happens and later children
                        // stay in the first column.
                        if (i == 4) {
                            columnLayout = (LinearLayout) nativeView.findViewById(R.id.child_stories_layout_2);
                            columnLayout.removeAllViews();
                        }
                        childStoryView = populateTabletChildStory(context, section, story.issueId, storyType, childStory, sectionColor, true, readerListener, storyIdsWithAudio, i);
                        columnLayout.addView(childStoryView);
                        childStoryView.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.native_child_story_width);
                    }
                }
            } else {
                // portrait
                // Rows of two stories
                LinearLayout childStoriesLayout = (LinearLayout) nativeView.findViewById(R.id.child_stories_layout);
                childStoriesLayout.setVisibility(View.VISIBLE);
                View childStoryView;
                for (int i = 0; i < childStoryIds.size(); i++) {
                    String childStoryId = childStoryIds.get(i);
                    Story childStory = CacheManager.getInstance(context).getStory(childStoryId);
                    if (childStory != null) {
                        if (i % 2 == 0) {
                            rowLayout = layoutInflater.inflate(R.layout.native_child_row_layout, null);
                            LinearLayout leftView = (LinearLayout) rowLayout.findViewById(R.id.left);
                            leftView.setVisibility(View.VISIBLE);
                            childStoryView = populateTabletChildStory(context, section, story.issueId, storyType, childStory, sectionColor, true, readerListener, storyIdsWithAudio, i);
                            leftView.addView(childStoryView);
                            childStoriesLayout.addView(rowLayout);
                        } else {
                            LinearLayout rightView = (LinearLayout) rowLayout.findViewById(R.id.right);
                            rightView.setVisibility(View.VISIBLE);
                            childStoryView = populateTabletChildStory(context, section, story.issueId, storyType, childStory, sectionColor, true, readerListener, storyIdsWithAudio, i);
                            rightView.addView(childStoryView);

                        }
                    }
                }
            }
        }

        if (!isLandscape) {
            // More stories appear only when the story is not flagged as a large-image popup and
            // its section has other items. The heading and separator use black for Features and
            // Etc. and the section colour otherwise.
            if (!story.isLargeImagePopup() && section.items.size() > 1) {
                View moreStoriesSeparator = nativeView.findViewById(R.id.more_stories_separator);
                TextView moreStoriesTitle = (TextView) nativeView.findViewById(R.id.more_stories_title);
                switch (storyType) {
                    case FEATURE_NATIVE_STORY_TYPE:
                        moreStoriesTitle.setTextColor(context.getResources().getColor(R.color.Black));
                        moreStoriesSeparator.setBackgroundColor(context.getResources().getColor(R.color.Black));
                        moreStoriesTitle.setText(String.format(context.getString(R.string.more_stories_title), section.name));
                        break;
                    case ETC_NATIVE_STORY_TYPE:
                        moreStoriesTitle.setTextColor(context.getResources().getColor(R.color.Black));
                        moreStoriesSeparator.setBackgroundColor(context.getResources().getColor(R.color.Black));
                        moreStoriesTitle.setText(String.format(context.getString(R.string.more_stories_title), section.name));
                        break;
                    case ENDER_NATIVE_STORY_TYPE:
                    case OTHER_NATIVE_STORY_TYPE:
                    default:
                        moreStoriesTitle.setTextColor(sectionColor);
                        moreStoriesSeparator.setBackgroundColor(sectionColor);
                        moreStoriesTitle.setText(String.format(context.getString(R.string.more_stories_title), section.name));
                        break;
                }

                moreStoriesTitle.setVisibility(View.VISIBLE);
                moreStoriesSeparator.setVisibility(View.VISIBLE);

                LinearLayout moreStoriesLayout = (LinearLayout) nativeView.findViewById(R.id.more_stories_layout);
                moreStoriesLayout.setVisibility(View.VISIBLE);
                moreStoriesLayout.removeAllViews();
                View moreStoryView;
                int viewVertex = 0;
                // viewVertex counts only the stories actually shown, excluding the current one,
                // and it drives the left and right placement. Features list every other story
                // vertically with a thumbnail, and other types lay them out in rows of two.
                for (int i = 0; i < section.items.size(); i++) {
                    Issue.Section.Item item = section.items.get(i);
                    String moreStoryId = item.id;
                    Story moreStory = CacheManager.getInstance(context).getStory(moreStoryId);
                    if (moreStory != null && !moreStoryId.equals(story.id)) {
                        if (storyType == FEATURE_NATIVE_STORY_TYPE) {
                            moreStoryView = populateTabletChildStory(context, section, story.issueId, storyType, moreStory, sectionColor, false, readerListener, storyIdsWithAudio, viewVertex);

                            //-- Removing the separator from last view
                            if (i == section.items.size() - 1 || (i == section.items.size() - 2 && i == viewVertex)) {
                                // Example: with items a, b, c and the current story c, at i=1
                                // viewVertex is also 1, so b is the last visible entry and loses
                                // its separator.
                                moreStoryView.findViewById(R.id.article_separator).setVisibility(View.GONE);
                            }

                            moreStoriesLayout.addView(moreStoryView);
                        } else {
                            if (viewVertex % 2 == 0) {
                                rowLayout = layoutInflater.inflate(R.layout.native_child_row_layout, null);
                                LinearLayout leftView = (LinearLayout) rowLayout.findViewById(R.id.left);
                                leftView.setVisibility(View.VISIBLE);
                                moreStoryView = populateTabletChildStory(context, section, story.issueId, storyType, moreStory, sectionColor, false, readerListener, storyIdsWithAudio, viewVertex);
                                leftView.addView(moreStoryView);
                                moreStoriesLayout.addView(rowLayout);
                            } else {
                                LinearLayout rightView = (LinearLayout) rowLayout.findViewById(R.id.right);
                                rightView.setVisibility(View.VISIBLE);
                                moreStoryView = populateTabletChildStory(context, section, story.issueId, storyType, moreStory, sectionColor, false, readerListener, storyIdsWithAudio, viewVertex);
                                rightView.addView(moreStoryView);
                            }
                        }
                        viewVertex++;
                    }
                }
            }
        }
    }

    /**
     * Get View object for child story/more story of native article.
     *
     * @param context
     * @param section
     * @param issueId
     * @param storyType
     * @param childStory
     * @param sectionColor
     * @param isChildStory
     * @param readerListener
     * @param storyIdsWithAudio
     * @param viewPosition      position of child story_view
     * @return
     */
    private View populateTabletChildStory(Context context, Issue.Section section, String issueId, int storyType, final Story childStory, int sectionColor, boolean isChildStory, final ReaderListener readerListener, ArrayList<String> storyIdsWithAudio, int viewPosition) {
        // Inflates one child or more-story row for the given type, sets strap, headline, deck,
        // author or thumbnail, and attaches a click that passes the child id to the listener.
        // Media icons go on the headline for Features and Etc. children. For Etc. more stories and
        // Features more stories they go on the deck, and for the other types on the strap.
        View childStoryView = null;

        String displayStrap = null;
        TextView articleStrapView = null;


        switch (storyType) {

            case FEATURE_NATIVE_STORY_TYPE:
                if (isChildStory) {
                    childStoryView = LayoutInflater.from(context).inflate(R.layout.native_feature_child_story_row, null);
                } else {
                    childStoryView = LayoutInflater.from(context).inflate(R.layout.native_feature_more_story_row, null);
                    final ImageView imageView = (ImageView) childStoryView.findViewById(R.id.article_thumbnail);
                    if (childStory.thumbnailImageAlt != null) {
                        CacheManager.getInstance(context).loadImageAsync(imageView, childStory.thumbnailImageAlt.url,
                                issueId, childStory.id, null, ImageView.ScaleType.FIT_CENTER);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }

                final TextView articleAuthor = (TextView) childStoryView.findViewById(R.id.article_author);
                if (childStory.authors != null && childStory.authors.size() > 0) {
                    Story.Author author = childStory.authors.get(0);
                    articleAuthor.setText(String.format(context.getString(R.string.by_author), author.name));
                    articleAuthor.setVisibility(View.VISIBLE);
                } else {
                    articleAuthor.setVisibility(View.GONE);
                }

                break;

            case ETC_NATIVE_STORY_TYPE:
                childStoryView = LayoutInflater.from(context).inflate(R.layout.native_etc_child_story_row, null);
                // Etc. rows show their separator only from the third row onward, at viewPosition 2
                // or more.
                if (viewPosition > 1) {
                    View etcChildStorySeparator = childStoryView.findViewById(R.id.child_story_separator);
                    if (etcChildStorySeparator != null) {
                        etcChildStorySeparator.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case ENDER_NATIVE_STORY_TYPE:
            case OTHER_NATIVE_STORY_TYPE:
            default:

                childStoryView = LayoutInflater.from(context).inflate(R.layout.native_child_story_row, null);
                if (isChildStory && BusinessweekApplication.isLandscape()) {
                    View childStorySeparator = childStoryView.findViewById(R.id.child_story_separator);
                    childStorySeparator.setBackgroundColor(sectionColor);
                    childStorySeparator.setVisibility(View.VISIBLE);
                }

                articleStrapView = (TextView) childStoryView.findViewById(R.id.article_strap);
                if (!TextUtils.isEmpty(childStory.displayStrap)) {

                    displayStrap = childStory.displayStrap;
                    articleStrapView.setTextColor(sectionColor);
                    articleStrapView.setVisibility(View.VISIBLE);
                } else {
                    articleStrapView.setVisibility(View.GONE);
                }
                break;
        }

        // Landscape child rows get a coloured arrow background from the section name and its
        // lower-cased colour string. No background is set when ReaderUtils returns 0.
        if (isChildStory && BusinessweekApplication.isLandscape() && section != null) {
            String colorString = ReaderUtils.getSectionColorString(section.name, section.specialSectionIndex);
            if (colorString != null) {
                colorString = colorString.toLowerCase(Locale.US);
            }
            ImageView articleImageView = (ImageView) childStoryView.findViewById(R.id.article_read_arrow);
            int colorDrwbl = ReaderUtils.getArrowCircleColorDrawable(section.name, colorString);
            if (colorDrwbl != 0) {
                articleImageView.setBackgroundResource(colorDrwbl);
            }
        }

        TextView articleHeadlineView = (TextView) childStoryView.findViewById(R.id.article_headline);
        TextView articleDeckView = (TextView) childStoryView.findViewById(R.id.article_deck);
        // storyIdsWithAudio must be non-null here, since it is queried directly.
        boolean hasAudio = storyIdsWithAudio.contains(childStory.id);
        boolean hasVideo = childStory.hasVideo();
        String headline = childStory.printHeadline;

        // Etc. headlines are upper-cased in US locale, which needs printHeadline to be non-null
        // for those rows.
        if (storyType == ETC_NATIVE_STORY_TYPE) {
            headline = headline.toUpperCase(Locale.US);
        }
        if (storyType == ETC_NATIVE_STORY_TYPE && isChildStory
                || storyType == FEATURE_NATIVE_STORY_TYPE && isChildStory) {
            MediaIconUtils.populateTextView(articleHeadlineView, ReaderUtils.formatHTMLTags(headline), hasVideo, hasAudio);
            MediaIconUtils.populateTextView(articleDeckView, ReaderUtils.formatHTMLTags(childStory.printDeck), false, false);

        } else if (storyType == ETC_NATIVE_STORY_TYPE || (storyType == FEATURE_NATIVE_STORY_TYPE && !isChildStory)) {
            MediaIconUtils.populateTextView(articleDeckView, ReaderUtils.formatHTMLTags(childStory.printDeck), hasVideo, hasAudio);
            MediaIconUtils.populateTextView(articleHeadlineView, ReaderUtils.formatHTMLTags(headline), false, false);

        } else if (storyType == OTHER_NATIVE_STORY_TYPE || storyType == ENDER_NATIVE_STORY_TYPE) {
            if (!TextUtils.isEmpty(displayStrap)) {
                MediaIconUtils.populateTextView(articleStrapView, displayStrap, hasVideo, hasAudio);
            } else {
                articleStrapView.setVisibility(View.GONE);
            }

            MediaIconUtils.populateTextView(articleHeadlineView, ReaderUtils.formatHTMLTags(headline), false, false);
            MediaIconUtils.populateTextView(articleDeckView, ReaderUtils.formatHTMLTags(childStory.printDeck), false, false);
        }


        // The listener captured at build time is the one called on each tap. It is the listener
        // passed into getNativeStoryView, not the weak listener held by this manager.
        childStoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                readerListener.handleStory(childStory.id);

            }
        });

        return childStoryView;

    }

    /**
     * Phones list each cached child as a row showing only its plain headline, without HTML
     * formatting or media icons. The section colour and section are not used. The child container
     * is hidden when there are no filtered children.
     */
    private void populatePhoneChildAndMoreStories(View nativeView, int sectionColor, Issue.Section section, Story story, final ReaderListener readerListener) {
        final Context context = nativeView.getContext();
        final LinearLayout childStoriesLayout = (LinearLayout) nativeView.findViewById(R.id.child_stories_layout);

        ArrayList<String> childStoryIds = getFilteredRelatedStoryIds(story);

        if (childStoryIds != null && childStoryIds.size() > 0) {
            childStoriesLayout.setVisibility(View.VISIBLE);
            for (String childId : childStoryIds) {

                final Story childStory = CacheManager.getInstance(context).getStory(childId);
                if (childStory != null) {
                    View childStoryView = LayoutInflater.from(context).inflate(R.layout.native_child_story_row, null);

                    TextView printHeadLine = (TextView) childStoryView.findViewById(R.id.article_headline);
                    printHeadLine.setText(childStory.printHeadline);

                    childStoryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            readerListener.handleStory(childStory.id);

                        }
                    });

                    childStoriesLayout.addView(childStoryView);
                }
            }
        } else {
            childStoriesLayout.setVisibility(View.GONE);
        }
    }
}
