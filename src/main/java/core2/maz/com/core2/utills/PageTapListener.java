package core2.maz.com.core2.utills;

/**
 * Told which page was tapped, e.g. a PDF page thumbnail.
 */
public interface PageTapListener {
    /**
     * The position is in the numbering of the caller that shows the pages.
     */
    void pageTapCallback(int position);
}
