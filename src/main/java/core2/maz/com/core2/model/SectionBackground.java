/*
 * Serializable background description holding an image string, a video string and a two-colour
 * gradient, with a helper that turns the gradient into a drawable.
 */
package core2.maz.com.core2.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.io.Serializable;

public class SectionBackground implements Serializable{

    private  String image;
    private SectionGradient sectionGradient;
    private  String video;

    public SectionBackground() {
    }

    /**
     * Builds a new top-to-bottom GradientDrawable on each call from the gradient's top and bottom
     * strings. sectionGradient must be set, and both strings must be colours that Color.parseColor
     * accepts, such as "#RRGGBB", or the call throws.
     */
    public GradientDrawable getGradientDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(sectionGradient.getTop()), Color.parseColor(sectionGradient.getBottom())});
        return gradientDrawable;
    }

    public String getImage() {
        return image;
    }

    public SectionGradient getSectionGradient() {
        return sectionGradient;
    }

    public String getVideo() {
        return video;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSectionGradient(SectionGradient sectionGradient) {
        this.sectionGradient = sectionGradient;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
