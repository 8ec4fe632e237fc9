// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;
import android.text.StaticLayout;

import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

/** Measures a text box's text laid out at the box width. */
public class SpenTextMeasure {

    private StaticLayout layout;

    public void setObjectText(SpenObjectTextBox textBox) {
        layout = textBox.createLayout();
    }

    public int getLineCount() {
        return layout == null ? 0 : layout.getLineCount();
    }

    public int getMinHeight() {
        return layout == null ? 0 : layout.getHeight();
    }

    /** The bounds of the character at index, relative to the box. */
    public RectF getTextRect(int index) {
        if (layout == null || index < 0) {
            return new RectF();
        }
        int line = layout.getLineForOffset(index);
        float left = layout.getPrimaryHorizontal(index);
        float right = index + 1 <= layout.getLineEnd(line) ? layout.getPrimaryHorizontal(index + 1) : layout.getLineRight(line);
        if (right < left) {
            right = layout.getLineRight(line);
        }
        return new RectF(left, layout.getLineTop(line), right, layout.getLineBottom(line));
    }
}
