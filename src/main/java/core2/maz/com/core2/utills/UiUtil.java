/*
 * Shows and dismisses dialogs for an Activity: a non-cancelable progress dialog with a custom
 * layout and a transparent window, and one-button alerts that either may finish the activity or
 * call a handler. Each show is skipped when the activity is finishing, but the dialog is still
 * returned.
 */
package core2.maz.com.core2.utills;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import core2.maz.com.core2.R;

public class UiUtil {

    /**
     * The dialog is returned even if not shown, so callers can always pass it to dismissDialog,
     * which checks isShowing first.
     */
    public static Dialog showProgressDialog(Activity context) {
        Dialog dialog = new ProgressDialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        if (!context.isFinishing()) {
            dialog.show();
        }
        LayoutInflater inflator = LayoutInflater.from(context);
        View view = inflator.inflate(
                context.getResources().getLayout(R.layout.progress_bar_layout), null);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Null and hidden dialogs are ignored, and any exception from dismiss is swallowed.
     */
    public static void dismissDialog(Dialog d) {
        try {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * With a null activity the message falls back to a toast and null is returned, so callers must
     * handle a null result. The alert is not cancelable, so only Dismiss closes it; with
     * exitForcibly the activity is also finished.
     */
    public static AlertDialog showAlertDialog(final Activity activity, String msg, final boolean exitForcibly) {
        if (activity != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(msg);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",
                    (dialog, which) -> {
                        UiUtil.dismissDialog(alertDialog);
                        if (exitForcibly) {
                            activity.finish();
                        }
                    });
            alertDialog.setCancelable(false);
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
            return alertDialog;
        } else {
            AppUtils.showToast(msg);
            return null;
        }
    }

    /**
     * The activity must not be null here; the handler is optional and runs after the dialog is
     * dismissed.
     */
    public static AlertDialog showAlertDialogWithListener(Activity activity, String msg, OnAlertDismissHandler alertDismissHandler) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    UiUtil.dismissDialog(alertDialog);
                    if (alertDismissHandler != null) {
                        alertDismissHandler.clickOk();
                    }
                });
        alertDialog.setCancelable(false);
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    public interface OnAlertDismissHandler {
        void clickOk();
    }
}
