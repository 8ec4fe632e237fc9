/*
 * Loads typefaces from the fonts folder in the app assets and applies them to text views, caching
 * each one by asset name so each file is read from assets only once.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torlelor.bbwa.R;

import java.util.HashMap;

public class CustomFonts {

    private static final String CUSTOM_FONTS_PATH = "Reader/fonts/";
    private static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static void setFont(Context context, AttributeSet attrs, TextView v) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.com_torlelor_bbwa_customviews_CustomFonts);
        // Index 1 of the shared styleable holds the font file name; without it the view keeps its
        // typeface.
        String assetName = ta.getString(1);
        if (assetName != null) {
            CustomFonts.setFont(context, assetName, v);
        }
        ta.recycle();
    }

    public static void setFont(Context context, String assetName, TextView v) {
        try {
            Typeface font = CustomFonts.getTypeface(context, assetName);
            if (font != null) {
                v.setTypeface(font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Typeface getTypeface(Context context, String assetName) {
        Typeface font = fonts.get(assetName);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), CUSTOM_FONTS_PATH + assetName);
            fonts.put(assetName, font);
        }
        return font;
    }

}
