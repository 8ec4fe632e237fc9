/*
 * Builds the consent screen from the cached GDPR data when it exists, keeping the layout's own
 * texts wherever the data is empty. The submit button's enabled state follows the checkboxes.
 * Submit writes the consents to PersistentManager and copies the launching intent's extras into
 * the RESULT_OK data. The policy link opens PrivacyWebActivity with the URL from the cached data.
 */
package core2.maz.com.core2.features.gdpr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.responsemodel.GdprData;
import core2.maz.com.core2.data.api.responsemodel.PrivacyItemData;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;

/**
 * The GDPR consent gate. Extra "type" 0 asks for the partner consent (required to go on) and the
 * third-party consent; type 2 asks only for the third-party consent. Extra "skip" offers a skip
 * that goes on without consent. Submit stores the answers and returns RESULT_OK with the caller's
 * extras; back or skip returns RESULT_CANCELED.
 */
public class DataPrivacyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The checks here only test type == 2 or type != 2, so any value other than 2 behaves like
     * type 0.
     */
    private int type;
    private CheckBox cbPartner, cbThirdParty;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_privacy);
        AppUtils.setStatusBarColor(this);
        // A missing extra means type 0, which asks for both consents.
        type = getIntent().getIntExtra("type", 0);
        boolean skip = getIntent().getBooleanExtra("skip", false);

        TextView tvHeader = findViewById(R.id.tv_privacy_header);
        TextView tvSkip = findViewById(R.id.tv_privacy_skip);
        cbPartner = findViewById(R.id.cb_privacy_partner);
        cbThirdParty = findViewById(R.id.cb_privacy_third_party);
        btnSubmit = findViewById(R.id.btn_privacy_submit);

        GdprData gdprData = CachingManager.getGdprData();
        if (gdprData != null) {
            // A header or submit text is replaced only when the data has a non-empty value.
            if (!AppUtils.isEmpty(gdprData.getHeader_text())) {
                tvHeader.setText(gdprData.getHeader_text());
            }
            if (!AppUtils.isEmpty(gdprData.getSubmit_text())) {
                btnSubmit.setText(gdprData.getSubmit_text());
            }
            if (gdprData.getPrivacy() != null) {
                // A missing item hides its checkbox; a hidden partner box then no longer blocks
                // submit on type 0.
                setItem(cbPartner, gdprData.getPrivacy().getPartner());
                setItem(cbThirdParty, gdprData.getPrivacy().getThird_party());
            }
        }
        if (type == 2) {
            // This runs after setItem, so on type 2 the partner box stays hidden even when the
            // data has a partner item.
            cbPartner.setVisibility(View.GONE);
        }
        cbPartner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmit();
            }
        });
        cbThirdParty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmit();
            }
        });
        // Called once directly because the listeners fire only on later changes.
        updateSubmit();
        btnSubmit.setOnClickListener(this);
        tvSkip.setVisibility(skip ? View.VISIBLE : View.GONE);
        tvSkip.setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
    }

    private void setItem(CheckBox checkBox, PrivacyItemData item) {
        if (item == null) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setText(item.getText());
            // The item's URL is kept as the checkbox tag.
            checkBox.setTag(item.getUrl());
        }
    }

    /**
     * The partner consent must be given on type 0; type 2 needs the third-party box ticked.
     */
    private void updateSubmit() {
        // For example, on type 0 with the partner box shown and unticked, submit is disabled; if
        // missing data hides the partner box, submit is enabled whatever the third-party box
        // shows.
        boolean enabled = type == 2 ? cbThirdParty.isChecked()
                : (cbPartner.getVisibility() != View.VISIBLE || cbPartner.isChecked());
        btnSubmit.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_privacy_submit) {
            if (type != 2) {
                // Type 2 never writes the partner consent. Type 0 reaches here only with the box
                // ticked or hidden, and it records true in both cases.
                PersistentManager.setIsGdprConsent(true);
            }
            // The third-party answer is stored on every submit, and it is false when the box is
            // unticked.
            PersistentManager.setIsThirdPartyGdprConsent(cbThirdParty.isChecked());
            Intent data = new Intent();
            if (getIntent().getExtras() != null) {
                data.putExtras(getIntent().getExtras());
            }
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.tv_privacy_skip) {
            // Skipping stores nothing and returns no data.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.tv_privacy_policy) {
            GdprData gdprData = CachingManager.getGdprData();
            // A null anywhere in this chain, or an empty URL, makes the link do nothing.
            String url = gdprData != null && gdprData.getPrivacy() != null && gdprData.getPrivacy().getMaz() != null
                    ? gdprData.getPrivacy().getMaz().getUrl() : null;
            if (!AppUtils.isEmpty(url)) {
                Intent intent = new Intent(this, PrivacyWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }
}
