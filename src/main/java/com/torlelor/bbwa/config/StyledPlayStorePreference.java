/*
 * Defines a caret-bearing preference that opens a store search URI for a developer name read from
 * its attribute.
 */
package com.torlelor.bbwa.config;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torlelor.bbwa.R;

public class StyledPlayStorePreference extends StyledIntentPreference {

    private String developer;

    public StyledPlayStorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.com_torlelor_bbwa_config_StyledPlayStorePreference);

        developer = ta.getString(0);

        ta.recycle();  // VERY IMPORTANT
    }

    @Override
    public void onClick() {
        if (!TextUtils.isEmpty(developer)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=" + developer));
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
