/*
 * Defines a SwitchPreference whose on and off labels are drawn in white with a font loaded from
 * assets. onCreateView finds the Switch by the app's own styled_switch_preference id and sets the
 * spanned labels once per created view. onBindView then writes the preference's checked state onto
 * that same view on every bind. The TargetApi(14) annotation marks the Switch and SwitchPreference
 * APIs, which need API level 14.
 */
package com.torlelor.bbwa.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.SwitchPreference;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Switch;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

@TargetApi(14)
public class StyledSwitchPreference extends SwitchPreference {

    public StyledSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Resources res = getContext().getResources();
        View view = super.onCreateView(parent);

        // make sure we update on/off text to be appropriate type
        Typeface switchTypeface = Typeface.createFromAsset(res.getAssets(), res.getString(R.string.font_preference_switch));

        // The row layout must contain a Switch with this app id; otherwise switchPref is null and
        // setTextOn throws.
        Switch switchPref = (Switch)view.findViewById(com.torlelor.bbwa.R.id.styled_switch_preference);
        // Both labels get a white color span and the custom typeface span over their full length,
        // and the size argument is the dimension resource id.
        SpannableStringBuilder onText = new SpannableStringBuilder(res.getString(R.string.on));
        onText.setSpan(new ForegroundColorSpan(res.getColor(R.color.White)),
                0, onText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        onText.setSpan(new CustomTypefaceSpan("", switchTypeface, R.dimen.font_preference_switch_size),
                0, onText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        switchPref.setTextOn(onText);

        SpannableStringBuilder offText = new SpannableStringBuilder(res.getString(R.string.off));
        offText.setSpan(new ForegroundColorSpan(res.getColor(R.color.White)),
                0, offText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        offText.setSpan(new CustomTypefaceSpan("", switchTypeface, R.dimen.font_preference_switch_size),
                0, offText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        switchPref.setTextOff(offText);

        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Because the switch uses an app-defined id, its checked state is set here from
        // isChecked() after the base binding, on every bind.
        View checkableView = view.findViewById(com.torlelor.bbwa.R.id.styled_switch_preference);
        if (checkableView != null && checkableView instanceof Checkable) {
            ((Checkable) checkableView).setChecked(isChecked());
        }
    }
}
