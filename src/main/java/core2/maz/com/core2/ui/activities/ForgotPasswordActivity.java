/*
 * Sends a password reset request for one email address and reports the outcome. onClick checks the
 * trimmed address and the connection before any request is made. The progress overlay stays up
 * while the MazConnect call runs. On success the heading and message strings go back to the caller
 * as the result; an error keeps the screen open and shows an alert.
 */
package core2.maz.com.core2.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.model.LoginResponseModel;
import core2.maz.com.core2.data.model.RegisterUserModel;
import core2.maz.com.core2.data.model.UserModel;
import core2.maz.com.core2.managers.ValidationManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;

/**
 * Asks the user-sync server to send a password reset for the entered email (extra "emailText"
 * fills it in). On success it closes with RESULT_OK and the "heading" and "message" that the
 * login screen shows; a failure is shown here.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText forgotEmail;
    private View progressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        AppUtils.setStatusBarColor(this);
        forgotEmail = findViewById(R.id.forgotEmail);
        progressContainer = findViewById(R.id.progressBarDialog);
        if (getIntent().getExtras() != null) {
            // The empty-string default leaves the field blank when the caller passes extras
            // without "emailText".
            forgotEmail.setText(getIntent().getExtras().getString("emailText", ""));
        }
        findViewById(R.id.forgotSubmit).setOnClickListener(this);
        findViewById(R.id.forgotCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forgotCancel) {
            finish();
            return;
        }
        // Because the text is trimmed here, surrounding spaces neither fail validation nor reach
        // the server.
        String email = forgotEmail.getText().toString().trim();
        // isValidEmail also rejects an empty field, so a blank submit gets the invalid-email
        // alert.
        if (!ValidationManager.isValidEmail(email)) {
            UiUtil.showAlertDialog(this, getString(R.string.validation_invalid_email_msg), false);
            return;
        }
        if (!AppUtils.isInternetAvailableOnDevice()) {
            UiUtil.showAlertDialog(this, getString(R.string.no_internet_msg), false);
            return;
        }
        RegisterUserModel request = new RegisterUserModel();
        // Only the email is filled in; the id is 0 and every other field is an empty string.
        request.setApp_user(new UserModel(0, email, "", "", "", ""));
        // Both callback branches hide the overlay again.
        progressContainer.setVisibility(View.VISIBLE);
        MazConnectAPIClient.getRequest().resetPassword(request).enqueue(new MazConnectAPICallback<LoginResponseModel>() {
            @Override
            public void onSuccess(LoginResponseModel response) {
                progressContainer.setVisibility(View.GONE);
                Intent data = new Intent();
                data.putExtra("heading", getString(R.string.forgot_password_heading));
                data.putExtra("message", getString(R.string.forgot_password_sent));
                // RESULT_OK together with the data intent lets the caller show the confirmation
                // after this screen closes.
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                progressContainer.setVisibility(View.GONE);
                // When AppUtils.isEmpty reports the server message as empty, the generic error
                // text is shown instead.
                UiUtil.showAlertDialog(ForgotPasswordActivity.this,
                        AppUtils.isEmpty(errorMessage) ? getString(R.string.error_message) : errorMessage, false);
            }
        });
    }
}
