/*
 * Gives empty bodies for the positive, negative and neutral button callbacks of
 * StyledAlertDialog.StyledAlertListener, so a subclass overrides only those it needs.
 */
package com.torlelor.bbwa.app;

import android.content.DialogInterface;

public class StyledAlertBaseListener implements StyledAlertDialog.StyledAlertListener {

	@Override
	public void onPositiveButtonClick(DialogInterface dialog, int whichButton) {
	}

	@Override
	public void onNegativeButtonClick(DialogInterface dialog, int whichButton) {
	}

	@Override
	public void onNeutralButtonClick(DialogInterface dialog, int whichButton) {
	}

}
