/*
 * Answers each mime-type query by asking the wrapped maps in array order and taking the first hit.
 * The has checks stop at the first map that returns true. The getters return the first non-null
 * result, or null when no map knows the key. Earlier maps therefore take priority over later ones.
 */
package com.torlelor.mobile.mime;

/**
 * An IMimeTypeMap which delegates to a number of other IMimeTypeMaps to do the work.
 */
public class MimeTypeMapAggregator implements IMimeTypeMap {

    /** The delegate maps. */
    private final IMimeTypeMap[] mMaps;

    /**
     * Creates an IMimeTypeMap which will query the
     * maps in the specified order.
     * @param maps the delegate maps.
     */
    public MimeTypeMapAggregator(IMimeTypeMap[] maps) {
        // The array is kept as passed, not copied, so later changes to it alter the lookup order;
        // a null array makes every query throw.
        mMaps = maps;
    }

    @Override
    public boolean hasMimeType(String mimeType) {
        boolean result = false;
        for (IMimeTypeMap map : mMaps) {
            if (map.hasMimeType(mimeType)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public String getMimeTypeFromExtension(String extension) {
        // With maps {A, B}, if A returns null for ".xyz" and B returns "x/y", B's answer is used;
        // if both return null, this returns null too.
        for (IMimeTypeMap map : mMaps) {
            String result = map.getMimeTypeFromExtension(extension);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public boolean hasExtension(String extension) {
        boolean result = false;
        for (IMimeTypeMap map : mMaps) {
            if (map.hasExtension(extension)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public String getExtensionFromMimeType(String mimeType) {
        for (IMimeTypeMap map : mMaps) {
            String result = map.getExtensionFromMimeType(mimeType);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public String getDescriptionFromMimeType(String mimeType) {
        for (IMimeTypeMap map : mMaps) {
            String result = map.getDescriptionFromMimeType(mimeType);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
