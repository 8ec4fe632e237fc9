/*
 * Represents one article with its metadata, content, images, authors and related items, plus
 * app-side state such as clipping, read and download status. Layout checks test the subType string
 * for marker substrings, and several of them depend on whether the device is a tablet and on its
 * orientation. Each related-item getter filters relatedItems by type once and caches the result in
 * a private list, so later changes to relatedItems are not seen. PublicCompaniesDeserializer lets
 * Gson accept the companies value as either a single string or an array.
 */
package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.download.DownloadStatus;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Story {
    /**
     * Marker substrings matched with contains against subType, so one subType can carry several
     * markers and each check looks only for its own.
     */
    public static final String DISPLAY_STRAP_HEADLINE = "display-strap-headline";
    public static final String NO_ARTICLE_TEXT = "noarticletext";
    public static final String LARGE_IMAGE_POPUP = "largeimagepopup";
    public static final String LARGE_IMAGE_LAYOUT = "largeimagelayout";
    public static final String LARGE_IMAGE_STORY = "largeimagestory";
    public static final String STORY_TYPE_ENDER = "storytype-ender";
    public static final String STORY_TYPE_ENDER_IPHONE = "enderiphone";
    public static final String STORY_TYPE_ENDER_LANDSCAPE = "enderlandscape";
    public static final String STORY_TYPE_ENDER_PORTRAIT = "enderportrait";
    /**
     * Values of RelatedItem.type, compared ignoring case by the related-item getters.
     */
    public static final String RELATED_ITEM_AUDIO = "audio";
    public static final String RELATED_ITEM_STORY = "story";
    public static final String RELATED_ITEM_VIDEO = "video";

    public String id;
    public String url;
    public String pubDate;
    public String channel;
    public String printHeadline;
    public String onlineHeadline;
    public String printDeck;
    public String printDeck2;
    public String onlineDeck;
    public String displayStrap;
    public String editorRating;
    public String department;
    public String type;
    public String subType;
    public String articleContent;
    public String normalizedContent;
    public ArrayList<String> keyword;
    public String section;
    public boolean read;
    public String order;
    public String pageNumber;
    public String volume;
    public String parent;
    public boolean free;
    public int wordCount;

    // Flag: do we have clipped this story?
    public boolean hasClipped;
    // The current issue id
    public String issueId;
    public int sectionItemCount;
    // Position in single section
    public int positionInSection;
    // Position in all the clippings
    public int positionInClippings;
    // The index in the special section, if this story is in a special section
    public int specialSectionIndex;
    // The date of the clipped issue
    public long clippedIssueDate;
    // The title of the clipped issue
    public String clippedIssueTitle;
    // The page number for each clipped issue
    public int[] pageCounts;
    // The page number for each clipped issue that this story clipped
    public int[] clippedPageCounts;
    // The bookmark time for this story
    public long clippedTime;
    // Flag: is the story promoted
    public boolean isPromoted;
    // Flag: is it lead story
    public boolean isLeadStory;
    // What is download status of story content
    public DownloadStatus downloadStatus;
    // Flag: is article has Note
    public boolean hasNote;

    /**
     * When filled through PublicCompaniesDeserializer, holds the company names; that deserializer
     * yields null for JSON that is neither a string nor an array.
     */
    public PublicCompanies publicCompanies;
    public ArrayList<Image> images;
    public ArrayList<Author> authors;
    public ArrayList<RelatedItem> relatedItems;
    public Image.ImageDetail nativeStoryImage;
    public int nativeStoryImageIndex;
    // Used for Native landscape images
    public ArrayList<Image.ImageDetail> nativeLandscapeLargeStoryImages;
    public Image.ImageDetail thumbnailImage;
    public Image.ImageDetail thumbnailImageLarge;
    public Image.ImageDetail thumbnailImageAlt;

    /**
     * Caches filled lazily by the getters below, where null means not yet computed. They are never
     * rebuilt, so changing images or relatedItems after a first call has no effect on them.
     */
    private ArrayList<Image.ImageDetail> imageDetails;
    private ArrayList<RelatedItem> relatedAudio;
    private ArrayList<RelatedItem> relatedVideos;
    private ArrayList<String> relatedAudioUrls;
    private ArrayList<String> relatedStoryIds;
    private ArrayList<String> relatedVideoEmbedCodes;

    public static class Author {
        public String name;
        public String short_bio;
        public String long_bio;
        public String role;
        public String url;
    }

    public static class RelatedItem {
        public String type;
        public String id;
        public String title;
        public String url;
        public String embedCode;
        public String storyId;
    }

    public static class PublicCompanies {
        /**
         * Raw company names; getStockIndexes takes the text in parentheses from each.
         */
        private ArrayList<String> list;
        private ArrayList<String> stockIndexes;

        public ArrayList<String> getNames() {
            return list;
        }

        /**
         * Builds the list on the first call and reuses it afterwards. For each non-empty name it
         * takes the text between the first "(" and the first ")" when "(" comes first; for example
         * "Acme Corp (ACM)" gives "ACM". A name with no parentheses, or with ")" before "(", is
         * skipped. Returns null when no names were set.
         */
        public ArrayList<String> getStockIndexes() {
            if (list != null) {
                if (stockIndexes == null) {
                    stockIndexes = new ArrayList<String>();
                    for (String name : list) {
                        if (!TextUtils.isEmpty(name)) {
                            int indexOfOpen = name.indexOf("(");
                            int indexOfClose = name.indexOf(")");
                            if ((indexOfOpen != -1) && (indexOfClose != -1) && (indexOfOpen < indexOfClose) &&
                                    (indexOfClose < name.length())) {
                                String index = name.substring(indexOfOpen + 1, indexOfClose);
                                stockIndexes.add(index);
                            }
                        }
                    }
                }
                return stockIndexes;
            }
            return null;
        }
    }

    public static class PublicCompaniesDeserializer implements JsonDeserializer<PublicCompanies> {

        @Override
        public PublicCompanies deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // The list is created before branching, so a non-null result always has a list, even
            // for an empty array.
            PublicCompanies publicCompanies = new PublicCompanies();
            publicCompanies.list = new ArrayList<String>();
            // A lone string becomes a one-name list. In an array, non-primitive entries such as
            // nested objects are skipped. Any other JSON gives a null result.
            if (json.isJsonPrimitive()) {
                JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
                publicCompanies.list.add(jsonPrimitive.getAsString());
            } else if (json.isJsonArray()) {
                JsonArray jsonArray = json.getAsJsonArray();
                for (JsonElement jsonElement : jsonArray) {
                    if (jsonElement.isJsonPrimitive()) {
                        JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
                        publicCompanies.list.add(jsonPrimitive.getAsString());
                    }
                }
            } else {
                publicCompanies = null;
            }
            return publicCompanies;
        }
    }

    /**
     * A Native story is one with a largeimage layout
     */
    public boolean isNativeStory() {
        // On tablets a largeimagestory marker also counts, while on phones only popup or layout
        // markers make a story native. For example, subType "largeimagestory" is native on a
        // tablet but not on a phone.
        if (BusinessweekApplication.isTablet()) {
            return ((subType != null) && (subType.contains(LARGE_IMAGE_STORY) ||
                    subType.contains(LARGE_IMAGE_POPUP) ||
                    subType.contains(LARGE_IMAGE_LAYOUT)));
        } else {
            return ((subType != null) && (subType.contains(LARGE_IMAGE_POPUP) ||
                    subType.contains(LARGE_IMAGE_LAYOUT)));
        }
    }

    /**
     * Is the story a Large Image Popup story
     */
    public boolean isLargeImagePopup() {
        // On phones a largeimagelayout marker is treated as a popup; on tablets only an explicit
        // popup marker counts.
        return ((subType != null) && (subType.contains(LARGE_IMAGE_POPUP) ||
                (!BusinessweekApplication.isTablet() && subType.contains(LARGE_IMAGE_LAYOUT))));
    }

    /**
     * Is the story a Large Image story
     */
    public boolean isLargeImageStory() {
        // Mirrors isLargeImagePopup: on tablets largeimagelayout counts as a large image story, on
        // phones only largeimagestory does. So a subType with only the layout marker is a popup on
        // phones and a large image story on tablets.
        return ((subType != null) && (subType.contains(LARGE_IMAGE_STORY) ||
                (BusinessweekApplication.isTablet() && subType.contains(LARGE_IMAGE_LAYOUT))));
    }

    /**
     * Is the story a Large Image Layout story
     */
    public boolean isLargeImageLayout() {
        return ((subType != null) && (subType.contains(LARGE_IMAGE_LAYOUT)));
    }

    public boolean isNoArticleText() {
        return ((subType != null) && (subType.contains(NO_ARTICLE_TEXT)));
    }

    /**
     * storytype-ender applies on every device. Otherwise tablets need the marker for their current
     * orientation and phones need enderiphone. For example, subType "enderportrait" is an ender
     * only on a tablet held in portrait, so the answer can change when the device rotates.
     */
    public boolean isStoryTypeEnder() {
        return ((subType != null) && (subType.contains(STORY_TYPE_ENDER) ||
                (BusinessweekApplication.isTablet() &&
                        ((BusinessweekApplication.isPortrait() && subType.contains(STORY_TYPE_ENDER_PORTRAIT)) ||
                                (BusinessweekApplication.isLandscape() && subType.contains(STORY_TYPE_ENDER_LANDSCAPE)))) ||
                (!BusinessweekApplication.isTablet() && subType.contains(STORY_TYPE_ENDER_IPHONE))));
    }

    public boolean isDisplayStrapHeadline() {
        return ((subType != null) && (subType.contains(DISPLAY_STRAP_HEADLINE)));
    }

    /**
     * Does this story have any children
     */
    public boolean isParentStory() {
        // Only the exact string "true" counts; "TRUE", any other value or null gives false.
        return (parent != null && parent.equals("true"));
    }

    /**
     * Has the download status of the article failed
     */
    public boolean downloadDidFail() {
        return ((downloadStatus != null) && (downloadStatus == DownloadStatus.FAILED));
    }

    /**
     * Flattens every Image's detail list into one list, dropping null details and details without
     * a url. It is built once, on the first call.
     */
    public ArrayList<Image.ImageDetail> getImageDetails() {
        if (imageDetails == null) {
            imageDetails = new ArrayList<Image.ImageDetail>();
            if (images != null) {
                for (Image image : images) {
                    for (Image.ImageDetail imageDetail : image.imageDetails) {
                        if ((imageDetail != null) && (imageDetail.url != null)) {
                            imageDetails.add(imageDetail);
                        }
                    }
                }
            }
        }
        return imageDetails;
    }

    /**
     * Builds the audio URL cache through getRelatedAudioUrls if needed. True only when
     * relatedItems is set and at least one audio item has a non-empty url.
     */
    public boolean hasAudio() {
        if (relatedItems != null) {
            if (relatedAudioUrls == null) {
                getRelatedAudioUrls();
            }
            return ((relatedAudioUrls != null) && (relatedAudioUrls.size() > 0));
        }
        return false;
    }

    /**
     * Follows the same pattern as hasAudio but uses getRelatedVideos, so only video items with a
     * non-empty embedCode count.
     */
    public boolean hasVideo() {
        if (relatedItems != null) {
            if (relatedVideos == null) {
                getRelatedVideos();
            }
            return ((relatedVideos != null) && (relatedVideos.size() > 0));
        }
        return false;
    }

    /**
     * Audio items are kept only with a non-empty url, the same rule getRelatedAudioUrls applies,
     * so when both are built from the same relatedItems the two lists line up item for item.
     */
    public ArrayList<RelatedItem> getRelatedAudio() {
        if (relatedAudio == null) {
            relatedAudio = new ArrayList<RelatedItem>();
            if (relatedItems != null) {
                for (RelatedItem relatedItem : relatedItems) {
                    if ((relatedItem != null) && (relatedItem.type.equalsIgnoreCase(RELATED_ITEM_AUDIO)) &&
                            (!TextUtils.isEmpty(relatedItem.url))) {
                        relatedAudio.add(relatedItem);
                    }
                }
            }
        }
        return relatedAudio;
    }

    public ArrayList<String> getRelatedAudioUrls() {
        if (relatedAudioUrls == null) {
            relatedAudioUrls = new ArrayList<String>();
            if (relatedItems != null) {
                for (RelatedItem relatedItem : relatedItems) {
                    if ((relatedItem != null) && (relatedItem.type.equalsIgnoreCase(RELATED_ITEM_AUDIO)) &&
                            (!TextUtils.isEmpty(relatedItem.url))) {
                        relatedAudioUrls.add(relatedItem.url);
                    }
                }
            }
        }
        return relatedAudioUrls;
    }

    /**
     * Story items need a non-empty id rather than a url, and the ids keep the order of
     * relatedItems.
     */
    public ArrayList<String> getRelatedStoryIds() {
        if (relatedStoryIds == null) {
            relatedStoryIds = new ArrayList<String>();
            if (relatedItems != null) {
                for (RelatedItem relatedItem : relatedItems) {
                    if ((relatedItem != null) && (relatedItem.type.equalsIgnoreCase(RELATED_ITEM_STORY)) &&
                            (!TextUtils.isEmpty(relatedItem.id))) {
                        relatedStoryIds.add(relatedItem.id);
                    }
                }
            }
        }
        return relatedStoryIds;
    }

    /**
     * Video items are filtered on embedCode, not url, so a video that has only a url is left out;
     * getRelatedVideoEmbedCodes uses the same filter.
     */
    public ArrayList<RelatedItem> getRelatedVideos() {
        if (relatedVideos == null) {
            relatedVideos = new ArrayList<RelatedItem>();
            if (relatedItems != null) {
                for (RelatedItem relatedItem : relatedItems) {
                    if ((relatedItem != null) && (relatedItem.type.equalsIgnoreCase(RELATED_ITEM_VIDEO)) &&
                            (!TextUtils.isEmpty(relatedItem.embedCode))) {
                        relatedVideos.add(relatedItem);
                    }
                }
            }
        }
        return relatedVideos;
    }

    public ArrayList<String> getRelatedVideoEmbedCodes() {
        if (relatedVideoEmbedCodes == null) {
            relatedVideoEmbedCodes = new ArrayList<String>();
            if (relatedItems != null) {
                for (RelatedItem relatedItem : relatedItems) {
                    if ((relatedItem != null) && (relatedItem.type.equalsIgnoreCase(RELATED_ITEM_VIDEO)) &&
                            (!TextUtils.isEmpty(relatedItem.embedCode))) {
                        relatedVideoEmbedCodes.add(relatedItem.embedCode);
                    }
                }
            }
        }
        return relatedVideoEmbedCodes;
    }

    /**
     * Builds a debug summary over several lines; articleContent is printed in full, and images
     * uses the list's own toString.
     */
    @Override
    public String toString() {
        return "[Story] id: " + id +
                ",\npubDate: " + pubDate +
                ",\nchannel: " + channel +
                ",\nprintHeadline: " + printHeadline +
                ",\ntype: " + type +
                ",\narticleContent: " + articleContent +
                ", \nimages: " + images + "\n";
    }
}
