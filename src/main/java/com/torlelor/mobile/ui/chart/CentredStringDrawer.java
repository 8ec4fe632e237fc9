/*
 * Draws a string horizontally centred on the given x using the held font, with the baseline offset
 * from y by the font height.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Font;
import com.torlelor.mobile.ui.Renderer;

class CentredStringDrawer extends StringDrawer
{
    protected Font mFont;

    CentredStringDrawer(Renderer r, Font f)
    {
        super(r);
        this.mFont = f;
    }

    void drawString(String s, int x, int y)
    {
        float fontHeight = this.mFont.getHeight();
        // Half the advance width: an advance of 40 at x 100 starts the text at 80.
        float middle = this.mFont.getAdvance(s) / 2;
        float x1 = x - middle;
        float y1 = y + fontHeight;

        this.mRenderer.drawString(s, x1, y1);
    }
}
