/*
 * Shows one onboarding tooltip as an AlertDialog with a styled title, a message whose embedded
 * icon names become inline images, and either a Next or a Close button. newInstance stores the
 * tooltip in the fragment arguments, onCreateDialog builds the dialog from them, and onStart wires
 * Next to TooltipManager.onNextTooltip. That method calls setTooltip to swap the same dialog's
 * content to the following tooltip. The tooltip field names the one on screen, and onDismiss
 * reports it back to TooltipManager.
 */
package com.torlelor.bbwa.tooltips;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

import java.util.ArrayList;

public class TooltipDialogFragment extends DialogFragment {

	/**
	 * These Bundle keys are shared by newInstance, setTooltip and onCreateDialog.
	 */
	private static final String TOOLTIP_NAME = "tooltip_name";
	private static final String TOOLTIP_TITLE = "tooltip_title";
	private static final String TOOLTIP_MESSAGE = "tooltip_message";
	private static final String TOOLTIP_HAS_NEXT = "tooltip_has_next";
	/**
	 * formatMessageIcons reads any message word that starts with this prefix as a drawable
	 * resource name.
	 */
	private static final String TOOLTIP_ICON_PREFIX = "tooltip_ic_";

	/**
	 * Set after the first onStart, so button listeners and visibility are applied once per
	 * fragment instance rather than on every restart.
	 */
	private boolean initialized;
	private boolean hasNext;
	private String tooltip;
	private Typeface titleFont;
	private Typeface messageFont;

