/*
 * Turns downloaded issue and story objects into the files an HTML reader loads from app storage,
 * and supplies the section colors, image size keys and text helpers that the reader and native
 * views share. The generate methods build an HTML body or a JSON string and write it under
 * storage/issueId/storyId or storage/issueId; all but the raw-file writer keep an existing file
 * and still report success. Reader assets (config, fonts, images, layouts, scripts, stylesheets)
 * are copied from the APK into a Reader folder once, and layout templates can later be rewritten
 * with fixed viewport widths. Section colors come from a single lookup, getSectionColorString,
 * which the JSON builders and getSectionColor call, with special sections cycling through four
 * colors by index. Clipping support copies story folders into a Clippings tree and reads cached
 * page HTML from it to decide which pages to skip.
 */
package com.torlelor.bbwa.reader;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.Image.ImageDetail;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Issue.Section;
import com.torlelor.bbwa.dataobjects.Issue.Section.Item;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.dataobjects.Story.Author;
import com.torlelor.bbwa.dataobjects.Story.RelatedItem;
import com.torlelor.bbwa.debug.DebugUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

public class ReaderUtils {
	// LOGCAT TAG
	private static final String TAG = ReaderUtils.class.getSimpleName();

	// GSON Object
	private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	
	/**
	 * Section names are compared case-insensitively in isSpecialSection and
	 * getDefaultImageSizeForOrientation, but case-sensitively in the color and arrow-drawable
	 * lookups, so changing a spelling here changes all of those matches.
	 */
	public static final String COVER_SECTION_NAME = "Cover";
	public static final String HIGHLIGHTS_SECTION_NAME = "Highlights";
	public static final String OPENING_REMARKS_SECTION_NAME = "Opening Remarks";
	public static final String FEATURES_SECTION_NAME = "Features";
	public static final String GLOBAL_ECONOMICS_SECTION_NAME = "Global Economics";
	public static final String COMPANIES_INDUSTRIES_SECTION_NAME = "Companies & Industries";
	public static final String POLITICS_POLICY_SECTION_NAME = "Politics & Policy";
	public static final String TECHNOLOGY_SECTION_NAME = "Technology";
	public static final String MARKETS_FINANCE_SECTION_NAME = "Markets & Finance";
	public static final String ETC_SECTION_NAME = "Etc.";
	public static final String ENDPAPER_SECTION_NAME = "Endpaper";
	public static final String FEEDBACK_SECTION_NAME = "Feedback";
	public static final String CORRECTIONS_CLARIFICATIONS_SECTION_NAME = "Corrections & Clarifications";
	
	public static final String SPECIAL_SECTIONS = "_Special Sections_";
	public static final String VISUAL_STORY_SUBTYPE = "visual";
	/**
	 * Stripped by getSectionNameToDisplay; its length, 7, is the substring offset used there.
	 */
	private static final String NEWS_PREFIX = "News - ";
	public static final String CHARLIE_ROSE = "Charlie Rose";
	public static final String TOM_KEENE = "Tom Keene";
	public static final String TOM_KEENES_ECONO_CHAT = "Tom Keene's Econo";
	/**
	 * Compared case-insensitively against RelatedItem.type in both JSON builders; other types are
	 * ignored.
	 */
	private static final String RELATED_STORY_KEY = "story";
	private static final String RELATED_VIDEO_KEY = "video";
	private static final String RELATED_AUDIO_KEY = "audio";
	/**
	 * Author roles that match neither key, or are null, are left out of both the author and
	 * contributor arrays.
	 */
	public static final String AUTHOR_KEY = "author";
	public static final String CONTRIBUTER_KEY = "contributor";
	/**
	 * Root folder name of the clippings tree under the files directory; the cached HTML and the
	 * layout copies are looked up beneath it.
	 */
	public static final String CLIPPINGS_FOLDER = "Clippings";
	
	// Folder that stores other files from within the package
	private static final String READER_FONT_BASE_PATH = "Reader/fonts";
	/**
	 * Asset paths inside the APK; copyReaderFilesToCache recreates the last path part (config,
	 * layouts, ...) as a subfolder of Reader in the cache.
	 */
	private static final String READER_CONFIG_BASE_PATH = "Reader/config";
	private static final String READER_LAYOUTS_BASE_PATH = "Reader/layouts";
	private static final String READER_SCRIPTS_BASE_PATH = "Reader/scripts";
	private static final String READER_STYLESHEETS_BASE_PATH = "Reader/stylesheets";
	private static final String READER_IMAGES_BASE_PATH = "Reader/images";
	/**
	 * Matched against the lowercased file name, so ".PNG" and ".JPEG" are accepted too.
	 */
	private static final String PNG_EXTENSION = ".png";
	private static final String JPG_EXTENSION = ".jpg";
	private static final String JPEG_EXTENSION = ".jpeg";
	/**
	 * Passed to Bitmap.compress; Android ignores the quality value for PNG output, so it only
	 * affects JPEG placeholders.
	 */
	private static final int IMAGE_QUALITY = 85;

	/**
	 * File names written into each story folder (raw, properties, story) and, for the highlights
	 * file, into the issue folder.
	 */
	private static final String RAW_FILE_NAME = "raw.js";
	private static final String PROPERTIES_FILE_NAME = "properties.js";
	private static final String STORY_FILE_NAME = "story.html";
	private static final String HIGHLIGHTS_FILE_NAME = "Highlights.js";
	
	/**
	 * Returns "" for null or whitespace-only input; otherwise trims, decodes HTML entities and
	 * tags through Html.fromHtml and lowercases with a fixed locale so results compare the same on
	 * any device. Example: "  <b>Hello</b> &amp; Co " becomes "hello & co".
	 */
	public static String normalizeText(String text) {
		String normalized = "";
		if (text != null) {
			normalized = text.trim();
			if (normalized.isEmpty()) {
				normalized = "";
			}
			else {
				normalized = Html.fromHtml(normalized).toString();
				normalized = normalized.toLowerCase(Locale.US);
			}
		}
		return normalized;
	}
	
	/**
	 * Expects non-null, trimmed text such as normalizeText returns: split on a leading space
	 * yields an empty first element, so " a b" counts 3 while "a b" counts 2.
	 */
	public static int countWords(String text) {
		return text.isEmpty() ? 0 : text.split("\\s+").length; // separate string around spaces
	}
	
	/**
	 * Picks the image size key for a story, or null when the story has no section. Opening
	 * Remarks, visual sub-types and ender stories always use one key; Features and Etc. stories
	 * use an orientation-dependent key; other sections depend on position. Example: a Features
	 * story in portrait gets "_768x415".
	 */
	public static String getDefaultImageSizeForOrientation(Story story, boolean portrait) {
		String imageSize = null;
		if(story.section != null) {
			if (story.section.equalsIgnoreCase(OPENING_REMARKS_SECTION_NAME) // Opening Remark stories
				|| (story.subType != null && story.subType.contains(VISUAL_STORY_SUBTYPE)) // Visual Story sub-type
				|| story.isStoryTypeEnder()) {
				imageSize = "_728x450";
			}
			else if (story.section.equalsIgnoreCase(FEATURES_SECTION_NAME) 
					|| story.section.contains(ETC_SECTION_NAME)) {
				// Any Story within the Features or Etc. section
				if (portrait) {
					imageSize = "_768x415";
				} else {
					imageSize = "_614x520";
				}
			}
			else {
				// Only the first story of an ordinary section gets an orientation-dependent key;
				// later positions share "_550x365" in both orientations.
				if (story.positionInSection == 1) {
					if (portrait) {
						imageSize =  "_728x380";
					} else {
						imageSize =  "_614x520";
					}
				} else {
					imageSize = "_550x365";
				}
			}
		}
		return imageSize;
	}
	
	/**
	 * Strips a leading "News - " and turns "&amp;" into "&". For example, "News - Markets &amp;
	 * Finance" becomes "Markets & Finance".
	 */
	public static String getSectionNameToDisplay(String sectionName) {
		String sectionNameToDisplay = sectionName;
		// A null name passes through and is returned as null.
		if(sectionName != null) {
			if (sectionName.startsWith(NEWS_PREFIX)) {
				sectionNameToDisplay = sectionNameToDisplay.substring(NEWS_PREFIX.length(), sectionNameToDisplay.length());
			}			
			if (sectionName.contains("&amp;")) {
				sectionNameToDisplay = sectionNameToDisplay.replaceAll("&amp;", "&");
			}
		}
		return sectionNameToDisplay;
	}
	
