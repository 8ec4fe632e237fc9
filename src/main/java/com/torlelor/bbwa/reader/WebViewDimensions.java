package com.torlelor.bbwa.reader;

/**
 * The reader web view's size in pixels in each orientation (kept in the preferences by ConfigManager).
 */
public class WebViewDimensions {

    /**
     * The values are kept as given. Nothing checks that they are positive or that each pair suits
     * its orientation.
     */
    public final int portraitWidth;
    public final int portraitHeight;
    public final int landscapeWidth;
    public final int landscapeHeight;

    public WebViewDimensions(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight) {
        this.portraitWidth = portraitWidth;
        this.portraitHeight = portraitHeight;
        this.landscapeWidth = landscapeWidth;
        this.landscapeHeight = landscapeHeight;
    }
}
