/*
 * Holds a section background as an image URL, a video URL and a gradient, with the same getter
 * names as SectionBackgroundModel. It has no JSON annotations, so any mapping relies on the names
 * image, video and sectionGradientModel. There are no setters, and toString prints all three
 * fields.
 */
package core2.maz.com.core2.data.api.responsemodel;

public class SectionBackgroundModelResponse {
    private String image;
    private String video;
    private SectionGradientModelResponse sectionGradientModel;

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public SectionGradientModelResponse getSectionGradientModel() {
        return sectionGradientModel;
    }

    @Override
    public String toString() {
        return "SectionBackgroundModelResponse{" +
                "image='" + image + '\'' +
                ", video='" + video + '\'' +
                ", sectionGradientModel=" + sectionGradientModel +
                '}';
    }
}
