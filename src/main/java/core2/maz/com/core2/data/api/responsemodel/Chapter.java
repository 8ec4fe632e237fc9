/*
 * Plain holder for one chapter of a book: title, preview text, a sub-metadata string, a MetaData
 * object, a url and a nested list of Content entries, each set and read through plain accessors.
 */
package core2.maz.com.core2.data.api.responsemodel;

import java.util.ArrayList;

public class Chapter {

    String title;
    String subMetaData;
    String preview;
    MetaData metadata;
    String url;
    /**
     * Null until setContents is called; the getter hands back this same list, so changes made by
     * callers show here.
     */
    ArrayList<Content> contents;

    public ArrayList<Content> getContents() {
        return contents;
    }

    public MetaData getMetadata() {
        return metadata;
    }

    public String getPreview() {
        return preview;
    }

    public String getSubMetaData() {
        return subMetaData;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContents(ArrayList<Content> contents) {
        this.contents = contents;
    }

    public void setMetadata(MetaData metadata) {
        this.metadata = metadata;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setSubMetaData(String subMetaData) {
        this.subMetaData = subMetaData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
