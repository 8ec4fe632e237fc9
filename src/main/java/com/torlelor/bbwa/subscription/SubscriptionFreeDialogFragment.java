/*
 * Shows a fixed-size, untitled dialog with one OK button and dims the screen behind it. The
 * hosting activity becomes the listener in onAttach only if it implements
 * SubscriptionFreeDialogListener, and onDetach clears it so no callback reaches a detached
 * activity. However the dialog is dismissed, onDismiss records in ConfigManager that the
 * free-subscription dialog was shown and then tells the listener.
 */
package com.torlelor.bbwa.subscription;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;
import com.crittercism.app.Crittercism;

public class SubscriptionFreeDialogFragment extends DialogFragment {

    public interface SubscriptionFreeDialogListener {
        void onDismissFreeDialog(DialogFragment fragment);
    }

    private static final float DIALOG_ALPHA_DIM = 0.6f;
    private SubscriptionFreeDialogListener subscriptionFreeDialogListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface is allowed; the listener then stays null
        // and onDismiss skips the callback.
        if(activity instanceof SubscriptionFreeDialogListener) {
            subscriptionFreeDialogListener = (SubscriptionFreeDialogListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        subscriptionFreeDialogListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Crittercism.leaveBreadcrumb("SubscriptionFreeDialogFragment.onCreateView()");

        // Only the OK button is wired here, and it simply dismisses, which runs onDismiss below.
        View frag = inflater.inflate(R.layout.subscription_free_dialog_layout, null);
        Button okButton = (Button)frag.findViewById(R.id.subscription_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The width and height come from dimension resources in pixels. getDialog() already has a
        // window here because a DialogFragment creates its dialog before its view, so the window
        // can be sized and dimmed now.
        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        int width = context.getResources().getDimensionPixelSize(R.dimen.subscription_free_dialog_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.subscription_free_dialog_height);
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // dimAmount only takes effect with FLAG_DIM_BEHIND added; 0.6 sits between no dimming at 0
        // and full black at 1.
        windowParams.dimAmount = DIALOG_ALPHA_DIM;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return frag;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Activity activity = getActivity();
        // getActivity() can be null after detach; then the shown flag is not saved, but the
        // listener check still runs.
        if(activity != null) {
            ConfigManager configManager = ConfigManager.getInstance(activity);
            configManager.setFreeSubscriptionDialogShown(true);
        }

        if(subscriptionFreeDialogListener != null) {
            subscriptionFreeDialogListener.onDismissFreeDialog(this);
        }
    }
}
