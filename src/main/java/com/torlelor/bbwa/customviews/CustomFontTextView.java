/*
 * TextView that applies a font named in XML attributes, can turn on subpixel text, and can draw
 * ruled lines above its first line and under every line of text. The attribute-taking constructors
 * read these flags in init, which also prepares the line paint; the context-only constructor skips
 * init, so line drawing stays off.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torlelor.bbwa.R;

/**
 * A TextView that uses a custom font for its text. The name of the ttf font file is specified either in custom XML
 * attributes or by calling {@link #setFont(String)}.
 */
public class CustomFontTextView extends TextView {
    private boolean drawLine;
    private Paint linePaint;

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.com_torlelor_bbwa_customviews_CustomFonts);
        // Attribute index 0 enables ruled lines and index 2 subpixel text; index 1 is the font
        // name read by CustomFonts.
        drawLine = ta.getBoolean(0, false);
        boolean subPixelText = ta.getBoolean(2, false);
        if (drawLine) {
            // Extra 10% line spacing leaves room for the rules between lines.
            this.setLineSpacing(0, 1.1f);
        }
        Paint textPaint = getPaint();
        textPaint.setSubpixelText(subPixelText);
        this.linePaint = new Paint();
        this.linePaint.setColor(getResources().getColor(R.color.etc_deck_lines));
        this.linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.etc_deck_line_separator_height));
        // Skips loading font assets inside the layout editor.
        if (isInEditMode() == false) {
            CustomFonts.setFont(context, attrs, this);
        }

        // Recycled only after CustomFonts.setFont, which obtains its own TypedArray.
        ta.recycle();
    }

    public void setFont(String assetName) {
        if (isInEditMode() == false) {
            CustomFonts.setFont(getContext(), assetName, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawLine) {
            Layout l = this.getLayout();
            if ((l != null) && (l.getLineCount() > 0)) {
                int lineWidth = l.getWidth();
                int currentLine = 0;
                // At this point, rendering the top line, so get the ascent line
                int baseline = l.getLineBaseline(currentLine);
                int ascent = l.getLineAscent(currentLine);
                // Ascent is negative, so this lands above the baseline: baseline 40 and ascent -30
                // give 40 - 24 = 16.
                int topLine = (int)(baseline + (ascent * 0.8f));
                float startLine = l.getLineLeft(currentLine);
                canvas.drawLine(startLine, topLine, startLine + lineWidth, topLine, this.linePaint);
                // One rule under each line, 80% of the descent below its baseline, each as wide as
                // the layout.
                for (currentLine = 0; currentLine <= l.getLineCount() - 1; currentLine++) {
                    int baseLineY = (int)(l.getLineBaseline(currentLine) + (l.getLineDescent(currentLine) * 0.8f));
                    startLine = l.getLineLeft(currentLine);
                    canvas.drawLine(startLine, baseLineY, startLine + lineWidth, baseLineY, this.linePaint);
                }
            }
        }
    }
}
