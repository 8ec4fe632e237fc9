/*
 * Builds and immediately shows Android dialogs whose title, message, list items and button labels
 * are SpannableStrings with a typeface loaded from assets, a dimension resource for size and a
 * black foreground colour. The public show overloads are layered: each resource-ID variant
 * resolves its IDs to text and delegates to a String variant, which does the styling, creates the
 * dialog, shows it and returns it so the caller can dismiss it later. Three kinds are offered: a
 * message dialog with up to three buttons routed to one listener, a cancelable item list with an
 * optional cancel button, and an indeterminate progress dialog with an optional cancel listener.
 * The class keeps no state between calls.
 */
package com.torlelor.bbwa.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

public class StyledAlertDialog {

	/**
	 * Callback for the message dialog; a method is only ever invoked for a button that was
	 * actually added, so implementations may leave the others empty.
	 */
	public interface StyledAlertListener 
	{
		void onPositiveButtonClick(DialogInterface dialog, int which);
		void onNegativeButtonClick(DialogInterface dialog, int which);
		void onNeutralButtonClick(DialogInterface dialog, int which);
	}
	
	private StyledAlertDialog() {
		// Prevent an instance from getting created.
	}
	
	/**
	 * A button ID of zero or less leaves that label null, and the String overload then omits the
	 * button; for example passing 0 as neutralButtonResId gives a dialog with only positive and
	 * negative buttons. Title and message IDs are always resolved, so they must name real string
	 * resources.
	 */
	public static AlertDialog show(Context context, int titleResId, int messageResId, int positiveButtonResId, int negativeButtonResId, int neutralButtonResId, final StyledAlertListener listener) {

		// Convert resource IDs to strings
		String title = context.getString(titleResId);
		String message = context.getString(messageResId);
		String positiveButtonText = null;
		String negativeButtonText = null;
		String neutralButtonText = null;
		if (positiveButtonResId > 0) {
			positiveButtonText = context.getString(positiveButtonResId);
		}
		if (negativeButtonResId > 0) {
			negativeButtonText = context.getString(negativeButtonResId);
		}
		if (neutralButtonResId > 0) {
			neutralButtonText = context.getString(neutralButtonResId);
		}
		
		return show(context, title, message, positiveButtonText, negativeButtonText, neutralButtonText, listener);
	}
	
