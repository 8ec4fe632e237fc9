/*
 * An immutable holder for the four strings that describe the current item: the constructor sets
 * them once and only getters read them afterwards. Nothing is checked, so null values pass
 * straight through to the views that read them.
 */
package core2.maz.com.core2.features.audioplayer.model;

/**
 * The item the player is on, as the player views show it.
 */
public class CurrentAudio {
    private String assetId;
    private String title;
    private String logoUrl;
    private String publishedDate;

    public CurrentAudio(String assetId, String title, String logoUrl, String publishedDate) {
        this.assetId = assetId;
        this.title = title;
        this.logoUrl = logoUrl;
        this.publishedDate = publishedDate;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPublishedDate() {
        return publishedDate;
    }
}
