package core2.maz.com.core2.features.audioplayer.audioutils;

import android.graphics.drawable.GradientDrawable;

/**
 * A linear gradient over the given colours, used behind the player and the playing podcast row.
 */
public class DrawableGradient extends GradientDrawable {

    /**
     * Both arguments go straight to GradientDrawable; the array order sets the colour order along
     * the orientation.
     */
    public DrawableGradient(Orientation orientation, int[] colors) {
        super(orientation, colors);
    }
}
