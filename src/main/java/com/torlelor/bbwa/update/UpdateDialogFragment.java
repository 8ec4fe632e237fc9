/*
 * Shows a titleless update prompt built from an UpdateInfo passed in the fragment's arguments, and
 * decides when the dialog closes whether to end the host activity. Button listeners only set
 * flags, and onDismiss acts on them after the dialog is gone. The update button and the
 * non-finishing dismissal path both record the display time and version in ConfigManager. When the
 * update is mandatory, dismissal always ends the host activity if it is still attached.
 */
package com.torlelor.bbwa.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.UpdateInfo;

import java.util.Date;

public class UpdateDialogFragment extends DialogFragment {

    /**
     * Argument key shared by newInstance and onCreateDialog.
     */
    private static final String UPDATE_INFO_PARCEL = "update_info_parcel";

    private UpdateInfo updateInfo;

    /**
     * Written by the button listeners and read in onDismiss; it stays false if the dialog is
     * dismissed without a button.
     */
    private boolean activityShouldFinish;
    /**
     * Copied from updateInfo in onCreateDialog so onDismiss can force finishing even if no button
     * set activityShouldFinish.
     */
    private boolean userMustUpdate;

    public static UpdateDialogFragment newInstance(UpdateInfo updateInfo) {
        UpdateDialogFragment frag = new UpdateDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(UPDATE_INFO_PARCEL, updateInfo);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The info comes from the arguments Bundle rather than a field set by newInstance, so a
        // fragment recreated by the framework gets the same data.
        updateInfo = getArguments().getParcelable(UPDATE_INFO_PARCEL);
        String updateButtonString = getString(R.string.update_dialog_update_button);
        String exitButtonString = getString(R.string.update_dialog_exit_button);
        String remindButtonString = getString(R.string.update_dialog_remind_button);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage(updateInfo.getNagMessage());
        alertDialogBuilder.setPositiveButton(updateButtonString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A failed browser launch is only logged, and the flag below is still set, so the
                // activity closes anyway.
                try {
                    updateLastDisplayedInfo(updateInfo);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(updateInfo.getDownloadUrl());
                    intent.setData(data);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                activityShouldFinish = true;
            }
        });

        if(updateInfo.userMustUpdate()) {
            userMustUpdate = true;
            alertDialogBuilder.setNegativeButton(exitButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activityShouldFinish = true;
                }
            });
        }
        else {
            alertDialogBuilder.setNegativeButton(remindButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activityShouldFinish = false;
                }
            });
        }

        final AlertDialog nagDialog = alertDialogBuilder.create();
        // Only the nag message and buttons are shown.
        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; a cancel still reaches onDismiss with the flags as
        // last set.
        nagDialog.setCanceledOnTouchOutside(false);

        return nagDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // For example, an optional update closed with the remind button leaves both flags false,
        // so the else branch runs.
        if(activityShouldFinish || userMustUpdate) {
            Activity activity = getActivity();
            if(activity != null) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).endActivity();
                } else {
                    activity.finish();
                }
            }
        }
        else {
            updateLastDisplayedInfo(updateInfo);
        }
    }

    /**
     * Saves the current time in epoch milliseconds and the latest version, which UpdateManager
     * compares against the nag interval and the newly fetched version.
     */
    private void updateLastDisplayedInfo(UpdateInfo updateInfo) {
        Date lastDisplayedDate = new Date();

        ConfigManager.getInstance(getActivity()).setUpdateLastDisplayed(lastDisplayedDate.getTime());
        ConfigManager.getInstance(getActivity()).setUpdateVersionLastDisplayed(updateInfo.getLatestVersion());
    }
}
