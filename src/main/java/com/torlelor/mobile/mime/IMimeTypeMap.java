package com.torlelor.mobile.mime;

/**
 * Defines the interface to the mime type map adapter.
 */
public interface IMimeTypeMap {

    /**
     * Returns whether this map has a mapping for the specified mime type.
     */
    public boolean hasMimeType(String mimeType);

    /**
     * Returns the mime type of the specified file extension.
     * @param extension the extension including the leading "."
     * @return the mime type of the specified file extension.
     */
    public String getMimeTypeFromExtension(String extension);

    /**
     * Returns whether this map has a mapping for the specified extension.
     * @param extension extension to check.
     */
    public boolean hasExtension(String extension);

    /**
     * Returns the extension (including the leading ".") for the specified mime type.
     * @param mimeType the mime type to retrieve the extension for.
     * @return the extension for the mime type.
     */
    public String getExtensionFromMimeType(String mimeType);

    /**
     * Returns the description for the specified mime type.
     * @param mimeType the mime type to retrieve the description for.
     * @return the description for the mime type.
     */
    public String getDescriptionFromMimeType(String mimeType);
}