	/**
	 * Buttons are added only when their text is non-empty, since TextUtils.isEmpty treats null and
	 * "" alike. Each click is forwarded to listener when it is non-null; with a null listener a
	 * click just closes the dialog through AlertDialog's default button handling.
	 */
	public static AlertDialog show(
			Context context, String title, String message, String positiveButtonText, 
			String negativeButtonText, String neutralButtonText, final StyledAlertListener listener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		SpannableString titleSpan = new SpannableString(title);
		// The font file name comes from a string resource and is loaded from the app's assets on
		// every call; createFromAsset throws a RuntimeException if no such asset exists.
		Typeface typefaceTitle = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_dialog_title));
		
        // The span runs from 0 to the full length, and SPAN_EXCLUSIVE_INCLUSIVE would also cover
        // text appended at the end. CustomTypefaceSpan receives the dimen resource ID itself, not
        // a resolved pixel size.
        titleSpan.setSpan(new CustomTypefaceSpan("", typefaceTitle, R.dimen.font_dialog_title_size), 0, titleSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Black is set explicitly so the text colour does not depend on the dialog theme.
        titleSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleSpan.length(), 0);
        builder.setTitle(titleSpan); 
        
       
		
		SpannableString messageSpan = new SpannableString(message);
		Typeface typefaceMessage = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_dialog_message));
	    messageSpan.setSpan(new CustomTypefaceSpan("", typefaceMessage, R.dimen.font_dialog_message_text_size), 0, messageSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    messageSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, messageSpan.length(), 0);
	    builder.setMessage(messageSpan);

		
		// Loaded once here and shared by all three button labels.
		Typeface buttonTypeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_dialog_button));

		
		// style the positive button
		if (!TextUtils.isEmpty(positiveButtonText))
		{
			SpannableString buttonSpan = new SpannableString(positiveButtonText);
		    buttonSpan.setSpan(new CustomTypefaceSpan("", buttonTypeface, R.dimen.font_dialog_button_text_size), 0, buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    buttonSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, buttonSpan.length(), 0);
		    // The anonymous handler captures the final listener parameter; which is the button
		    // constant AlertDialog passes, DialogInterface.BUTTON_POSITIVE for this button.
		    builder.setPositiveButton(buttonSpan, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null)
					{
						listener.onPositiveButtonClick(dialog, which);
					}
				}
			});
		}
		
		
		// style the negative button
		if (!TextUtils.isEmpty(negativeButtonText))
		{
			SpannableString buttonSpan = new SpannableString(negativeButtonText);
		    buttonSpan.setSpan(new CustomTypefaceSpan("", buttonTypeface, R.dimen.font_dialog_button_text_size), 0, buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    buttonSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, buttonSpan.length(), 0);
		    builder.setNegativeButton(buttonSpan,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null )
					{
						listener.onNegativeButtonClick(dialog, which);
					}
				}
			});
		}
		
		// style the neutral button
		if (!TextUtils.isEmpty(neutralButtonText))
		{
			SpannableString buttonSpan = new SpannableString(neutralButtonText);
		    buttonSpan.setSpan(new CustomTypefaceSpan("", buttonTypeface, R.dimen.font_dialog_button_text_size), 0, buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    buttonSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, buttonSpan.length(), 0);
		    builder.setNeutralButton(buttonSpan, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null)
					{
						listener.onNeutralButtonClick(dialog, which);
					}
				}
			});
		}
		
		// Created before show() so the same instance can be returned to the caller.
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		return alertDialog;
	}

	/**
	 * Items come from a string-array resource; a cancelTextResId of zero or less means no cancel
	 * button is shown.
	 */
	public static AlertDialog show(Context context, int titleResId,
			int selectionResId, DialogInterface.OnClickListener onClickListener,
			int cancelTextResId) {
		
		String [] selection = context.getResources().getStringArray(selectionResId);
		return show (context, titleResId, selection, onClickListener, cancelTextResId);
	}
	
	/**
	 * Only the title and cancel label are resolved; the item array is passed through unchanged.
	 */
	public static AlertDialog show(Context context, int titleResId,
			String [] selection, DialogInterface.OnClickListener onClickListener,
			int cancelTextResId) {
	
		// need to convert the title resource id into a string for showing the dialog
		String title = context.getString(titleResId);
		String cancelText = null;
		
		if (cancelTextResId > 0) {
			cancelText = context.getString(cancelTextResId);
		}
		
		return show (context, title, selection, onClickListener, cancelText);
		
	}
	
	/**
	 * Tapping an item calls onClickListener with that item's index in selection as which. The
	 * cancel button gets a null listener, so it only closes the dialog. A null selection array
	 * fails at selection.length.
	 */
	public static AlertDialog show(Context context, String title, String [] selection,
			DialogInterface.OnClickListener onClickListener, String cancelText) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		SpannableString titleSpan = new SpannableString(title);
		Typeface typefaceTitle = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_dialog_title));
        titleSpan.setSpan(new CustomTypefaceSpan("", typefaceTitle, R.dimen.font_dialog_title_size), 0, titleSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        titleSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleSpan.length(), 0);
        builder.setTitle(titleSpan); 
        
        // selectionSpan[i] holds the styled form of selection[i], so the index reported to
        // onClickListener also indexes the caller's array.
        SpannableString [] selectionSpan = new SpannableString [selection.length];
        
        for (int i = 0; i < selection.length; i++) {
        	SpannableString messageSpan = new SpannableString(selection[i]);
			Typeface typefaceSelection = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_dialog_message));
		    messageSpan.setSpan(new CustomTypefaceSpan("", typefaceSelection, R.dimen.font_dialog_message_text_size), 0, messageSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    messageSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, messageSpan.length(), 0);
        	selectionSpan[i] = messageSpan;
        }
		
        
		builder.setItems(selectionSpan, onClickListener);
		    
		    
		Typeface buttonTypeface = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_dialog_button));
		
		if (!TextUtils.isEmpty(cancelText))
		{
			SpannableString buttonSpan = new SpannableString(cancelText);
		    buttonSpan.setSpan(new CustomTypefaceSpan("", buttonTypeface, R.dimen.font_dialog_button_text_size), 0, buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    buttonSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, buttonSpan.length(), 0);
		    builder.setNegativeButton(buttonSpan, null );
		}
		
		// Lets the Back key dismiss the list without choosing an item.
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();

		dialog.show();
		
		return dialog;
		
	}

	/**
	 * The returned ProgressDialog stays on screen until the caller dismisses or cancels it.
	 */
	public static ProgressDialog show(Context context, int messageResId,
			DialogInterface.OnCancelListener cancelListener) {

		String message = context.getString(messageResId);
		
		return show (context, message, cancelListener);
	}
	
	
	/**
	 * Shows an indeterminate spinner drawn with the app's loading_circle drawable instead of the
	 * default animation, with the message styled like the message dialog. cancelListener is
	 * attached only when non-null and runs when the dialog is cancelled, for example with the Back
	 * key.
	 */
	public static ProgressDialog show(Context context, String message,
			DialogInterface.OnCancelListener cancelListener) {

		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		
		progressDialog.setIndeterminateDrawable(context.getResources()
				.getDrawable(R.drawable.loading_circle));
		
		SpannableString messageSpan = new SpannableString(message);
		Typeface typefaceMessage = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_dialog_message));
	    messageSpan.setSpan(new CustomTypefaceSpan("", typefaceMessage, R.dimen.font_dialog_message_text_size), 0, messageSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    messageSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, messageSpan.length(), 0);
	    progressDialog.setMessage(messageSpan);
		
	    if (cancelListener != null )
	    {
	    	progressDialog.setOnCancelListener(cancelListener);
	    }

		progressDialog.show();

		return progressDialog;
	}
	
}
