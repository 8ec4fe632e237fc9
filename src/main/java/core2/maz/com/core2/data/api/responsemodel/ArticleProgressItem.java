/*
 * Mutable bean stored as the values of the item_views maps in the progress request and reply. p
 * and t are kept as strings, so any numeric use needs parsing by the caller.
 */
package core2.maz.com.core2.data.api.responsemodel;

/**
 * Reading position of one item: position, duration, type and content id.
 */
public class ArticleProgressItem {
    private String p;
    private String t;
    private String type;
    private String contentId;

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

}
