package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox that uses a custom font for its text. The name of the ttf font file is specified either in custom XML
 * attributes or by calling {@link #setFont(String)}.
 */
public class CustomFontCheckBox extends CheckBox {

    /**
     * A view made in code has no attributes, so it keeps the default font until setFont is called.
     */
    public CustomFontCheckBox(Context context) {
        super(context);
    }

    /**
     * Applies the font named in the XML attributes, if one is given.
     */
    public CustomFontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFonts.setFont(context, attrs, this);
    }

    public CustomFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFonts.setFont(context, attrs, this);
    }

    public void setFont(String assetName) {
        CustomFonts.setFont(getContext(), assetName, this);
    }
}
