/*
 * Plain holder for one chapter content entry: a url plus its sub-metadata string, both null until
 * set.
 */
package core2.maz.com.core2.data.api.responsemodel;

public class Content {
    String url;
    String subMetaData;

    public String getSubMetaData() {
        return subMetaData;
    }

    public String getUrl() {
        return url;
    }

    public void setSubMetaData(String subMetaData) {
        this.subMetaData = subMetaData;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
