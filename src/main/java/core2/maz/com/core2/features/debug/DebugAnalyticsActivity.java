/*
 * Debug screen for analytics logging. It mails the analytics or Localytics log file, toggles two
 * staging logging flags stored in PersistentManager, and resets either log file. onCreate binds
 * every clickable text view to the one onClick handler, which branches on the view id. The two
 * status labels are set from the stored flags at start and after each toggle, so the text matches
 * the flag. Views are handled in pairs, so a copy view and its status label perform the same
 * toggle.
 */
package core2.maz.com.core2.features.debug;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import core2.maz.com.core2.R;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DirectoryUtils;

import java.io.File;

public class DebugAnalyticsActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbarContainer;
    private TextView toolbar_title;
    private TextView tv_mail_analytics_logs, tv_mail_localytics_logs, tv_copy_session_logs, tv_copy_localytics_session_logs, tv_analytics_test_alert_status, tv_localytics_test_enable_status;
    private TextView tv_clear_session_logs, tv_clear_localytics_session_logs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_analytics_option_layout);
        // Both toolbar views must be found before setToolbarUI, which uses them.
        toolbarContainer = findViewById(R.id.toolbarContainer);
        toolbar_title = findViewById(R.id.toolbar_title);

        setToolbarUI();

        tv_mail_analytics_logs = findViewById(R.id.tv_mail_analytics_logs);
        tv_mail_analytics_logs.setOnClickListener(this);

        tv_mail_localytics_logs = findViewById(R.id.tv_mail_localytics_logs);
        tv_mail_localytics_logs.setOnClickListener(this);

        tv_copy_session_logs = findViewById(R.id.tv_copy_session_logs);
        tv_copy_session_logs.setOnClickListener(this);

        tv_copy_localytics_session_logs = findViewById(R.id.tv_copy_localytics_session_logs);
        tv_copy_localytics_session_logs.setOnClickListener(this);

        tv_analytics_test_alert_status = findViewById(R.id.tv_analytics_test_alert_status);
        tv_analytics_test_alert_status.setOnClickListener(this);
        tv_localytics_test_enable_status = findViewById(R.id.tv_localytics_test_enable_status);
        tv_localytics_test_enable_status.setOnClickListener(this);

        tv_clear_session_logs = findViewById(R.id.tv_clear_session_logs);
        tv_clear_session_logs.setOnClickListener(this);

        tv_clear_localytics_session_logs = findViewById(R.id.tv_clear_localytics_session_logs);
        tv_clear_localytics_session_logs.setOnClickListener(this);

        // The labels are filled from the stored flags so the screen opens showing the current
        // state.
        setAnalyticsTestAlertStatus();
        setLocalyticsAlertStaus();
    }

    private void setToolbarUI() {
        AppUtils.setToolBarAndStatusBarColor(toolbarContainer, DebugAnalyticsActivity.this);
        // setSupportActionBar comes first so that the getSupportActionBar calls below act on this
        // toolbar.
        setSupportActionBar(toolbarContainer);

        // The built-in title is blanked; the custom toolbar_title view shows the header instead.
        getSupportActionBar().setTitle("");
        // Set Menu back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        toolbar_title.setText(getString(R.string.analytics_header_text));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything saved, including view state. A recreated screen
        // therefore starts from its layout and onCreate alone.
        outState.clear();
    }

    @Override
    public void onClick(View view) {
        // The two mail buttons share one path. They differ only in the subject line and in which
        // log file is read.
        if (view.getId() == R.id.tv_mail_analytics_logs || view.getId() == R.id.tv_mail_localytics_logs) {
            String content;
            String contentType;
            File mLogFile;
            if (view.getId() == R.id.tv_mail_analytics_logs) {
                contentType = "Analytics Logs Report";
                mLogFile = DirectoryUtils.getAnalyticsLogFileObject();
            } else {
                contentType = "Localytics Logs Report";
                mLogFile = DirectoryUtils.getLocalyticsLogFileObject();
            }
            // The whole log file is read into one string and sent as the mail body.
            content = FileManager.readStream(mLogFile);
            sendAnalyticsContentThroughEmail(content, contentType);

        } else if (view.getId() == R.id.tv_copy_session_logs || view.getId() == R.id.tv_analytics_test_alert_status) {
            if (PersistentManager.isAnalyticsLoggedEnableOnStaging()) {
                PersistentManager.setAnalyticsLoggedEnableOnStaging(false);
                tv_analytics_test_alert_status.setText(getResources().getString(R.string.test_alert_disabled));
            } else {
                PersistentManager.setAnalyticsLoggedEnableOnStaging(true);
                tv_analytics_test_alert_status.setText(getResources().getString(R.string.test_alert_enabled));
            }

        } else if (view.getId() == R.id.tv_copy_localytics_session_logs || view.getId() == R.id.tv_localytics_test_enable_status) {

            // Same toggle as above, for the Localytics staging flag, shared by its copy view and
            // its status label.
            if (PersistentManager.isLocalyticsLogsEnableOnStaging()) {
                PersistentManager.setLocalyticsLogsEnableOnStaging(false);
                tv_localytics_test_enable_status.setText(getResources().getString(R.string.test_alert_disabled));
            } else {
                PersistentManager.setLocalyticsLogsEnableOnStaging(true);
                tv_localytics_test_enable_status.setText(getResources().getString(R.string.test_alert_enabled));
            }
        } else if (view.getId() == R.id.tv_clear_session_logs || view.getId() == R.id.tv_clear_localytics_session_logs) {
            File mFileObject;
            if (view.getId() == R.id.tv_clear_session_logs) {
                mFileObject = DirectoryUtils.getAnalyticsLogFileObject();
            } else {
                mFileObject = DirectoryUtils.getLocalyticsLogFileObject();
            }
            // The toast is shown after restFileContent without checking the outcome of that call.
            FileManager.restFileContent(mFileObject);
            Toast.makeText(view.getContext(), getResources().getString(R.string.clear_records), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow arrives as android.R.id.home. onBackPressed and then finish close
        // the screen, and the event is still passed to super.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setAnalyticsTestAlertStatus() {
        // Same check as in the toggle branch, used on open to show the stored state without
        // changing it.
        if (PersistentManager.isAnalyticsLoggedEnableOnStaging())
            tv_analytics_test_alert_status.setText(getResources().getString(R.string.test_alert_enabled));
        else
            tv_analytics_test_alert_status.setText(getResources().getString(R.string.test_alert_disabled));
    }

    /**
     * Same as setAnalyticsTestAlertStatus, but for the Localytics flag and its label.
     */
    private void setLocalyticsAlertStaus() {

        if (PersistentManager.isLocalyticsLogsEnableOnStaging())
            tv_localytics_test_enable_status.setText(getResources().getString(R.string.test_alert_enabled));
        else
            tv_localytics_test_enable_status.setText(getResources().getString(R.string.test_alert_disabled));
    }

    private void sendAnalyticsContentThroughEmail(String mContent, String contentType) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // An ACTION_SEND intent with subject and body extras and no recipient. createChooser lets
        // the user pick any app that accepts this type.
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, contentType);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mContent);

        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }
}
