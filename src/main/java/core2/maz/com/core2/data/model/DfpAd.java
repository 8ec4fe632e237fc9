package core2.maz.com.core2.data.model;

/**
 * A list entry that holds an ad slot instead of an item.
 */
public class DfpAd extends ItemNAd {

    /**
     * Answers true for every instance of this type.
     */
    @Override
    public boolean isDfpAd() {
        return true;
    }

}
