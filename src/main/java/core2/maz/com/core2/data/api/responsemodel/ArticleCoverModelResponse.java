/*
 * Serializable bean for an image: its URL, its pixel width and height, and a sizes array. Being
 * Serializable, it can go into a Bundle or Intent along with the objects that hold it.
 */
package core2.maz.com.core2.data.api.responsemodel;

import java.io.Serializable;

/**
 * Cover or logo image of a saved article.
 */
public class ArticleCoverModelResponse implements Serializable {
    private String url;
    private int width;
    private int height;
    private int[] sizes;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int[] getSizes() {
        return sizes;
    }

    public void setSizes(int[] sizes) {
        this.sizes = sizes;
    }

}
