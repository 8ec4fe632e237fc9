/*
 * Converts between file extensions, mime types and short descriptions using two fixed tables,
 * which are loaded once into synchronized hash maps when the class initialises. Extension-to-type
 * lookups first ask the JDK's URLConnection name map and fall back to the table. Type-to-extension
 * and type-to-description lookups, and both has checks, use the tables alone.
 */
package com.torlelor.mobile.mime;

import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to allow conversion of simple file names to media types.
 */
public class BloombergMimeTypeMap implements IMimeTypeMap {

    /** 
     * The mapping of mime type to extension.
     */
    public static final String[][] MEDIA_TYPES = {
        { "application/pdf", ".pdf" },
        { "application/word", ".doc" },
        { "application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx" },
        { "application/powerpoint", ".ppt" },
        { "application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx" },
        { "application/excel", ".xls" },
        { "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx" },
        { "video/avi", ".avi" },
        { "image/png", ".png" },
        { "image/jpeg", ".jpg" },
        { "image/gif", ".gif" },
        { "text/plain", ".txt" },
    };

    /**
     * Pairs each mime type with a display name; the types must be unique, but names may repeat, as
     * Image does for three types.
     */
    public static final String[][] MEDIA_TYPES_DESCRIPTIONS = {
        { "application/pdf", "Portable Document Format" },
        { "application/word", "Document" },
        { "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Document" },
        { "application/powerpoint", "PowerPoint" },
        { "application/vnd.openxmlformats-officedocument.presentationml.presentation", "PowerPoint" },
        { "application/excel", "Spreadsheet" },
        { "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Spreadsheet" },
        { "video/avi", "Video" },
        { "image/png", "Image" },
        { "image/jpeg", "Image" },
        { "image/gif", "Image" },
        { "text/plain", "Text" },
    };

    /**
     * The mapping of mime type to extension.
     */
    private static final Map<String, String> MEDIA_TO_EXTENSION = Collections
            .synchronizedMap(new HashMap<String, String>());

    /**
     * The mapping of extension to mime type.
     */
    private static final Map<String, String> EXTENSION_TO_MEDIA = Collections
            .synchronizedMap(new HashMap<String, String>());

    /**
     * The mapping of mime type to description.
     */
    private static final Map<String, String> MEDIA_TO_DESCRIPTION = Collections
            .synchronizedMap(new HashMap<String, String>());

    static {
        // create the maps from the tables above, rejecting duplicates
        for (String[] mediaType : MEDIA_TYPES) {
            // A repeated mime type throws from the static initialiser, so the class fails to load
            // rather than silently keeping the last entry.
            if (MEDIA_TO_EXTENSION.containsKey(mediaType[0])) {
                throw new RuntimeException("Alreday contains " + mediaType[0]);
            }
            MEDIA_TO_EXTENSION.put(mediaType[0], mediaType[1]);

            // Extensions must also be unique, because otherwise the reverse map would lose one of
            // the types sharing that extension.
            if (EXTENSION_TO_MEDIA.containsKey(mediaType[1])) {
                throw new RuntimeException("Alreday contains " + mediaType[0]);
            }
            EXTENSION_TO_MEDIA.put(mediaType[1], mediaType[0]);
        }

        // Description keys are checked on their own; a type listed here need not appear in
        // MEDIA_TYPES.
        for (String[] mediaType : MEDIA_TYPES_DESCRIPTIONS) {
            if (MEDIA_TO_DESCRIPTION.containsKey(mediaType[0])) {
                throw new RuntimeException("Alreday contains " + mediaType[0]);
            }
            MEDIA_TO_DESCRIPTION.put(mediaType[0], mediaType[1]);
        }
    }

    /**
     * Returns the media type for the specified file.
     * 
     * @param fn
     *            the file name we are looking up.
     * @return the media type for the file.
     */
    private static String fileExtensionToMediaType(String fn) {
        String type = null;
        // Only the text from the last dot onward is used, so a full file name works: "report.PDF"
        // gives ".pdf", and a name with no dot gives null.
        int index = fn.lastIndexOf('.');
        if (index != -1) {
            String ext = fn.substring(index).toLowerCase();
            // The JDK answer wins whenever it has one, and the table is consulted only when that
            // returns null. For example, ".pdf" yields application/pdf from the table if the JDK
            // has no mapping for it.
            type = URLConnection.guessContentTypeFromName(ext);
            if (type == null) {
                // fallback
                type = EXTENSION_TO_MEDIA.get(ext);
            }
        }
        return type;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasMimeType(String mimeType) {
        // Matches the key exactly as given, without the lower-casing that the getters apply.
        return MEDIA_TO_EXTENSION.containsKey(mimeType);
    }

    /** {@inheritDoc} */
    @Override
    public String getMimeTypeFromExtension(String extension) {
        // The argument needs its leading dot; without one the result is null.
        return fileExtensionToMediaType(extension);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasExtension(String extension) {
        // Also an exact match, so ".PDF" is not found here, although getMimeTypeFromExtension
        // lower-cases it.
        return EXTENSION_TO_MEDIA.containsKey(extension);
    }

    /** {@inheritDoc} */
    @Override
    public String getExtensionFromMimeType(String mimeType) {
        // Lower-casing means "IMAGE/PNG" still finds ".png"; every key in the table is lower case.
        return MEDIA_TO_EXTENSION.get(mimeType.toLowerCase());
    }

    /** {@inheritDoc} */
    @Override
    public String getDescriptionFromMimeType(String mimeType) {
        return MEDIA_TO_DESCRIPTION.get(mimeType.toLowerCase());
    }
}
