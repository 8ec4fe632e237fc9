/*
 * Holds the top and bottom values of a gradient, with getters and a toString. It has no JSON
 * annotations, so incoming keys must be named top and bottom.
 */
package core2.maz.com.core2.data.api.responsemodel;

public class SectionGradientModelResponse {
    private String top;
    private String bottom;

    public String getTop() {
        return top;
    }

    public String getBottom() {
        return bottom;
    }

    @Override
    public String toString() {
        return "SectionGradientModelResponse{" +
                "top='" + top + '\'' +
                ", bottom='" + bottom + '\'' +
                '}';
    }
}
