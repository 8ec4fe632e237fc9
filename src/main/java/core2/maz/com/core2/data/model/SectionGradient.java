/*
 * Holds the top and bottom colours of a gradient as strings. It implements Serializable because a
 * Sponsor holds one and must serialize along with it.
 */
package core2.maz.com.core2.data.model;

import java.io.Serializable;

/**
 * Top and bottom colours of a background gradient.
 */
public class SectionGradient implements Serializable {
    /**
     * The colour text is stored as given and is not parsed here.
     */
    private String top;
    private String bottom;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

}
