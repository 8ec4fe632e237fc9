/*
 * Span that puts a given Typeface on the paint and, when a dimension resource id is set, that text
 * size. It applies the same change for measuring and drawing, so measured widths match drawn text,
 * and it imitates style bits the old typeface had but the new one lacks.
 */
package com.torlelor.bbwa.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.torlelor.bbwa.app.BusinessweekApplication;

/**
 * A TypefaceSpan that draws with a given Typeface (loaded from the Reader fonts) and, when a
 * dimension resource is given, at that text size.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;
    private final int dimenResId;

    public CustomTypefaceSpan(String family, Typeface type) {
        // 0 means no size change, since apply sets a size only for a nonzero resource id.
        this(family, type, 0);
    }

    public CustomTypefaceSpan(String family, Typeface type, int dimenResId) {
        super(family != null ? family : "");
        this.newType = type;
        this.dimenResId = dimenResId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (newType != null) {
            Typeface old = paint.getTypeface();
            int oldStyle = old == null ? 0 : old.getStyle();
            // Bits present in the old style but absent from the new one: old BOLD_ITALIC (3) with
            // new BOLD (1) gives 3 & ~1 = 2, ITALIC, so only the skew is faked.
            int fake = oldStyle & ~newType.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(newType);
        }
        if (dimenResId != 0) {
            paint.setTextSize(BusinessweekApplication.getInstance().getResources().getDimension(dimenResId));
        }
    }
}