	/**
	 * Percent-escapes every char above 128 and each listed punctuation char, using two hex digits
	 * from ch/16 and ch%16. For example, a space becomes "%20". Chars of 256 and above are escaped
	 * as their UTF-8 bytes.
	 */
	public static String encode(String input) {
        StringBuilder resultStr = new StringBuilder();
        for (char ch : input.toCharArray()) {
            if (isUnsafe(ch)) {
                // Chars up to 255 are written as their single byte value and larger chars as UTF-8
                // bytes. Example: 'é' (233) gives one byte and "%E9"; '€' (8364) gives three bytes
                // and "%E2%82%AC".
                byte[] bytes = (ch > 255) ? String.valueOf(ch).getBytes(Charset.forName("UTF-8")) : new byte[] { (byte) ch };
                for (byte b : bytes) {
                    resultStr.append('%');
                    // The mask turns the negative Java bytes of multi-byte UTF-8 into 0–255 before
                    // splitting into high and low digits; 233 splits into 14 and 9.
                    resultStr.append(toHex((b & 0xFF) / 16));
                    resultStr.append(toHex((b & 0xFF) % 16));
                }
            } else {
                resultStr.append(ch);
            }
        }
        return resultStr.toString();
    }

    /**
     * Maps 0–15 to '0'–'9' and 'A'–'F'; for example 13 gives 'D'. Values outside that range are
     * not checked.
     */
    private static char toHex(int ch) {
        return (char)(ch < 10 ? '0' + ch : 'A' + ch - 10);
    }

    private static boolean isUnsafe(char ch) {
        if (ch > 128 || ch < 0)
            return true;
        // The list contains '%', so already-escaped input is escaped again: "%20" becomes "%2520".
        // Letters, digits and chars such as '-', '.', '_' and '~' pass through unchanged.
        return " '\"/\\?=,:;()!@$&*[]{}#%+<>^`".indexOf(ch) >= 0;
    }
	
