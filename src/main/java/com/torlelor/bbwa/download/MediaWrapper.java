package com.torlelor.bbwa.download;

import com.torlelor.bbwa.dataobjects.Image;

/**
 * This class is used enable the differentiation between
 * simple list of addresses (strings) and high detail images
 * which may first hold a low-res image until a more hi-res one
 * is downloaded
 */
public class MediaWrapper {
    private String url;
    private Image.ImageDetail imageDetail;

    public MediaWrapper(String url) {
        this.url = url;
        imageDetail = null;
    }

    public MediaWrapper(Image.ImageDetail imageDetail) {
        url = null;
        this.imageDetail = imageDetail;
    }

    public String getUrl() {
        // Only the string constructor sets url; otherwise the image detail url is used. A null
        // imageDetail given to the second constructor makes this throw.
        return (url != null) ? url : imageDetail.url;
    }

    public boolean isImage() {
        return (imageDetail != null);
    }

    /**
     * Plain URL wrappers report a width and height of 0.
     */
    public int getImageWidth() {
        return (imageDetail != null) ? imageDetail.width : 0;
    }

    public int getImageHeight() {
        return (imageDetail != null) ? imageDetail.height : 0;
    }

    /**
     * Two wrappers are equal only if both were built the same way, so a URL wrapper never equals
     * an image wrapper with the same address. hashCode is not overridden, so these objects are
     * unsuitable as hash keys.
     */
    @Override
    public final boolean equals(Object o) {
        // check for null or instance of class to be compared to
        if (o != null && o instanceof MediaWrapper) {
            MediaWrapper compObj = (MediaWrapper) o;

            if (this.url != null && compObj.url != null) {
                return this.url.equals(compObj.url);

            } else if (this.imageDetail != null && compObj.imageDetail != null) {
                return this.imageDetail.url.equals(compObj.imageDetail.url);
            }
        }
        return false;
    }
}
