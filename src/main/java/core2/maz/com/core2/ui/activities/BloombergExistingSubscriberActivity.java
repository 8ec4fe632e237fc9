package core2.maz.com.core2.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import core2.maz.com.core2.R;
import core2.maz.com.core2.utills.AppUtils;

/**
 * Tells an existing print subscriber how to link the subscription and offers the print login;
 * it closes with RESULT_OK (the login screen finishes on request 812).
 */
public class BloombergExistingSubscriberActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_existing_subscriber);
        AppUtils.setStatusBarColor(this);
        findViewById(R.id.existingSubscriberLogin).setOnClickListener(this);
        findViewById(R.id.existingSubscriberClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the login button sets RESULT_OK. Close finishes with the default RESULT_CANCELED,
        // so only a login choice finishes the login screen.
        if (view.getId() == R.id.existingSubscriberLogin) {
            // The print login is started before this screen finishes, so it opens on top as this
            // one closes.
            startActivity(new android.content.Intent(this, PrintSubActivity.class));
            setResult(RESULT_OK);
        }
        finish();
    }
}
