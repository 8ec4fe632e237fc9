package com.brarevio.internal.vast;

/** One {@code <MediaFile>} of a linear creative. */
public class MediaFile {
    /** The MIME type, e.g. "video/mp4" or "application/javascript". */
    public final String type;
    /** The apiFramework attribute, e.g. "VPAID"; empty when absent. */
    public final String apiFramework;
    /**
     * Trimmed element text; never empty for files kept by Vast.
     */
    public final String url;
    /**
     * From the attribute, truncated: "640.9" gives 640, and absent or non-numeric gives 0.
     */
    public final int width;
    public final int height;

    public MediaFile(String type, String apiFramework, String url, int width, int height) {
        this.type = type;
        this.apiFramework = apiFramework;
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
