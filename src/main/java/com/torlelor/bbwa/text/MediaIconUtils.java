/*
 * Adds small audio and video icons after a line of text and puts the result into a TextView.
 * populateTextView decides visibility from the text. addMediaIcons appends placeholder characters
 * to a SpannableStringBuilder. The two span factories load a density-matched drawable and wrap it
 * in an ImageSpan that covers the last placeholder.
 */
package com.torlelor.bbwa.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;

@SuppressLint("NewApi")
public class MediaIconUtils {

	/**
	 * Returns null when the drawable cannot be loaded, and addMediaIcons passes that result on to
	 * setSpan. On API 15 and later the drawable is requested for the density the application
	 * reports; older releases use the default lookup.
	 */
	private static ImageSpan getAudioImageSpan(Context context, boolean paddedIcon) {
		int screenDensityDpi = BusinessweekApplication.getScreenDensityDpi();
		int audioIconResourceId = paddedIcon ? R.drawable.audio_available_padded : R.drawable.audio_available;

		Drawable audioIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ? 
				context.getResources().getDrawableForDensity(audioIconResourceId, screenDensityDpi) : context.getResources().getDrawable(audioIconResourceId);

		ImageSpan audioImageSpan = null;
		if (audioIcon != null) {
			// Bounds start at x = 2, so a 24-pixel-wide icon gets bounds 2..26. It is drawn 2
			// pixels in from the left of its span, and the span is as wide as the right bound.
			audioIcon.setBounds(2, 0, audioIcon.getIntrinsicWidth() + 2, audioIcon.getIntrinsicHeight());
			audioImageSpan = new ImageSpan(audioIcon, ImageSpan.ALIGN_BASELINE);
		}

		return audioImageSpan;
	}

	/**
	 * Follows the same loading and bounds rules as getAudioImageSpan, using the video drawables.
	 */
	private static ImageSpan getVideoImageSpan(Context context, boolean paddedIcon) {
		int screenDensityDpi = BusinessweekApplication.getScreenDensityDpi();
		int videoIconResourceId = paddedIcon ? R.drawable.video_available_padded : R.drawable.video_available;

		Drawable videoIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ? 
				context.getResources().getDrawableForDensity(videoIconResourceId, screenDensityDpi) : context.getResources().getDrawable(videoIconResourceId);

		ImageSpan videoImageSpan = null;
		if (videoIcon != null) {
			videoIcon.setBounds(2, 0, videoIcon.getIntrinsicWidth() + 2, videoIcon.getIntrinsicHeight());
			videoImageSpan = new ImageSpan(videoIcon, ImageSpan.ALIGN_BASELINE);
		}

		return videoImageSpan;
	}

	public static void populateTextView(final TextView textView, final CharSequence text, boolean isVideoAvailable, boolean isAudioAvailable) {
		MediaIconUtils.populateTextView(textView, text, isVideoAvailable, isAudioAvailable, false);
	}
	
	/**
	 * A null TextView is ignored, and null or empty text hides the view with GONE. Text without
	 * either media flag is set unchanged; with either flag the icons are appended first.
	 * paddedIcon only picks which drawable variant is loaded.
	 */
	public static void populateTextView(final TextView textView, final CharSequence text, boolean isVideoAvailable, boolean isAudioAvailable, boolean paddedIcon) {

		if (textView != null) {
			if (!TextUtils.isEmpty(text)) {
				if (isVideoAvailable || isAudioAvailable) {
					SpannableStringBuilder builder = new SpannableStringBuilder(text);
					// Visibility is set here too, so a view hidden earlier by empty text shows
					// again when text with icons arrives.
					textView.setText(addMediaIcons(textView.getContext(), builder, isVideoAvailable, isAudioAvailable, paddedIcon));
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setText(text);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each flag appends two copies of the nbsp string and puts the icon over only the last
	 * character, so the rest acts as a gap before it. With both flags the result reads text, gap,
	 * audio icon, gap, video icon, with audio first. The builder is changed in place and returned.
	 */
	private static SpannableStringBuilder addMediaIcons(Context context, SpannableStringBuilder currentText, boolean isVideoAvailable, boolean isAudioAvailable, boolean paddedIcon) {
		if (currentText != null) {
			String nbsp = context.getString(R.string.nbsp);
			if (isAudioAvailable) {
				currentText.append(nbsp + nbsp);
				currentText.setSpan(getAudioImageSpan(context, paddedIcon), currentText.length() - 1, currentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (isVideoAvailable) {
				currentText.append(nbsp + nbsp);
				currentText.setSpan(getVideoImageSpan(context, paddedIcon), currentText.length() - 1, currentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}

		return currentText;
	}
}
