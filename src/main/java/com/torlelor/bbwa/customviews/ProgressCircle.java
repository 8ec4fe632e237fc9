/*
 * Shows a percentage as a ring or pie image with a text label on top, choosing one of a series of
 * even-numbered drawables by name. init inflates the layout and starts at the 0 drawable and "0%".
 * It then applies up to three optional XML attributes: label size, label visibility, and a flag
 * that switches to the small asset set. The chosen asset prefix is kept in a field, so every later
 * setProgress call looks up drawables from the same set.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;

/**
 * A progress circle/pie indicator that, given percents, will display an appropriate
 * representation for the given percent
 */
public class ProgressCircle extends FrameLayout{

    /**
     * Prefix of the drawable names that setProgress looks up; init switches it to the small set
     * when that attribute is true.
     */
    private String assetPrefix = "progress";

    private CustomFontTextView text;
    private ImageView image;

    public ProgressCircle(Context context) {
        super(context);
        init(null);
    }

    public ProgressCircle(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init(attributeSet);
    }

    public ProgressCircle(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
        init(attributeSet);
    }

    private void init(AttributeSet attributeSet){

        // Attaching to this layout makes the inflated image and text children of the view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.progress_circle_layout, this, true);

        image = (ImageView) findViewById(R.id.progress_circle_image);
        image.setBackgroundResource(R.drawable.progress0);
        text = (CustomFontTextView) findViewById(R.id.progress_circle_text);
        text.setText("0%");

        if(attributeSet != null){
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.com_torlelor_bbwa_customviews_ProgressCircle);

            // HANDLE text size modifications
            String size = a.getString(1);

            // The unit suffix is cut off and the number is passed to setTextSize, so "12sp",
            // "12dp" and "12dip" all become 12 in that method's default unit. A value with none of
            // these suffixes, or a bare "sp" that leaves an empty string, changes nothing.
            if(size != null){
                String textSize = null;

                if(size.contains("sp")){
                    textSize = size.substring(0, size.indexOf("sp"));
                }else if(size.contains("dp")){
                    textSize = size.substring(0, size.indexOf("dp"));
                }else if(size.contains("dip")){
                    textSize = size.substring(0, size.indexOf("dip"));
                }

                if(!TextUtils.isEmpty(textSize)) {
                    text.setTextSize(Float.valueOf(textSize));
                }
            }

            // HANDLE text visibility modifications
            String visibility = a.getString(0);

            // Matching ignores case; any other string leaves the label as the layout set it.
            if(visibility != null){

                if(visibility.equalsIgnoreCase("visible")){
                    text.setVisibility(View.VISIBLE);
                }else if(visibility.equalsIgnoreCase("invisible")){
                    text.setVisibility(View.INVISIBLE);
                }else if(visibility.equalsIgnoreCase("gone")){
                    text.setVisibility(View.GONE);
                }
            }

            // HANDLE use small (stroke width) assets
            boolean isSmall = a.getBoolean(2, false);

            if(isSmall){
                // The starting image is swapped too, so a small circle does not show the regular 0
                // drawable before its first setProgress.
                image.setBackgroundResource(R.drawable.progress_small0);
                assetPrefix = "progress_small";
            }

            // Returns the TypedArray to the framework once all three attributes are read.
            a.recycle();
        }
    }

    public void setProgress(int percent){

        // Out-of-range values are ignored entirely, keeping both the previous image and the
        // previous label.
        if(percent < 0 || percent > 100){
            return;
        }

        int percentToUse = percent;
        // Example: 43 looks up progress43 minus one, that is progress42, while the label still
        // reads 43%; 0 and 100 are even and used as they are.
        if(percent % 2 == 1){
            // 3%, 5%, 7%, etc. are not available, roll down to the nearest even number
            // background resource
            percentToUse--;
        }

        // Look up the drawable by name, e.g. progress42 or progress_small42
        int resourceId = getContext().getResources().getIdentifier(assetPrefix + percentToUse, "drawable", BusinessweekApplication.getInstance().getPackageName());

        // getIdentifier returns 0 when no drawable has that name; the previous image then stays,
        // but the label is still updated below.
        if(resourceId != 0) {
            image.setBackgroundResource(resourceId);
        }

        text.setText(percent + "%");
    }
}
