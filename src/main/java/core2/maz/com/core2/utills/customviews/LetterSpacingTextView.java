package core2.maz.com.core2.utills.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView with extra space between letters. The spacing is given in tenths of a space width
 * (3 is a little wider than normal), which is about a fortieth of an em per unit.
 */
public class LetterSpacingTextView extends AppCompatTextView {
    /**
     * The constructors read no attribute, so spacing can only be set from code.
     */
    private float spacing = 0f;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        // Letter spacing is in ems, so a spacing of 3 gives 3 / 40 = 0.075 em.
        setLetterSpacing(spacing / 40f);
    }
}
