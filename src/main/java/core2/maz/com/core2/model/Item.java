/*
 * Serializable article item that extends ItemNAd with text, image, content URL, size, parent and
 * display-flag fields. All of these are plain mutable state behind getters and setters. Identity
 * rests on identifier alone: equals and hashCode compare only that field. So two items with the
 * same identifier match in sets and maps whatever their other fields hold, and all items with a
 * null identifier equal one another.
 */
package core2.maz.com.core2.model;

import java.io.Serializable;

public class Item extends ItemNAd implements Serializable {
    private String identifier;
    private String title;
    private String subtitle;
    private String summary;
    private String image;
    private String contentUrl;
    /**
     * getSizes and setSizes pass this array by reference, so edits made through either side change
     * the stored array.
     */
    private int[] sizes;
    private String tocCustomUrl;
    /**
     * Another Item this one belongs to; setParent stores the reference as given.
     */
    private Item parent;
    private String sourceUrl;
    private String modified;
    private String type;
    private boolean showHome;
    private boolean showContent;
    private boolean showCover;
    private boolean isFirstArticle;
    private int width;
    private int height;

    public String getContentUrl() {
        return contentUrl;
    }

    public int getHeight() {
        return height;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getImage() {
        return image;
    }

    public String getModified() {
        return modified;
    }

    public Item getParent() {
        return parent;
    }

    public int[] getSizes() {
        return sizes;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getTocCustomUrl() {
        return tocCustomUrl;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFirstArticle() {
        return isFirstArticle;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public boolean isShowCover() {
        return showCover;
    }

    public boolean isShowHome() {
        return showHome;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setFirstArticle(boolean firstArticle) {
        isFirstArticle = firstArticle;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Changing identifier after an Item is put in a HashSet or used as a HashMap key changes its
     * hash, and lookups may then miss it.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setParent(Item parent) {
        this.parent = parent;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    public void setShowHome(boolean showHome) {
        this.showHome = showHome;
    }

    public void setSizes(int[] sizes) {
        this.sizes = sizes;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTocCustomUrl(String tocCustomUrl) {
        this.tocCustomUrl = tocCustomUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns false so code that checks isDfpAd on an ItemNAd treats an Item as content rather
     * than an ad.
     */
    @Override
    public boolean isDfpAd() {
        return false;
    }

    /**
     * Prints only four fields, with contentUrl labelled videoUrl and image labelled ImageUrl.
     */
    @Override
    public String toString() {
        return "Article{" +
                "id=" + identifier +
                ", title='" + title + '\'' +
                ", videoUrl='" + contentUrl + '\'' +
                ", ImageUrl='" + image + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of an Item subclass never equals a
        // plain Item even when the identifiers match.
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        // Null-safe comparison in which two null identifiers count as equal.
        return identifier != null ? identifier.equals(item.identifier) : item.identifier == null;

    }

    @Override
    public int hashCode() {
        // Hashes only identifier to stay consistent with equals; a null identifier hashes to 0.
        return identifier != null ? identifier.hashCode() : 0;
    }
}
