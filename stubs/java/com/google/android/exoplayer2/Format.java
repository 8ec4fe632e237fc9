// Stand-in for ExoPlayer 2 (not served by any registry): only the members this app calls.
package com.google.android.exoplayer2;

/** The format of a track: here the MIME type, selection flags and language of a text track. */
public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String sampleMimeType, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format(id, sampleMimeType, selectionFlags, language);
    }
}
