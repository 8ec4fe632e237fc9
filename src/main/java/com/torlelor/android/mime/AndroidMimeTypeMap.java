package com.torlelor.android.mime;

import android.webkit.MimeTypeMap;

import com.torlelor.mobile.mime.BloombergMimeTypeMap;
import com.torlelor.mobile.mime.IMimeTypeMap;
import com.torlelor.mobile.mime.MimeTypeMapAggregator;

import java.util.Locale;

public class AndroidMimeTypeMap implements IMimeTypeMap {
    private final MimeTypeMap mMineTypeMap = MimeTypeMap.getSingleton();

    public static IMimeTypeMap makeMimeTypeMapAggregator() {
        // Bloomberg's map is listed before the platform map in the aggregator.
        IMimeTypeMap[] maps = {new BloombergMimeTypeMap(), new AndroidMimeTypeMap()};
        return new MimeTypeMapAggregator(maps);
    }

    /**
     * Check if a mime type exists.
     *
     * @param mimeType the mime type to check
     * @return If the type is a valid mime type, return true
     */
    public boolean hasMimeType(String mimeType) {
        return mMineTypeMap.hasMimeType(mimeType);
    }

    /**
     * @param fileName
     *         file name
     * @return mime type for the file's extension, or null if unknown
     */
    public String getMimeTypeFromExtension(String fileName) {
        String mimeType = null;
        // A name without a period returns null. For "report.tar.gz" only "gz" is looked up.
        int last = fileName.lastIndexOf('.');
        if (last != -1) {
            // the platform map expects the extension without the period
            String extension = fileName.substring(last + 1).toLowerCase(Locale.US);
            mimeType = mMineTypeMap.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Check if an extension has a type.
     *
     * @param ext the extension to check
     * @return true if a type is known for the specified extension.
     */
    public boolean hasExtension(String ext) {
        return mMineTypeMap.hasExtension(ext);
    }

    /**
     * @param mimeType the mime type to look up
     * @return the extension with a period.
     */
    public String getExtensionFromMimeType(String mimeType) {
        String retVal = mMineTypeMap.getExtensionFromMimeType(mimeType);
        // This normalises the platform result so callers always get a leading period. For example,
        // "pdf" becomes ".pdf", and null stays null.
        if (retVal != null && !retVal.startsWith(".")) {
            retVal = "." + retVal;
        }
        return retVal;
    }

    /**
     * Get description from mime type
     *
     * @param mimeType the mime type
     * @return String is null -- not implemented
     */
    public String getDescriptionFromMimeType(String mimeType) {
        return null;
    }
}