	/**
	 * Writes fileContent as raw.js into storage/issueId/storyId, creating the folders; IO errors
	 * are only printed and the caller gets no result.
	 */
	public static void generateRawFile(String issueId, String storyId, String fileContent, String priamryStorageDirectory) {

		try {
			File storyFolder = new File(priamryStorageDirectory + "/" + issueId + "/" + storyId);
			storyFolder.mkdirs();

			File storyFile = new File(storyFolder, RAW_FILE_NAME);
			if (!storyFile.exists()) {
				storyFile.createNewFile();
			}

			// FileWriter truncates, so raw.js is rewritten on every call, unlike the other
			// generators, which keep an existing file. It writes with the platform default
			// charset.
			FileWriter fstream = new FileWriter(storyFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(fileContent);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes story.html once per story folder. Returns true when the file exists afterwards or
	 * already existed, false on an IO error or a missing issue or id; story itself must be
	 * non-null.
	 */
	public static boolean generateStoryFile(Issue issue, Story story, String priamryStorageDirectory) {
		if (issue != null && issue.id != null && story.id != null) {
			File storyFolder = new File(priamryStorageDirectory + "/" + issue.id + "/" + story.id);
			storyFolder.mkdirs();
			
			try {
				File storyFile = new File(storyFolder, STORY_FILE_NAME);
				// An existing story.html is kept as is, so later changes to articleContent reach
				// disk only after the file is deleted.
				if (!storyFile.exists()) {
					String fileContent = story.articleContent;
					// Empty content becomes an empty paragraph, so the reader never loads an empty
					// file.
					if (TextUtils.isEmpty(fileContent)) {
						fileContent = "<p></p>";
					} else {
						if (story.publicCompanies != null) {
							ArrayList<String> stockIndexes = story.publicCompanies.getStockIndexes();
							if (stockIndexes != null) {
								for (String index : stockIndexes) {
									// Every "(XYZ)" for a listed stock index is wrapped so the
									// reader can style it as a hotspot that does not break across
									// lines; mentions without parentheses are left alone.
									fileContent = fileContent.replace("(" + index + ")", "<span class=\"nowrap\">(<span class=\"hotspot\">" + index + "</span>)</span>");
								}
							}
						}
					}

					// Create file 
					storyFile.createNewFile();
					FileWriter fstream = new FileWriter(storyFile);
					BufferedWriter out = new BufferedWriter(fstream);
					out.write(fileContent);
					out.close();
				}

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Writes properties.js once per story folder from getPropertyJsonString and returns true when
	 * the file exists afterwards. Requires issue, story, their ids and the story's section.
	 */
	public static boolean generatePropertyFile(Context context, Issue issue, Story story, String priamryStorageDirectory) {
        if (issue != null && issue.id != null && story != null && story.id != null && story.section != null) {

            // Rewrites story.section in place to its display form, a change the caller's object
            // keeps. The section lookup inside getPropertyJsonString then runs on this display
            // name.
            story.section = getSectionNameToDisplay(story.section);
            File storyFolder = new File(priamryStorageDirectory + "/" + issue.id + "/" + story.id);
            storyFolder.mkdirs();

            try {
                File propertyFile = new File(storyFolder, PROPERTIES_FILE_NAME);
                if (!propertyFile.exists()) {
                    String propertyString = getPropertyJsonString(context, issue, story);

                    // Create file
                    propertyFile.createNewFile();
                    FileWriter fstream = new FileWriter(propertyFile);
                    BufferedWriter out = new BufferedWriter(fstream);
                    out.write(propertyString);
                    out.close();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
	}

	/**
	 * Writes "<section name>.js" into the issue folder once, built by getSectionJsonString from
	 * the section's items and the given story table.
	 */
	public static boolean generateSectionFile(Issue issue, Section section, Hashtable<String, Story> stories, String priamryStorageDirectory) {

		if (issue != null && section != null) {

			// The name is normalized in place before being used as the file name, so "News -
			// Markets &amp; Finance" is written as "Markets & Finance.js" and keeps that name on
			// the section object.
			section.name = getSectionNameToDisplay(section.name);

			File storyFolder = new File(priamryStorageDirectory + "/" + issue.id);
			storyFolder.mkdirs();

			try {
				File sectionFile = new File(storyFolder, section.name + ".js");
				if (!sectionFile.exists()) {
					String sectionJSONString = getSectionJsonString(section, stories);

					// Create file 
					sectionFile.createNewFile();
					FileWriter fstream = new FileWriter(sectionFile);
					BufferedWriter out = new BufferedWriter(fstream);
					out.write(sectionJSONString);
					out.close();
				}

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	/**
	 * Writes Highlights.js into the issue folder once, from getHighlightsString; returns false
	 * only for a null issue or an IO error.
	 */
	public static boolean generateHighlightsFile(Context context, Issue issue, String priamryStorageDirectory) {
		if (issue != null) {
			File storyFolder = new File(priamryStorageDirectory + "/" + issue.id);
			storyFolder.mkdirs();
			
			try {
				File highlightsFile = new File(storyFolder, HIGHLIGHTS_FILE_NAME);
				if (!highlightsFile.exists()) {
					String highlightsString = getHighlightsString(context, issue);

					// Create file 
					highlightsFile.createNewFile();
					FileWriter fstream = new FileWriter(highlightsFile);
					BufferedWriter out = new BufferedWriter(fstream);
					out.write(highlightsString);
					out.close();
				}

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	/**
	 * Builds {"highlights": {...}} holding optional cover-video media file names and a
	 * leadArticles array; a null issue yields "{}".
	 */
	private static String getHighlightsString(Context context, Issue issue) {
		JsonObject mainSectionJsonObject = new JsonObject();

		if (issue != null) {
			JsonObject highlightsJsonObject = new JsonObject();

			// Cover video
			if (issue.coverVideo != null) {

				// Video file
				if (issue.getVideoUrl() != null) {
					highlightsJsonObject.addProperty("coverVideo",
							CacheUtils.getMediaFilename(issue.getVideoUrl()));
				}

				// Portrait image
				if (issue.coverVideo.portraitImage != null) {
					highlightsJsonObject.addProperty("portraitCoverVideoImage",
							CacheUtils.getMediaFilename(issue.coverVideo.portraitImage));
				}

				// Landscape image
				if (issue.coverVideo.landscapeImage != null) {
					highlightsJsonObject.addProperty("landscapeCoverVideoImage",
							CacheUtils.getMediaFilename(issue.coverVideo.landscapeImage));
				}
			}

			JsonArray leadArticlesArray = new JsonArray();
			// issue.sections must be non-null. Each section except Opening Remarks that has items
			// contributes its first item's story, read from CacheManager; stories not in the cache
			// are skipped. Each entry carries its section name and the gray variant of its color.
			for (Section section : issue.sections) {
				if (section.name != null && !section.name.equalsIgnoreCase(OPENING_REMARKS_SECTION_NAME)
						&& section.items != null && section.items.size() > 0) {
					Item sectionItem = section.items.get(0);
					if (sectionItem != null) {
						Story sectionStory = CacheManager.getInstance(context).getStory(sectionItem.id);
						if (sectionStory != null) {
							JsonObject sectionStoryObject = getStoryJsonObject(sectionStory, section, true);
							if (sectionStoryObject != null) {
								leadArticlesArray.add(sectionStoryObject);
							}
						}
					}
				}
			}

			highlightsJsonObject.add("leadArticles", leadArticlesArray);

			mainSectionJsonObject.add("highlights", highlightsJsonObject);	
		}
		// Serialized with JsonObject.toString, not the shared gson, so this file is compact.
		return mainSectionJsonObject.toString();
	}
	
	/**
	 * Builds {"story": {...}} for the story's properties.js: ids and type, optional print texts,
	 * section placement and color, authors split by role, images, related items and failure flags.
	 * Optional fields appear only when non-empty; "images" is always present.
	 */
	private static String getPropertyJsonString(Context context, Issue issue, Story story) {

		JsonObject mainSectionJsonObject = new JsonObject();

		if (issue != null && story != null && story.section != null) {
			JsonObject storyJsonObject = new JsonObject();
			storyJsonObject.addProperty("storyId", story.id);
			storyJsonObject.addProperty("type", story.type);
			if (story.parent != null) {
				// Written as 1 only when parent is exactly "true"; "TRUE" or "yes" gives 0.
				storyJsonObject.addProperty("parent", ((story.parent.equals("true")) ? 1 : 0));
			}
			storyJsonObject.addProperty("native", (story.isNativeStory() ? 1 : 0));
			
			if (!TextUtils.isEmpty(story.subType)) {
				storyJsonObject.addProperty("subType", story.subType);
			}

			if (!TextUtils.isEmpty(story.printHeadline)) {
				storyJsonObject.addProperty("printHeadline", story.printHeadline);
			}
			
			if (!TextUtils.isEmpty(story.printDeck)) {
				storyJsonObject.addProperty("printDeck", story.printDeck);
			}
			
			if (!TextUtils.isEmpty(story.printDeck2)) {
				storyJsonObject.addProperty("printDeck2", story.printDeck2);
			}
			
			if (!TextUtils.isEmpty(story.displayStrap)) {
				storyJsonObject.addProperty("displayStrap", story.displayStrap);
			}
			
			if (!TextUtils.isEmpty(story.editorRating)) {
				storyJsonObject.addProperty("editorRating", story.editorRating);
			}
			
			// Looks up the section by the story's section name; when it is not found, no section,
			// order or color fields are written.
			Section section = issue.getSection(story.section);
			if (!TextUtils.isEmpty(story.section) && section != null) {
				storyJsonObject.addProperty("section", getSectionNameToDisplay(story.section));
				if (story.isParentStory() && section.items != null) {
					// Only parent stories get these. sectionOrder is zero-based: a story that is
					// the third item gets sectionCount 5 (for five items) and sectionOrder 2. If
					// the story id is not among the items, sectionOrder is left out.
					storyJsonObject.addProperty("sectionCount", section.items.size());
					for (int i = 0; i < section.items.size(); i++) {
						Item item = section.items.get(i);
						if (item != null && item.id != null && item.id.equalsIgnoreCase(story.id)) {
							storyJsonObject.addProperty("sectionOrder", i);
							break;
						}
					}
				}
				
				// Uses the gray variant for Highlights, Features and Etc., and the lighter shade.
				String colorString = ReaderUtils.getSectionColorString(section.name, section.specialSectionIndex, true);
				if (colorString != null) {
					storyJsonObject.addProperty("color", colorString);
				}
			}

			if (!TextUtils.isEmpty(story.department)) {
				storyJsonObject.addProperty("department", story.department);
			}

			// Entries of story.authors must be non-null here; getStoryJsonObject skips null
			// entries instead.
			if (story.authors != null && story.authors.size() > 0) {
				JsonArray authorJsonArray = new JsonArray();
				JsonArray contributorJsonArray = new JsonArray();

				for (int j = 0; j < story.authors.size(); ++j) {
					Author author = story.authors.get(j);
					JsonObject authorObject = new JsonObject();
					authorObject.addProperty("name", author.name);

					if (!TextUtils.isEmpty(author.long_bio)) {
						authorObject.addProperty("long_bio", author.long_bio);
					}
					if (!TextUtils.isEmpty(author.short_bio)) {
						authorObject.addProperty("short_bio", author.short_bio);
					}

					if (author.role != null) {
						if (author.role.equalsIgnoreCase(AUTHOR_KEY)) {
							authorJsonArray.add(authorObject);
						} else if (author.role.equalsIgnoreCase(CONTRIBUTER_KEY)) {
							contributorJsonArray.add(authorObject);
						}
					}
				}

				if (authorJsonArray.size() > 0) {
					storyJsonObject.add("author", authorJsonArray);
				}

				if (contributorJsonArray.size() > 0) {
					storyJsonObject.add("contributors", contributorJsonArray);
				}
			}

			// Images whose detail list is null cannot be handled by getImageJsonObject, so
			// story.images entries must carry imageDetails.
			JsonArray imageJsonArray = new JsonArray();
			if (story.images != null) {
				ArrayList<Image> images = story.images;
				int numberImages = images.size();
				for (int i = 0; i < numberImages; i++) {
					Image storyImage = images.get(i);
					JsonObject imageObject = getImageJsonObject(storyImage);
					if (imageObject != null) {
						imageJsonArray.add(imageObject);
					}
				}
			}
			storyJsonObject.add("images", imageJsonArray);

			JsonArray relatedItemsJsonArray = new JsonArray();
			if (story.relatedItems != null && story.relatedItems.size() > 0) {
				for (int i = 0; i < story.relatedItems.size(); i++) {
					RelatedItem relatedItem = story.relatedItems.get(i);
					// Each related item must be non-null. A story type adds that story's summary
					// object; a video type only sets hasVideo when the story has video; an audio
					// type writes the media file name derived from the item's URL. Several audio
					// items leave the last one's name.
					if (relatedItem.type != null) {
						JsonObject relatedJsonObject = null;
						if (relatedItem.type.equalsIgnoreCase(RELATED_STORY_KEY)) {
							Story parentStory = CacheManager.getInstance(context).getStory(relatedItem.id);
							if (parentStory != null && !parentStory.downloadDidFail()) {
								// A related story is included only when cached and downloaded, and
								// it uses the current story's section for its color. If the
								// section lookup above failed, section is null here and
								// no color is written.
								relatedJsonObject = getStoryJsonObject(parentStory, section, true);
								
							}

						} else if (relatedItem.type.equalsIgnoreCase(RELATED_VIDEO_KEY) && story.hasVideo()) {
							storyJsonObject.addProperty("hasVideo", true);
						} else if (relatedItem.type.equalsIgnoreCase(RELATED_AUDIO_KEY) && story.hasAudio()) {
							String audioFilename = CacheUtils.getMediaFilename(relatedItem.url);
							storyJsonObject.addProperty("audio", audioFilename);
						}

						if (relatedJsonObject != null) {
							relatedItemsJsonArray.add(relatedJsonObject);
						}
					}
				}
			}
			// relatedItem is written only when at least one related story was added.
			if (relatedItemsJsonArray.size() > 0) {
				storyJsonObject.add("relatedItem", relatedItemsJsonArray);
			}

			// Lets the reader show a failed-download state; the flag is absent rather than false
			// otherwise.
			if (story.downloadDidFail()) {
				storyJsonObject.addProperty("downloadDidFail", true);
			}
			
			mainSectionJsonObject.add("story", storyJsonObject);
		}
		// Pretty-printed by the shared gson, without HTML escaping.
		return gson.toJson(mainSectionJsonObject);
	}

	/**
	 * Builds {"section": {"color", "name", "items"}} with one summary per section item, in item
	 * order; a null section yields "{}".
	 */
	private static String getSectionJsonString(Section section, Hashtable<String, Story> stories) {
		JsonObject mainSectionJsonObject = new JsonObject();
		
		if (section != null) {
			JsonObject sectionObject = new JsonObject();
			// Uses the non-gray variant, so Highlights, Features and Etc. come out black here.
			sectionObject.addProperty("color", getSectionColorString(section.name, section.specialSectionIndex));
			sectionObject.addProperty("name", section.name);
			
			JsonArray storiesJsonArray = new JsonArray();
			if(section.items != null && section.items.size() > 0) {
				for(int i = 0; i < section.items.size(); i++) {
					Item item = section.items.get(i);
					if(item != null && item.id != null) {
						// stories must be non-null whenever the section has items; ids missing
						// from the table are skipped silently.
						Story story = stories.get(item.id);
						if(story != null) {
							// Section name and color are omitted per story, since the section
							// object already carries them.
							JsonObject storyObject = getStoryJsonObject(story, section, false);
							if(storyObject != null) {
								storiesJsonArray.add(storyObject);
							}

						}	
					}
				}
			}
			sectionObject.add("items", storiesJsonArray);
			
			mainSectionJsonObject.add("section", sectionObject);
		}
		return gson.toJson(mainSectionJsonObject);
	}
	
	/**
	 * Returns null when the story or its id is null. A null section leaves out the color.
	 */
	private static JsonObject getStoryJsonObject(Story story, Section section, boolean includeSectionName) {
		// Builds the summary object used in section files, highlights and related items: ids,
		// print texts, department, optional section and color, media flags, authors and images.
		JsonObject storyObjectPartial = null;
		if (story != null && story.id != null) {
			storyObjectPartial = new JsonObject();
			storyObjectPartial.addProperty("id", story.id);
			storyObjectPartial.addProperty("type", story.type);

			if (!TextUtils.isEmpty(story.printHeadline)) {
				storyObjectPartial.addProperty("printHeadline", story.printHeadline);
			}

			if (!TextUtils.isEmpty(story.printDeck)) {
				storyObjectPartial.addProperty("printDeck", story.printDeck);
			}
			
			if (!TextUtils.isEmpty(story.printDeck2)) {
				storyObjectPartial.addProperty("printDeck2", story.printDeck2);
			}
			
			if (!TextUtils.isEmpty(story.displayStrap)) {
				storyObjectPartial.addProperty("displayStrap", story.displayStrap);
			}
			
			if (!TextUtils.isEmpty(story.department)) {
				storyObjectPartial.addProperty("department", story.department);
			}
			
			// The section string is written as stored on the story, without
			// getSectionNameToDisplay, while the color comes from the passed section.
			if(includeSectionName) {
				if (!TextUtils.isEmpty(story.section)) {
					storyObjectPartial.addProperty("section", story.section);
				}
				
				if (section != null) {
					String colorString = ReaderUtils.getSectionColorString(section.name, section.specialSectionIndex, true);
					if (colorString != null) {
						storyObjectPartial.addProperty("color", colorString);
					}
				}
			}
			
			if (story.relatedItems != null && story.relatedItems.size() > 0) {
				for (int i = 0; i < story.relatedItems.size(); i++) {
					RelatedItem relatedItem = story.relatedItems.get(i);
					if (relatedItem != null && relatedItem.type != null) {
						if (relatedItem.type.equalsIgnoreCase(RELATED_VIDEO_KEY) && story.hasVideo()) {
							storyObjectPartial.addProperty("hasVideo", true);
						} else if (relatedItem.type.equalsIgnoreCase(RELATED_AUDIO_KEY) && story.hasAudio()) {
							// Writes the related item's title, whereas properties.js writes a
							// media file name for audio.
							storyObjectPartial.addProperty("audio", relatedItem.title);
						}
					}
				}
			}
			
			if (story.authors != null && story.authors.size() > 0) {
				JsonArray authorJsonArray = new JsonArray();
				JsonArray contributorJsonArray = new JsonArray();

				// Authors
				for (int j = 0; j < story.authors.size(); ++j) {
					Author author = story.authors.get(j);

					if (author != null) {
						JsonObject authorObject = new JsonObject();
						authorObject.addProperty("name", author.name);

						if (!TextUtils.isEmpty(author.long_bio)) {
							authorObject.addProperty("long_bio", author.long_bio);
						}
						if (!TextUtils.isEmpty(author.short_bio)) {
							authorObject.addProperty("short_bio", author.short_bio);
						}

						// Authors with any other role are dropped; both arrays are written only
						// when non-empty.
						if (author.role != null) {
							if (author.role.equalsIgnoreCase(AUTHOR_KEY)) {
								authorJsonArray.add(authorObject);
							} else if (author.role.equalsIgnoreCase(CONTRIBUTER_KEY)) {
								contributorJsonArray.add(authorObject);
							}
						}
					}
				}

				if (authorJsonArray.size() > 0) {
					storyObjectPartial.add("author", authorJsonArray);
				}

				if (contributorJsonArray.size() > 0) {
					storyObjectPartial.add("contributors", contributorJsonArray);
				}
			}

			// Story Images
			JsonArray imageJsonArray = new JsonArray();
			if (story.images != null && story.images.size() > 0) {
				int numberImages = story.images.size();
				for (int i = 0; i < numberImages; i++) {
					Image storyImage = story.images.get(i);
					if (storyImage != null) {
						JsonObject imageObject = getImageJsonObject(storyImage);
						if (imageObject != null) {
							imageJsonArray.add(imageObject);
						}
					}
				}
			}
			// Always present, as an empty array when the story has no images.
			storyObjectPartial.add("images", imageJsonArray);
		}
		return storyObjectPartial;
	}
	
	/**
	 * Returns null for a null image; otherwise each size becomes a key. Example: {"type": ...,
	 * "isGraphic": 0, "_550x365": {"file": ..., "caption": ..., "credit": ...}}.
	 */
	private static JsonObject getImageJsonObject(Image image) {
		JsonObject imageObject = null;
		if (image != null) {
			imageObject = new JsonObject();
			imageObject.addProperty("type", image.type);

			if (image.isPopupGraphic()) {
				imageObject.addProperty("isGraphic", 1);
			} else {
				imageObject.addProperty("isGraphic", 0);
			}

			// image.imageDetails must be non-null. Details without a sizeKey are skipped, and a
			// repeated sizeKey replaces the earlier entry because JsonObject.add overwrites.
			for (ImageDetail imageDetail : image.imageDetails) {
				if (imageDetail.sizeKey != null) {
					JsonObject imageFileObject = new JsonObject();
					String imageFileName = CacheUtils.getMediaFilename(imageDetail.url);
					imageFileObject.addProperty("file", imageFileName);

					if (imageDetail.caption != null) {
						imageFileObject.addProperty("caption", imageDetail.caption);
					}

					if (imageDetail.credit != null) {
						imageFileObject.addProperty("credit", imageDetail.credit);
					}

					// Keyed by size
					imageObject.add(imageDetail.sizeKey, imageFileObject);
				}
			}
		}
		return imageObject;
	}

	/**
	 * Scans images in list order and each image's details in order, returning the first whose
	 * sizeKey equals sizeKey ignoring case; null when the story, the key or a match is missing.
	 */
	protected static ImageDetail getFirstImageOfSize(Story story, String sizeKey) {
		if (story != null && sizeKey != null) {
			ArrayList<Image> images = story.images;
			if (images != null && images.size() > 0) {
				for (Image image : images) {
					if (image.imageDetails != null) {
						for (ImageDetail imageDetail : image.imageDetails) {
							if (sizeKey.equalsIgnoreCase(imageDetail.sizeKey)) {
								return imageDetail;
							}
						}
					}
				}
			}
		}
		return null;
	}
	

	/**
	 * Copies the packaged reader assets into fileDirectory/Reader, one subfolder per asset folder,
	 * using the application context. Any exception is printed and ends the copy.
	 */
	protected static void copyReaderFilesToCache(File fileDirectory) {
		
		Context context = BusinessweekApplication.getInstance().getApplicationContext();
		AssetManager assetManager = context.getAssets();
		try {
			// Create cache directory if it does not exist
			if(!fileDirectory.exists()) {
				fileDirectory.mkdirs();
			}
			
			// Create top level folder
			File cacheTopLevelFolder = new File (fileDirectory, "Reader");
			// The existence of the Reader folder is the only check, so once it exists nothing is
			// copied again, even if an earlier copy stopped part way. Layout files are refreshed
			// separately by copyUpdatedLayoutTemplates.
			if(!cacheTopLevelFolder.exists()) {
				
				// Config 
				String[] listOfConfigFiles = assetManager.list(READER_CONFIG_BASE_PATH);
				File cacheConfigFolder = new File(cacheTopLevelFolder, "config");
				cacheConfigFolder.mkdirs();
				copyFilesFromAsset(listOfConfigFiles, assetManager, READER_CONFIG_BASE_PATH, cacheConfigFolder);
								
				// Fonts
				String[] listOfReaderFonts = assetManager.list(READER_FONT_BASE_PATH);
				File cacheFontsFolder = new File(cacheTopLevelFolder, "fonts");
				cacheFontsFolder.mkdirs();
				copyFilesFromAsset(listOfReaderFonts, assetManager, READER_FONT_BASE_PATH, cacheFontsFolder);
				
				// Images
				String[] listOfReaderImages = assetManager.list(READER_IMAGES_BASE_PATH);
				File cacheImagesFolder = new File(cacheTopLevelFolder, "images");
				cacheImagesFolder.mkdirs();
				copyFilesFromAsset(listOfReaderImages, assetManager, READER_IMAGES_BASE_PATH, cacheImagesFolder);
				
				// Layouts
				String[] listOfReaderLayouts = assetManager.list(READER_LAYOUTS_BASE_PATH);
				File cacheLayoutsFolder = new File(cacheTopLevelFolder, "layouts");
				cacheLayoutsFolder.mkdirs();
				copyFilesFromAsset(listOfReaderLayouts, assetManager, READER_LAYOUTS_BASE_PATH, cacheLayoutsFolder);
				
				// Scripts
				String[] listOfReaderScripts = assetManager.list(READER_SCRIPTS_BASE_PATH);
				File cacheScriptsFolder = new File(cacheTopLevelFolder, "scripts");
				cacheScriptsFolder.mkdirs();
				copyFilesFromAsset(listOfReaderScripts, assetManager, READER_SCRIPTS_BASE_PATH, cacheScriptsFolder);
				
				// Stylesheets
				String[] listOfReaderStylesheets = assetManager.list(READER_STYLESHEETS_BASE_PATH);
				File cacheStylesheetsFolder = new File(cacheTopLevelFolder, "stylesheets");
				cacheStylesheetsFolder.mkdirs();
				copyFilesFromAsset(listOfReaderStylesheets, assetManager, READER_STYLESHEETS_BASE_PATH, cacheStylesheetsFolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// copyUpdatedLayoutTemplates - copies the layout html files from the application package
	// into the files and clippings layout folders with the given viewport widths
	public static void copyUpdatedLayoutTemplates(File fileDirectory, int portraitViewportwidth, int landscapeViewportwidth) {

		Context context = BusinessweekApplication.getInstance().getApplicationContext();
		AssetManager assetManager = context.getAssets();
		
		// The clippings tree keeps its own copy of the layouts; templates are rewritten only on
		// tablets and only when both folders already exist.
		File filesLayoutFolder = new File(fileDirectory, "Reader/layouts");
		File clippingsLayoutFolder = new File(fileDirectory, "Clippings/Reader/layouts");
		
		
		// If cache directory does not exist don't do anything
		if (BusinessweekApplication.isTablet() 
				&& filesLayoutFolder.exists() 
				&& clippingsLayoutFolder.exists()) {
			
			// Both folders receive the same rewritten file. Extra-large tablets get the large
			// templates; portrait files use the portrait width and landscape files the landscape
			// width.
			ArrayList<File> desinationFolders = new ArrayList<File>(Arrays.asList(filesLayoutFolder, clippingsLayoutFolder));
			if (BusinessweekApplication.isXLargeTablet()) {
				copyFileFromAssetFileWithNewViewportWidth("story-large-portrait.html", assetManager, READER_LAYOUTS_BASE_PATH, desinationFolders, portraitViewportwidth);
				copyFileFromAssetFileWithNewViewportWidth("story-large-landscape.html", assetManager, READER_LAYOUTS_BASE_PATH, desinationFolders, landscapeViewportwidth);
				copyFileFromAssetFileWithNewViewportWidth("toc-large-portrait.html", assetManager, READER_LAYOUTS_BASE_PATH, desinationFolders, portraitViewportwidth);
				copyFileFromAssetFileWithNewViewportWidth("toc-large-landscape.html", assetManager, READER_LAYOUTS_BASE_PATH, desinationFolders, landscapeViewportwidth);
			} else {
				copyFileFromAssetFileWithNewViewportWidth("story-small-portrait.html", assetManager, READER_LAYOUTS_BASE_PATH, desinationFolders, portraitViewportwidth);
				copyFileFromAssetFileWithNewViewportWidth("story-small-landscape.html", assetManager, READER_LAYOUTS_BASE_PATH, desinationFolders, landscapeViewportwidth);
				copyFileFromAssetFileWithNewViewportWidth("toc-small-portrait.html", assetManager, READER_LAYOUTS_BASE_PATH, desinationFolders, portraitViewportwidth);
				copyFileFromAssetFileWithNewViewportWidth("toc-small-landscape.html", assetManager, READER_LAYOUTS_BASE_PATH, desinationFolders, landscapeViewportwidth);
			}
		}
	}
	
	// copyIssueIdFiles - copy the files within every folder (non-nested) 
	protected static void copyIssueIdFiles(String issueIdPath, String destinationFolder, AssetManager assetManager, File cacheTopLevelFolder) throws IOException {
		// issueIdPath is joined to destinationFolder with no separator, so it must end with "/":
		// "issues/abc/" plus "images" opens "issues/abc/images" and fills
		// cacheTopLevelFolder/images.
		String issueIdPathToCopy = issueIdPath + destinationFolder;
		String[] listOfFreeIssueFiles = assetManager.list(issueIdPathToCopy);
		File cacheFolderToCopy = new File(cacheTopLevelFolder, destinationFolder);
		cacheFolderToCopy.mkdirs();
		copyFilesFromAsset(listOfFreeIssueFiles, assetManager, issueIdPathToCopy, cacheFolderToCopy);
	}
		
	/**
	 * Opens each listed name under the asset folder destinationFolderPath and copies it into
	 * cacheFolder. A failure on one name, such as a subfolder that cannot be opened as a file, is
	 * printed and the loop moves on.
	 */
	private static void copyFilesFromAsset(String[] listOfFiles, AssetManager assetManager, String destinationFolderPath, File cacheFolder) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		for(int i = 0; i < listOfFiles.length; i++) {
			try  {
				inputStream = assetManager.open(destinationFolderPath + "/" + listOfFiles[i]);
				File fileToCopy = new File(cacheFolder, listOfFiles[i]);
				// Existing files are overwritten, since FileOutputStream truncates;
				// copyFileFromAsset instead leaves existing files untouched.
				if(!fileToCopy.exists()) {
					fileToCopy.createNewFile();
				}
				if(inputStream != null) {
					outputStream = new FileOutputStream(fileToCopy);
					byte[] buffer = new byte[1024];
				    int length;
				    while ((length = inputStream.read(buffer)) > 0){
				    	outputStream.write(buffer, 0, length);
				    }
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(inputStream != null) {
						inputStream.close();
					}
					
					if(outputStream != null) {
						outputStream.close();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Copies a single asset into cacheFolder only when no file of that name exists there; IO
	 * errors are printed.
	 */
	protected static void copyFileFromAsset(String filenameToCopy, AssetManager assetManager, String destinationFolderPath, File cacheFolder) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try  {
			inputStream = assetManager.open(destinationFolderPath + "/" + filenameToCopy);
			File fileToCopy = new File(cacheFolder, filenameToCopy);
			// Existing files are left as they are
			if(!fileToCopy.exists()) {
				fileToCopy.createNewFile();
				if(inputStream != null) {
					outputStream = new FileOutputStream(fileToCopy);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = inputStream.read(buffer)) > 0){
						outputStream.write(buffer, 0, length);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}

				if(outputStream != null) {
					outputStream.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Reads a layout asset as text, swaps its viewport setting for a fixed pixel width and writes
	 * the result into every folder in layoutFolders, replacing existing files. Despite the
	 * parameter name, the width applies to landscape files too.
	 */
	private static void copyFileFromAssetFileWithNewViewportWidth(String filenameToCopy, AssetManager assetManager, String destinationFolderPath, ArrayList<File> layoutFolders, int portraitViewportWidth) {
		InputStream inputStream = null;
		InputStream updatedInputStream = null;
		OutputStream outputStream = null;
		try  {
			inputStream = assetManager.open(destinationFolderPath + "/" + filenameToCopy);
			if(inputStream != null && layoutFolders != null && layoutFolders.size() > 0) {		
				String fileContent = readInputStream(inputStream);
				
				if(!TextUtils.isEmpty(fileContent)) {
					// The device-height form is tried first; only one form is replaced. Example:
					// with width 1024, content="width=device-width" becomes content="width=1024".
					// A template with neither form is copied unchanged.
					if(fileContent.contains("\"viewport\" content=\"width=device-height\"")) {
						fileContent = fileContent.replaceAll( "\"viewport\" content=\"width=device-height\"" , "\"viewport\" content=\"width=" + portraitViewportWidth + "\"");
					} else if(fileContent.contains("\"viewport\" content=\"width=device-width\"")) {
						fileContent = fileContent.replaceAll( "\"viewport\" content=\"width=device-width\"" , "\"viewport\" content=\"width=" + portraitViewportWidth + "\"");
					}
					
					for(File folder: layoutFolders) {

						File fileToCopy = new File(folder, filenameToCopy);
						// The text from readInputStream has lost its line breaks, and getBytes
						// uses the platform default charset.
						updatedInputStream = new ByteArrayInputStream(fileContent.getBytes());
						outputStream = new FileOutputStream(fileToCopy);
						byte[] buffer = new byte[1024];
						int length;
						while ((length = updatedInputStream.read(buffer)) > 0){
							outputStream.write(buffer, 0, length);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
				if(updatedInputStream != null) {
					updatedInputStream.close();
				}
				if(outputStream != null) {
					outputStream.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Reads the whole stream line by line and joins the lines with no separator, so "a\nb" returns
	 * "ab". Closes the stream before returning.
	 */
	public static String readInputStream(InputStream in) throws IOException {
	    StringBuilder sb = new StringBuilder();
	    BufferedReader r = new BufferedReader(new InputStreamReader(in),1000);
	    for (String line = r.readLine(); line != null; line =r.readLine()){
	        sb.append(line);
	    }
	    in.close();
	    return sb.toString();
	}
	
	/**
	 * Picks the arrow-circle drawable for a section. Names are matched exactly, without the
	 * normalization that getSectionColorString applies, so "News - Technology" falls to the
	 * special-section branch. An empty name returns 0.
	 */
	public static int getArrowCircleColorDrawable(String sectionName, String sectionColorString) {

		Application app = BusinessweekApplication.getInstance();

		// Set Arrow circle color
		String arrowCircleString = "arrow_circle_" + sectionColorString;
		// getIdentifier returns 0 when no drawable has that name; for example sectionColorString
		// "abc" looks up "arrow_circle_abc".
		int arrowCircleResId = app.getResources().getIdentifier(arrowCircleString, "drawable", app.getPackageName());

		int circleResId = 0;
		if (!TextUtils.isEmpty(sectionName)) {
			if (sectionName.equals(HIGHLIGHTS_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_default;
			} else if (sectionName.equals(OPENING_REMARKS_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_opening_remarks;
			} else if (sectionName.equals(FEATURES_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_default;
			} else if (sectionName.equals(GLOBAL_ECONOMICS_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_global_economics;
			} else if (sectionName.equals(COMPANIES_INDUSTRIES_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_companies_industries;
			} else if (sectionName.equals(POLITICS_POLICY_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_politics_policy;
			} else if (sectionName.equals(TECHNOLOGY_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_technology;
			} else if (sectionName.equals(MARKETS_FINANCE_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_markets_finance;
			} else if (sectionName.equals(ETC_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_default;
			} else { // Assume it is a Special Section Item
				// Unknown names use the drawable built from the color string when one exists, and
				// the grey circle otherwise.
				if (arrowCircleResId != 0) {
					circleResId = arrowCircleResId;
				} else {
					// Default if sectionName cannot be found
					circleResId = R.drawable.arrow_circle_grey; // No specific
																// section name
																// provided
				}
			}
		}
		return circleResId;
	}
	
	/**
	 * Same selection as getArrowCircleColorDrawable but with the "_sidebar" drawables, including
	 * the looked-up name, for example "arrow_circle_abc_sidebar".
	 */
	public static int getArrowCircleColorSidebarDrawable(String sectionName, String sectionColorString) {

		Application app = BusinessweekApplication.getInstance();

		// Set Arrow circle color
		String arrowCircleString = "arrow_circle_" + sectionColorString + "_sidebar";
		int arrowCircleResId = app.getResources().getIdentifier(arrowCircleString, "drawable", app.getPackageName());

		int circleResId = 0;
		if (!TextUtils.isEmpty(sectionName)) {
			if (sectionName.equals(HIGHLIGHTS_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_default_sidebar;
			} else if (sectionName.equals(OPENING_REMARKS_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_opening_remarks_sidebar;
			} else if (sectionName.equals(FEATURES_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_default_sidebar;
			} else if (sectionName.equals(GLOBAL_ECONOMICS_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_global_economics_sidebar;
			} else if (sectionName.equals(COMPANIES_INDUSTRIES_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_companies_industries_sidebar;
			} else if (sectionName.equals(POLITICS_POLICY_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_politics_policy_sidebar;
			} else if (sectionName.equals(TECHNOLOGY_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_technology_sidebar;
			} else if (sectionName.equals(MARKETS_FINANCE_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_markets_finance_sidebar;
			} else if (sectionName.equals(ETC_SECTION_NAME)) {
				circleResId = R.drawable.arrow_circle_default_sidebar;
			} else { // Assume it is a Special Section Item
				if (arrowCircleResId != 0) {
					circleResId = arrowCircleResId;
				} else {
					// Default if sectionName cannot be found
					circleResId = R.drawable.arrow_circle_grey_sidebar; // No specific
																// section name
																// provided
				}
			}
		}
		return circleResId;
	}
	
	/**
	 * Draws a background-colored rectangle with a centered watermark and saves it as PNG or JPEG,
	 * chosen by the file extension; returns false for other extensions or a write failure. width
	 * and height must be positive for createBitmap.
	 */
	public static boolean generatePlaceholderImage(int width, int height, String filePath,
			String filename) {
		String lowercaseFilename = filename.toLowerCase(Locale.US);

		Bitmap.CompressFormat format;
		if (lowercaseFilename.endsWith(PNG_EXTENSION)) {
			format = Bitmap.CompressFormat.PNG;
		} else if (lowercaseFilename.endsWith(JPEG_EXTENSION)
				|| lowercaseFilename.endsWith(JPG_EXTENSION)) {
			format = Bitmap.CompressFormat.JPEG;
		} else {
			DebugUtils.Log.e(TAG, "Unsupported format: " + filename);
			return false;
		}

		boolean success = true;

		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint();

		// Background color
		p.setColor(BusinessweekApplication.getInstance().getResources()
				.getColor(R.color.placeholder_background));
		c.drawRect(new Rect(0, 0, width, height), p);

		// Static "placeholder" watermark on top
		Bitmap watermark = BitmapFactory.decodeResource(BusinessweekApplication.getInstance()
				.getApplicationContext().getResources(), R.drawable.image_placeholder_static);
		int watermarkWidth = watermark.getWidth();
		int watermarkHeight = watermark.getHeight();
		// The watermark may cover at most a quarter of each dimension.
		int maxWatermarkWidth = width / 4;
		int maxWatermarkHeight = height / 4;

		float hr = (float) maxWatermarkWidth / (float) watermarkWidth;
		float vr = (float) maxWatermarkHeight / (float) watermarkHeight;
		// The smaller ratio keeps the aspect. Example: an 800x600 image allows 200x150; a 100x100
		// watermark gives hr 2.0 and vr 1.5, so r is 1.5 and the watermark is drawn unscaled at
		// (350, 250).
		float r = hr < vr ? hr : vr;
		if (r >= 1.0f) {
			// watermark already smaller than the maximum size, just place at
			// center
			c.drawBitmap(watermark, watermarkWidth <= width ? (width - watermarkWidth) / 2 : 0,
					watermarkHeight <= height ? (height - watermarkHeight) / 2 : 0, p);
		} else {
			// need to scale down the watermark
			float targetWidth = watermarkWidth * r;
			float targetHeight = watermarkHeight * r;

			// Example: a 400x400 watermark on 800x600 gives r = 0.375, a 150x150 target and a
			// destination rectangle at (325, 225).
			float fLeft = (width - targetWidth) / 2.0f;
			float fTop = (height - targetHeight) / 2.0f;

			Rect dst = new Rect((int) fLeft, (int) fTop, (int) (fLeft + targetWidth),
					(int) (fTop + targetHeight));
			c.drawBitmap(watermark, null, dst, p);
		}

		FileOutputStream out = null;
		try {
			File placeholderFolder = new File(filePath);
			placeholderFolder.mkdirs();
			File placeholderFile = new File(placeholderFolder, filename);

			out = new FileOutputStream(placeholderFile);
			bm.compress(format, IMAGE_QUALITY, out);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Both bitmaps are recycled whether or not the write succeeded; neither may be used
			// afterward.
			watermark.recycle();
			bm.recycle();
		}

		return success;
	}

	/**
	 * Converts HTML text to a Spanned, turning em into i and removing the first link while keeping
	 * its text. Returns null for null or empty text.
	 */
	public static Spanned formatHTMLTags(String text) {
		Spanned spannedMessage = null;
		if (!TextUtils.isEmpty(text)) {
			
			String formattedText = text.replaceAll("<em>", "<i>").replaceAll("</em>", "</i>");
			
			// On API levels 14 and 15 strong tags are removed rather than rendered.
			if(Build.VERSION.SDK_INT == 15 || Build.VERSION.SDK_INT == 14) {
				formattedText = formattedText.replaceAll("<strong>", "").replaceAll("</strong>", "");
			}
			// Example: "Read <a href=\"x\">more</a> now" becomes "Read more now". Only the first
			// anchor is handled; later anchors are left for Html.fromHtml.
			int offset = formattedText.indexOf("<a href");
			if (offset != -1) {
				String returnString = formattedText.substring(0, offset);
				offset = formattedText.indexOf(">", offset);
				if (offset != -1) {
					returnString += formattedText.substring(offset + 1, formattedText.indexOf("<", offset));
					offset = formattedText.indexOf("</a>", offset);
					if (offset != -1) {
						returnString += formattedText.substring(offset + 4, formattedText.length());
						spannedMessage = Html.fromHtml(returnString);
					}
				}
			}
			// Reached when there is no anchor or when its ">" or "</a>" is missing; the formatted
			// text is then converted as is.
			if (spannedMessage == null) {
				spannedMessage = Html.fromHtml(formattedText);
			}
		}
		return spannedMessage;
	}

	/**
	 * Finds the page index of a story in pageContents. Only pages whose section name equals
	 * sectionName exactly are considered; a story id matches ignoring case, and without an id the
	 * first page at positionInSection matches.
	 */
	public static int getIndexOfStory(ArrayList<PageContent> pageContents, String storyId, String sectionName, int positionInSection) {
		for (int i = 0; i < pageContents.size(); i++) {
			PageContent storyContent = pageContents.get(i);

			if (storyContent.sectionName != null && storyContent.sectionName.equals(sectionName)) {
				// Match by story id when given, otherwise by position in section on the first page
				if ((storyId != null) ? ((storyContent.story != null) && (storyContent.story.id.equalsIgnoreCase(storyId)))
						: (storyContent.positionInSection == positionInSection && storyContent.pageIndex == 0)) {
					return i;
				}
			}
		}

		// No match returns 0, which cannot be told apart from a match on the first page.
		return 0;
	}
	
	/**
	 * Copies filesDir/issueId/storyId into filesDir/Clippings/issueId/storyId, overwriting files
	 * of the same name; null ids do nothing.
	 */
	public static void copyStoryToClippingsFolder(String issueId, String storyId) {
		
	    if(issueId != null && storyId != null) {
	    	File filesDirectory = CacheUtils.getFilesDir();
	    	
	    	File storyFolder = new File(filesDirectory, issueId + "/" + storyId);
	    	File clippingsStoryFolder = new File(filesDirectory, CLIPPINGS_FOLDER + "/" + issueId + "/" + storyId);
	    	copyFolder(storyFolder, clippingsStoryFolder);
	    }
	}
	
	/**
	 * Deletes only the clippings copy; the story folder under the issue stays.
	 */
	public static void deleteStoryFromClippingsFolder(String issueId, String storyId) {
		if(issueId != null && storyId != null) {
			File filesDirectory = CacheUtils.getFilesDir();
			File clippingsStoryFolder = new File(filesDirectory, CLIPPINGS_FOLDER + "/" + issueId + "/" + storyId);
			CacheUtils.deleteFolder(clippingsStoryFolder);
		}
	}
	
	/**
	 * Recursively copies a file or folder tree, creating target folders as needed and overwriting
	 * target files. Each recursive call has its own streams; errors are printed and the copy of
	 * that entry stops.
	 */
	public static void copyDirectory(File sourceLocation , File targetLocation)
	{	
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try 
		{
			if (sourceLocation.isDirectory()) 
			{
				if (!targetLocation.exists()) 
				{
					targetLocation.mkdirs();
				}

				String[] children = sourceLocation.list();
				for (int i=0; i<children.length; i++) 
				{
					copyDirectory(new File(sourceLocation, children[i]),
							new File(targetLocation, children[i]));
				}
			} 
			else 
			{
				if (!targetLocation.exists()) 
				{
					targetLocation.createNewFile();
				}
				inputStream = new FileInputStream(sourceLocation);
				outputStream = new FileOutputStream(targetLocation);

				byte[] buf = new byte[1024];
				int len;
				while ((len = inputStream.read(buf)) > 0) 
				{
					outputStream.write(buf, 0, len);
				}
					
			}
		} 
		catch (IOException ioe) 
		{
			ioe.printStackTrace();	
		} 
		finally 
		{
			try 
			{
				if (inputStream != null) 
				{
					inputStream.close();
				}
				if (outputStream != null) 
				{
					outputStream.close();
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
				
		}
	}
	
	/**
	 * Same recursive copy as copyDirectory; copyStoryToClippingsFolder uses this one.
	 */
	public static void copyFolder(File src, File dest)
	{	
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			if (src.isDirectory()) 
			{
				if (!dest.exists()) 
				{
					dest.mkdirs();
				}

				String[] files = src.list();
				for (String file : files) 
				{
					File srcFile = new File(src, file);
					File destFile = new File(dest, file);
					
					copyFolder(srcFile, destFile);
				}
			} 
			else
			{
				if (!dest.exists()) 
				{
					dest.createNewFile();
				}
				inputStream = new FileInputStream(src);
				outputStream = new FileOutputStream(dest);

				byte[] buffer = new byte[1024];

				int length;
				while ((length = inputStream.read(buffer)) > 0) 
				{
					outputStream.write(buffer, 0, length);
				}

				inputStream.close();
				outputStream.close();
			}

		} 
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		} 
		finally 
		{
			try 
			{
				if(inputStream != null)
				{
					inputStream.close();
				}
				if(outputStream != null)
				{
					outputStream.close();
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * True for any name not in the fixed list, compared ignoring case, so Highlights, Cover and
	 * unknown names all count as special. sectionName must be non-null.
	 */
	public static boolean isSpecialSection(String sectionName) 
	{
		return !(sectionName.equalsIgnoreCase(OPENING_REMARKS_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(FEATURES_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(GLOBAL_ECONOMICS_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(COMPANIES_INDUSTRIES_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(POLITICS_POLICY_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(TECHNOLOGY_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(MARKETS_FINANCE_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(ETC_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(FEEDBACK_SECTION_NAME)
		|| sectionName.equalsIgnoreCase(CORRECTIONS_CLARIFICATIONS_SECTION_NAME));
	}
	
	/**
	 * Must equal the number of cases in the special-section switch of getSectionColorString (0 to
	 * 3), because the index is reduced modulo this value.
	 */
	public static int specialSectionsColorsCount(){
		return 4; //Update count if adding more colors
	}
	
	/**
	 * Defaults: no gray variant, lighter shade.
	 */
	public static String getSectionColorString(String sectionName, int specialSectionIndex) {
		return getSectionColorString(sectionName, specialSectionIndex, false);
	}
	
	/**
	 * Defaults to the lighter shade.
	 */
	public static String getSectionColorString(String sectionName, int specialSectionIndex, boolean grayHighlightsAndFeatures) {
		return getSectionColorString(sectionName, specialSectionIndex, grayHighlightsAndFeatures, true);
	}
	
	/**
	 * Returns a six-digit hex color without "#", never null. Known sections, after normalization,
	 * get fixed colors; with grayHighlightsAndFeatures, Highlights, Features and Etc. get gray
	 * instead of black. Anything else falls to the special-section colors.
	 */
	public static String getSectionColorString(String sectionName, int specialSectionIndex,
			boolean grayHighlightsAndFeatures, boolean lighter) {

		String sectionColorHex = null;

		if (!TextUtils.isEmpty(sectionName)) {
			// The name is normalized first, so "News - " prefixed names and "&amp;" forms match
			// the plain section constants. The matching here is case-sensitive.
			String sectionToDisplay = ReaderUtils.getSectionNameToDisplay(sectionName);
			if (sectionToDisplay.equals(OPENING_REMARKS_SECTION_NAME)) { 
				if (lighter) {
					sectionColorHex = "F9A61F";
				} else {
					sectionColorHex = "C28316";
				}
			} else if (sectionToDisplay.equals(HIGHLIGHTS_SECTION_NAME)) {
				if (grayHighlightsAndFeatures) {
					if (lighter) {
						sectionColorHex = "8C8C8C";
					} else {
						sectionColorHex = "535454";
					}
				} else {
					sectionColorHex = "000000";
				}
			} else if (sectionToDisplay.equals(FEATURES_SECTION_NAME)) {
				if (grayHighlightsAndFeatures) {
					if (lighter) {
						sectionColorHex = "8C8C8C";
					} else {
						sectionColorHex = "535454";
					}
				} else {
					sectionColorHex = "000000";
				}
			} else if (sectionToDisplay.equals(GLOBAL_ECONOMICS_SECTION_NAME)) {
				if (lighter) {
					sectionColorHex = "44ABE0";
				} else {
					sectionColorHex = "3789B3";
				}
			} else if (sectionToDisplay.equals(COMPANIES_INDUSTRIES_SECTION_NAME)) {
				if (lighter) {
					sectionColorHex = "765DA8";
				} else {
					sectionColorHex = "5E4886";
				}
			} else if (sectionToDisplay.equals(POLITICS_POLICY_SECTION_NAME)) {
				if (lighter) {
					sectionColorHex = "47BFAF";
				} else {
					sectionColorHex = "36988C";
				}
			} else if (sectionToDisplay.equals(TECHNOLOGY_SECTION_NAME)) {
				if (lighter) {
					sectionColorHex = "EF4839";
				} else {
					sectionColorHex = "BC372A";
				}
			} else if (sectionToDisplay.equals(MARKETS_FINANCE_SECTION_NAME)) {
				if (lighter) {
					sectionColorHex = "64BE68";
				} else {
					sectionColorHex = "4D9752";
				}
			} else if (sectionToDisplay.equals(ETC_SECTION_NAME)) {
				if (grayHighlightsAndFeatures) {
					if (lighter) {
						sectionColorHex = "8C8C8C";
					} else {
						sectionColorHex = "535454";
					}
				} else {
					sectionColorHex = "000000";
				}
			}
		}

		if (sectionColorHex == null) { 
			// Example: specialSectionIndex 5 gives 5 % 4 = 1 and the second color. A negative
			// index gives a negative remainder, matches no case and ends at the black default.
			int specialSectionColorIndex = specialSectionIndex % specialSectionsColorsCount();
			switch (specialSectionColorIndex) {
			case 0: {
				if (lighter) {
					sectionColorHex = "21409A";
				} else {
					sectionColorHex = "1A337B";
				}
				break;
			}
			case 1: {
				if (lighter) {
					sectionColorHex = "8B81AF";
				} else {
					sectionColorHex = "6F678C";
				}
				break;
			}
			case 2: {
				if (lighter) {
					sectionColorHex = "00A651";
				} else {
					sectionColorHex = "008440";
				}
				break;
			}
			case 3: {
				if (lighter) {
					sectionColorHex = "7BAFDF";
				} else {
					sectionColorHex = "628CB2";
				}
				break;
			}
			}
		}

		//A fail safe so we never end up with "#null"
		if (sectionColorHex == null) { // Set to black if no color was found
			sectionColorHex = "000000";
		}
		return sectionColorHex;
	}
	
	public static int getSectionColor(String sectionName, int specialSectionIndex) {
		return getSectionColor(sectionName, specialSectionIndex, false, true);
	}
	
	public static int getSectionColor(String sectionName, int specialSectionIndex, boolean grayHighlightsAndFeatures) {
		return getSectionColor(sectionName, specialSectionIndex, grayHighlightsAndFeatures, true);
	}
	
	public static int getSectionColor(String sectionName, int specialSectionIndex,
			boolean grayHighlightsAndFeatures, boolean lighter) {

		// Safe to parse because getSectionColorString always returns six hex digits.
		return Color.parseColor("#" + getSectionColorString(sectionName, specialSectionIndex,
				grayHighlightsAndFeatures, lighter));
	}

	/**
	 * Reads the cached landscape HTML for one page of a clipped story; a missing or unreadable
	 * file yields an empty string.
	 */
	private static String getCachedHTMLContent(String issueId, String storyId, int fontSize, int page) {
		File issueFile = CacheUtils.getIssueDirectory(ReaderUtils.CLIPPINGS_FOLDER);
		// page is one-based: page 1 at font size 16 reads "cached_landscape_16.html.0".
		File htmlFile = new File(issueFile, issueId + "/" + storyId + "/" + "cached_landscape_" + fontSize + ".html." + (page - 1));

		StringBuilder buf = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(htmlFile));
			int ch;
			while ((ch = reader.read()) >= 0) {
				buf.append((char) ch);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buf.toString();
	}

	/**
	 * True when the first "canvas story" section tag of the cached page carries
	 * hide-for-clippings; an empty or missing page gives false.
	 */
	public static boolean shouldSkipPage(String issueId, String storyId, int fontSize, int page) {
		String cachedHtmlContent = getCachedHTMLContent(issueId, storyId, fontSize, page);

		if (cachedHtmlContent != null) {
			String contextToCheck = "<section class=\"canvas story";
			// Example: <section class="canvas story hide-for-clippings"> yields the text up to the
			// closing quote, which contains the marker, so the page is skipped.
			int indexStart = cachedHtmlContent.indexOf(contextToCheck);
			if (indexStart != -1) {
				int indexEnd = cachedHtmlContent.indexOf("\">", indexStart);
				if (indexEnd != -1) {
					String sectionClassedTagString = cachedHtmlContent.substring(indexStart, indexEnd);
					if (sectionClassedTagString.contains("hide-for-clippings")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean shouldHandleGallery (Story story, int index) {
		boolean handleGallery = false;
		if(story != null && story.images != null){
			// index must be a valid position in story.images, or get throws.
			final Image storyImage = story.images.get(index);
			
			// Tablets and anything other than a first non-graphic image go to the gallery
			if(BusinessweekApplication.isTablet() 
					|| !(index == 0 && (storyImage == null || !storyImage.isPopupGraphic()))) {
				handleGallery = true;
			} else {
 				// Only handle preferred images within the Gallery
				boolean isLandscape = BusinessweekApplication.isLandscape();
				// Two size keys are computed: one passing the isLandscape flag as the orientation
				// argument and one passing true.
				String preferredImageSize = 
					getDefaultImageSizeForOrientation(story, isLandscape);
	 		
				// Also look for the portrait version as that could be single side image 
				// on the landscape orientation
	 			String imageSizeToUseForPortrait =
	 					getDefaultImageSizeForOrientation(story, true);
				
				// Returns true as soon as any image of the story has a detail matching either key,
				// ignoring case; a story without a section yields a null key and false.
				if(preferredImageSize != null) {
					for(int i = 0; i < story.images.size(); i++) {
						Image image = story.images.get(i);
						if (image.imageDetails != null) {
							for(ImageDetail detail: image.imageDetails) {
								if ((preferredImageSize != null && preferredImageSize.equalsIgnoreCase(detail.sizeKey))
										|| (imageSizeToUseForPortrait != null && imageSizeToUseForPortrait.equalsIgnoreCase(detail.sizeKey))) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return handleGallery;
	}
}
