package com.torlelor.bbwa.download;

/**
 * Static class representing the different states of the
 * ViewFlipper in a result view.
 */
public class DownloadViewFlipperState {
    //These values need to match the indices of the children of the download view flipper
    public static final int FLIPPER_AVAILABLE_CHILD = 0;
    /**
     * Any reordering of these constants must be matched by the children of every flipper layout,
     * or the wrong child will be shown.
     */
    public static final int FLIPPER_LOADING_CHILD = 1;
    public static final int FLIPPER_IN_PROGRESS_CHILD = 2;
    public static final int FLIPPER_COMPLETE_CHILD = 3;
    public static final int FLIPPER_CUSTOM_CHILD_1 = 4;
    public static final int FLIPPER_CUSTOM_CHILD_2 = 5;
}
