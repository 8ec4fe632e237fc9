/*
 * Defines a clickable preference that opens an email chooser pre-filled from XML attributes. The
 * constructor gathers recipients, a subject, a body and a flag for appending the app version.
 * onClick turns these into an ACTION_SENDTO mailto intent with subject and text extras. The row's
 * caret comes from StyledIntentPreference.
 */
package com.torlelor.bbwa.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class StyledEmailPreference extends StyledIntentPreference {

    /**
     * Recipients in send order: the single recipient attribute first, then each entry of the
     * recipients array.
     */
    private List<String> recipients;
    private String subject;
    private String body;
    /**
     * When true, onClick appends the version name and version code to the subject.
     */
    private boolean addVersion;

    public StyledEmailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.com_torlelor_bbwa_config_StyledEmailPreference);

        recipients = new ArrayList<String>();

        String recipient = ta.getString(1);
        if (!TextUtils.isEmpty(recipient)) {
            recipients.add(recipient);
        }

        subject = ta.getString(2);

        body = ta.getString(3);

        addVersion = ta.getBoolean(4, false);

        // also add any recipients from the recipients array
        try {
            CharSequence entries[] = ta.getTextArray(0);
            if (entries != null) {
                for (CharSequence entry : entries) {
                    recipients.add(entry.toString());
                }
            }
        } finally {
            ta.recycle();  // VERY IMPORTANT
        }
    }

    @Override
    public void onClick() {
        Context context = getContext();

        StringBuilder recipientBuilder = new StringBuilder();
        recipientBuilder.append("mailto:");
        // Joins recipients with commas, so ["a@x", "b@x"] gives "mailto:a@x,b@x". With no
        // recipients the URI is just "mailto:".
        if (recipients.size() > 0) {
            boolean isFirst = true;

            for (String recipient : recipients) {
                if (isFirst)
                    isFirst = false;
                else
                    recipientBuilder.append(",");

                recipientBuilder.append(recipient);
            }
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(recipientBuilder.toString()));

        String version = "";
        int versionCode = 0;
        // If the package lookup fails, version stays empty and versionCode stays 0, so an appended
        // subject reads like "Help  (0)".
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // No subject extra is added when the subject attribute is empty. With addVersion, subject
        // "Help", version 2.1 and code 42 give "Help 2.1 (42)".
        if (!TextUtils.isEmpty(subject)) {
            if (addVersion)
                intent.putExtra(Intent.EXTRA_SUBJECT,  subject + " " + version + " (" + versionCode + ")");
            else
                intent.putExtra(Intent.EXTRA_SUBJECT,  subject);
        }

        // A body attribute is treated as HTML. Without one, the text lists the app version, device
        // model, OS release and, if AnalyticsManager reports one, the user type, one item per
        // line.
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        } else {
            StringBuilder deviceData = new StringBuilder();
            deviceData.append("Bloomberg Businessweek+ Version ").append(version).append(" (").append(versionCode).append(")")
                    .append("\n")
                    .append("Device ").append(android.os.Build.MODEL)
                    .append("\n")
                    .append("OS ").append(android.os.Build.VERSION.RELEASE);

            // add user type (if known)
            String userType = AnalyticsManager.getFlurryUserType();
            if (!TextUtils.isEmpty(userType)) {
                deviceData.append("\n").append(userType);
            }

            intent.putExtra(Intent.EXTRA_TEXT, deviceData.toString());
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // Launches the intent in a new task
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Replaces the flag set above
        }
        // The chooser wrapper lets the user pick which app handles the mail, under the given
        // title.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.pref_send_email)));
    }
}
