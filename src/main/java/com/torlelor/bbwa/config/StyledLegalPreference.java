/*
 * Defines a caret-bearing preference that, when clicked, sends an in-process broadcast whose
 * action string comes from its attribute. A receiver registered with LocalBroadcastManager can
 * then act on it.
 */
package com.torlelor.bbwa.config;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torlelor.bbwa.R;

public class StyledLegalPreference extends StyledIntentPreference {

    private String legalIntent;

    public StyledLegalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.com_torlelor_bbwa_config_StyledLegalPreference);

        legalIntent = ta.getString(0);

        ta.recycle();  // VERY IMPORTANT
    }

    @Override
    public void onClick() {
        // An empty or missing action makes the click a no-op. Exceptions while sending are printed
        // and swallowed, so the click never propagates them.
        if (!TextUtils.isEmpty(legalIntent)) {
            Context context = getContext();
            Intent intent = new Intent(legalIntent);
            try {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