	public static TooltipDialogFragment newInstance(String tooltipName, String title, String message, boolean hasNext) {
		TooltipDialogFragment fragment = new TooltipDialogFragment();

		Bundle arguments = new Bundle();

		arguments.putString(TOOLTIP_NAME, tooltipName);
		arguments.putString(TOOLTIP_TITLE, title);
		arguments.putString(TOOLTIP_MESSAGE, message);
		arguments.putBoolean(TOOLTIP_HAS_NEXT, hasNext);

		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Does nothing until the dialog exists, because it relies on the fonts loaded in
	 * onCreateDialog. After that it replaces the title, message and button choice in place instead
	 * of showing a new dialog.
	 */
	public void setTooltip(String tooltipName, String title, String message, boolean hasNext) {
		Dialog dialog = getDialog();
		if (dialog != null && dialog instanceof AlertDialog) {
			this.tooltip = tooltipName;
			this.hasNext = hasNext;

			// Keep the arguments in step so a recreated dialog shows the current tooltip.
			Bundle arguments = getArguments();
			arguments.putString(TOOLTIP_NAME, tooltipName);
			arguments.putString(TOOLTIP_TITLE, title);
			arguments.putString(TOOLTIP_MESSAGE, message);
			arguments.putBoolean(TOOLTIP_HAS_NEXT, hasNext);
			
			AlertDialog alertDialog = (AlertDialog) dialog;

			SpannableString titleSpannable = new SpannableString(title);
			titleSpannable.setSpan(new CustomTypefaceSpan("", titleFont, R.dimen.font_dialog_title_size), 0,
					titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			titleSpannable.setSpan(new ForegroundColorSpan(0xFF000000), 0, titleSpannable.length(), 0);
			alertDialog.setTitle(titleSpannable);

			SpannableString messageSpannable = formatMessageIcons(message);
			messageSpannable.setSpan(new CustomTypefaceSpan("", messageFont, R.dimen.font_dialog_message_text_size),
					0, messageSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			messageSpannable.setSpan(new ForegroundColorSpan(0xFF000000), 0, messageSpannable.length(), 0);
			alertDialog.setMessage(messageSpannable);

			// Exactly one of Next and Close stays visible: Next when another tooltip follows,
			// Close otherwise.
			Button nextBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			Button closeBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (nextBtn != null && closeBtn != null) {
				if (hasNext) {
					nextBtn.setVisibility(View.VISIBLE);
					closeBtn.setVisibility(View.GONE);
				} else {
					nextBtn.setVisibility(View.GONE);
					closeBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fonts are kept in fields because setTooltip restyles later tooltips with them.
		Resources resources = BusinessweekApplication.getInstance().getResources();
		titleFont = Typeface.createFromAsset(resources.getAssets(), resources.getString(R.string.font_dialog_title));
		messageFont = Typeface.createFromAsset(resources.getAssets(),
				resources.getString(R.string.font_dialog_message));

		tooltip = getArguments().getString(TOOLTIP_NAME);
		String title = getArguments().getString(TOOLTIP_TITLE);
		String message = getArguments().getString(TOOLTIP_MESSAGE);
		hasNext = getArguments().getBoolean(TOOLTIP_HAS_NEXT, false);

		AlertDialog.Builder ag = new AlertDialog.Builder(getActivity());

		// An empty title or message is left unset, so the builder gets no title or message for it.
		if (!TextUtils.isEmpty(title)) {
			SpannableString titleSpannable = new SpannableString(title);
			titleSpannable.setSpan(new CustomTypefaceSpan("", titleFont, R.dimen.font_dialog_title_size), 0,
					titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			titleSpannable.setSpan(new ForegroundColorSpan(0xFF000000), 0, titleSpannable.length(), 0);
			ag.setTitle(titleSpannable);
		}

		if (!TextUtils.isEmpty(message)) {
			SpannableString messageSpannable = formatMessageIcons(message);
			messageSpannable.setSpan(new CustomTypefaceSpan("", messageFont, R.dimen.font_dialog_message_text_size),
					0, messageSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			messageSpannable.setSpan(new ForegroundColorSpan(0xFF000000), 0, messageSpannable.length(), 0);
			ag.setMessage(messageSpannable);
		}

		Typeface buttonFont = Typeface.createFromAsset(resources.getAssets(),
				resources.getString(R.string.font_dialog_button));
		// Next is added only when another tooltip follows; Close is always added.
		if (hasNext) {
			String nextBtnText = resources.getString(R.string.next);
			SpannableString nextBtnSpannable = new SpannableString(nextBtnText);
			nextBtnSpannable.setSpan(new CustomTypefaceSpan("", buttonFont, R.dimen.font_dialog_button_text_size), 0,
					nextBtnSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			nextBtnSpannable.setSpan(new ForegroundColorSpan(0xFF000000), 0, nextBtnSpannable.length(), 0);
			// This listener does nothing. onStart replaces the button's own click handler, so a
			// tap moves to the next tooltip without dismissing the dialog.
			ag.setPositiveButton(nextBtnSpannable, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		String closeBtnText = resources.getString(R.string.close);
		SpannableString closeBtnSpannable = new SpannableString(closeBtnText);
		closeBtnSpannable.setSpan(new CustomTypefaceSpan("", buttonFont, R.dimen.font_dialog_button_text_size), 0,
				closeBtnSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		closeBtnSpannable.setSpan(new ForegroundColorSpan(0xFF000000), 0, closeBtnSpannable.length(), 0);
		// Dismissing here leads to onDismiss, which marks the current tooltip as seen.
		ag.setNegativeButton(closeBtnSpannable, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return ag.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// getButton only returns buttons once super.onStart has shown the dialog, which is why the
		// wiring happens here and not in onCreateDialog.
		if (!initialized) {
			final Dialog dialog = getDialog();
			if (dialog != null && dialog instanceof AlertDialog) {
				AlertDialog customDialog = (AlertDialog) dialog;
				// Touches outside the dialog no longer dismiss it.
				customDialog.setCanceledOnTouchOutside(false);

				Button nextBtn = customDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (nextBtn != null) {
					nextBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the field at tap time, so each tap reports whichever tooltip
							// setTooltip last put on screen.
							TooltipManager.getInstance().onNextTooltip(dialog.getContext(),
									TooltipDialogFragment.this, tooltip);
						}
					});
				}

				Button closeBtn = customDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				// The builder always adds Close, so it is hidden here when Next is shown.
				if (hasNext && closeBtn != null) {
					closeBtn.setVisibility(View.GONE);
				}
			}
			initialized = true;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Marks the tooltip shown last as seen, whether it was closed with the button or dismissed
		// another way.
		TooltipManager.getInstance().onDismissTooltip(getActivity(), this.tooltip);
	}
	
	/**
	 * Tooltip message string contains image file names embedded. Need to parse 
	 * the string to replace the image file names with the image.
	 */
	private SpannableString formatMessageIcons(String message) {
		// Example: "Tap tooltip_ic_star to save" finds the name at index 4, which ends at the next
		// space. The message becomes "Tap   to save", and the one-character placeholder at index 4
		// later takes the icon.
		SpannableString messageSpannable = new SpannableString("");
		if (!TextUtils.isEmpty(message)) {

			ArrayList<Integer> imageIndex = new ArrayList<Integer>();
			ArrayList<String> imageName = new ArrayList<String>();
			
			// Each pass takes the earliest remaining name, so recorded indices stay valid because
			// later replacements only change text after them. A name runs up to the next space or
			// to the end of the message.
			while (message.contains(TOOLTIP_ICON_PREFIX)) {
				int start = message.indexOf(TOOLTIP_ICON_PREFIX);
				int end = message.indexOf(" ", start);
				end = end == -1 ? message.length() : end;
				String filename = message.substring(start, end);
				message = message.replaceFirst(filename, " ");
				imageIndex.add(start);
				imageName.add(filename);
			}
			
			messageSpannable = new SpannableString(message);
			int screenDpi = BusinessweekApplication.getScreenDensityDpi();
			for (int i = 0; i < imageIndex.size(); i++) {
				int start = imageIndex.get(i);
				String filename = imageName.get(i);
				ImageSpan iconSpan = getImageSpan(filename, screenDpi);
				if (iconSpan != null) {
					// A name with no matching drawable keeps its plain space placeholder.
					messageSpannable.setSpan(iconSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				}
			}
		}
		return messageSpannable;
	}

	/**
	 * Looks the name up as a drawable in the app package, and returns null when getIdentifier
	 * gives 0. Loading and bounds follow the same rules as the icons in MediaIconUtils.
	 */
	@SuppressLint("NewApi")
	private ImageSpan getImageSpan(String filename, int screenDpi) {
		ImageSpan iconSpan = null;
		Application app = BusinessweekApplication.getInstance();
		int resourceId = app.getResources().getIdentifier(filename, "drawable", app.getPackageName());

		if(resourceId != 0){
			Drawable iconImage = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ? 
					app.getResources().getDrawableForDensity(resourceId, screenDpi) : app.getResources().getDrawable(resourceId);
					
			if (iconImage != null) {
				iconImage.setBounds(2, 0, iconImage.getIntrinsicWidth() + 2, iconImage.getIntrinsicHeight());
				iconSpan = new ImageSpan(iconImage, ImageSpan.ALIGN_BASELINE);
			}
		}
		return iconSpan;
	}
}
