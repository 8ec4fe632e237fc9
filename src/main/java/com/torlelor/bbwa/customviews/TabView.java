package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * view for single tab
 *
 */
public class TabView extends TextView {
    /** Section name associated with this tab. */
    private String section;
    /** Color to be set on select state. */
    private int color;
    /** Background color to be set on non-select state. */
    private int inactiveColor;

    public TabView(Context context) {
        this(context, null);
    }

    /**
     * The single-argument constructor delegates here with null attributes.
     */
    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads a font attribute from the XML attributes; attrs is null when the view is built in
        // code.
        CustomFonts.setFont(context, attrs, this);
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
    }

    public String getSection() {
        return section;
    }

    public int getColor() {
        return color;
    }

    public int getInactiveColor() {
        return inactiveColor;
    }

    public void setFont(String font) {
        CustomFonts.setFont(getContext(), font, this);
    }

}
