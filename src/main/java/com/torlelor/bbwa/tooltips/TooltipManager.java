/*
 * Decides when each onboarding tooltip appears and records in shared preferences which ones the
 * user has already seen. show opens a TooltipDialogFragment for a known, unseen tooltip. The
 * dialog then calls onNextTooltip to advance through the fixed order in the tooltips list, and
 * onDismissTooltip when it closes. Titles and bodies come from string resources named after the
 * tooltip key, and the key itself is the preference name.
 */
package com.torlelor.bbwa.tooltips;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;

import java.util.Arrays;
import java.util.List;

public class TooltipManager {

	private static TooltipManager instance;
	
	public static String ISSUE_GALLERY = "tooltip_issue_gallery";
	public static String HIGHLIGHTS = "tooltip_highlights";
	public static String ARTICLES = "tooltip_articles";
	public static String MY_DOWNLOADS = "tooltip_my_downloads";
	public static String AUDIO = "tooltip_audio";
	public static String CLIPPINGS = "tooltip_clippings";
	public static String TOC_DRAWER = "tooltip_toc_drawer";

	/**
	 * The order matters because onNextTooltip takes the entry after the current one: ISSUE_GALLERY
	 * leads to MY_DOWNLOADS, and HIGHLIGHTS to AUDIO.
	 */
	private static List<String> tooltips = Arrays.asList(ISSUE_GALLERY, MY_DOWNLOADS, HIGHLIGHTS, 
			AUDIO, CLIPPINGS, ARTICLES, TOC_DRAWER);

	private TooltipManager() {

	}

	public static TooltipManager getInstance() {
		if (instance == null) {
			instance = new TooltipManager();
		}
		return instance;
	}

	public void show(Activity activity, String tooltip) {
		// Unknown keys and tooltips already marked seen are ignored.
		if (activity != null && !TextUtils.isEmpty(tooltip) && tooltips.contains(tooltip) && !isTooltipTriggered(activity, tooltip)) {
			// Only one tooltip dialog is shown at a time; a request while one is attached is
			// dropped, not queued.
			Fragment fragment = activity.getFragmentManager().findFragmentByTag(TooltipDialogFragment.class.getSimpleName());
			if (fragment == null) {
				String title = getTooltipTitle(tooltip);
				String message = getTooltipMessage(tooltip);

				// Only these three tooltips open with a Next button.
				boolean hasNext = tooltip.equals(ISSUE_GALLERY) || tooltip.equals(HIGHLIGHTS) || tooltip.equals(AUDIO); 

				TooltipDialogFragment tooltipDialog = TooltipDialogFragment.newInstance(tooltip, title, message, hasNext);
				tooltipDialog.show(activity.getFragmentManager(), TooltipDialogFragment.class.getSimpleName());
			}
		}
	}

	/**
	 * Clears every seen flag so each tooltip can appear again.
	 */
	public void resetTooltips(Context context) {
		for (String tooltip : tooltips) {
		  this.setTooltipTriggered(context, tooltip, false);
		}
	}

	/**
	 * Marks the tooltip being left as seen before swapping the dialog contents; the new one is
	 * marked only when the dialog is dismissed. For the last entry or an unknown key the dialog
	 * content stays as it is.
	 */
	protected void onNextTooltip(Context context, TooltipDialogFragment dialog, String tooltip) {
		if (dialog != null) {
			if (!TextUtils.isEmpty(tooltip)) {
				this.setTooltipTriggered(context, tooltip, true);
			}
			
			int currentTooltipIndex = tooltips.indexOf(tooltip);
			if (currentTooltipIndex != -1 && currentTooltipIndex + 1 < tooltips.size()) {
				String nextTooltip = tooltips.get(currentTooltipIndex + 1);

				String title = getTooltipTitle(nextTooltip);
				String message = getTooltipMessage(nextTooltip);

				// Of the possible next tooltips only AUDIO offers another Next, giving HIGHLIGHTS,
				// AUDIO, CLIPPINGS as the one three-step chain.
				boolean hasNext = nextTooltip.equals(AUDIO);

				dialog.setTooltip(nextTooltip, title, message, hasNext);
			}
		}
	}

	protected void onDismissTooltip(Context context, String tooltip) {
		if (!TextUtils.isEmpty(tooltip)) {
			this.setTooltipTriggered(context, tooltip, true);
		}
	}

	/**
	 * Returns null when no string named tooltip + "_title" exists; getTooltipMessage does the same
	 * with "_body".
	 */
	private String getTooltipTitle(String tooltip) {
		String tooltipMessage = null;
		Application app = BusinessweekApplication.getInstance();
		int resourceId = app.getResources().getIdentifier(tooltip + "_title", "string", app.getPackageName());
		if(resourceId != 0){
			tooltipMessage = app.getString(resourceId);
		}
		return tooltipMessage;
	}

	private String getTooltipMessage(String tooltip) {
		String tooltipMessage = null;
		Application app = BusinessweekApplication.getInstance();
		int resourceId = app.getResources().getIdentifier(tooltip + "_body", "string", app.getPackageName());
		if(resourceId != 0){
			tooltipMessage = app.getString(resourceId);
		}
		return tooltipMessage;
	}

	private void setTooltipTriggered(Context context, String tooltip, boolean isTriggered) {
		SharedPreferences sharedPreferences = ConfigManager.getInstance(context).getSharedPreferences();
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(tooltip, isTriggered);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		edit.apply();
	}
	
	private boolean isTooltipTriggered(Context context, String tooltip) {
		SharedPreferences sharedPreferences = ConfigManager.getInstance(context).getSharedPreferences();
		// A tooltip never recorded counts as unseen.
		boolean triggered = sharedPreferences.getBoolean(tooltip, false);
		return triggered;
	}
}
