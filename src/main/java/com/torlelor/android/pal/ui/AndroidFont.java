package com.torlelor.android.pal.ui;

import android.graphics.Paint;

import com.torlelor.mobile.ui.Font;

/**
 * Wraps an Android Paint so shared UI code can ask for font metrics; every call reads the paint's
 * current metrics, so later changes to the paint show up here.
 */
public class AndroidFont extends Font
{
    private Paint m_paint;
    
    public
    AndroidFont(Paint font) {
    	m_paint = font;
    }

    @Override
    public float getAscent() {
    	Paint.FontMetrics fm = m_paint.getFontMetrics();
        // Ascent is negative
        return -fm.ascent;
    }

    @Override
    public float getDescent() {
    	Paint.FontMetrics fm = m_paint.getFontMetrics();
        return fm.descent;
    }

    @Override
    public float getHeight() {
    	Paint.FontMetrics fm = m_paint.getFontMetrics();
    	// leading is positive so it is an addition to the height
    	// ascent is negative so it is an addition to the height
        return fm.leading - fm.ascent + fm.descent;
    }

    @Override
    public float getAdvance(char what) {
    	// Measures a one-character array to avoid building a String for a single glyph.
    	return m_paint.measureText(new char[] {what}, 0, 1);
    }

    @Override
    public float getAdvance(String what) {
    	return m_paint.measureText(what);
    }
}
