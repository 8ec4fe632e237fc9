package core2.maz.com.core2.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.utills.AppUtils;

/**
 * Comments of an article (extras "catId", "articleId"). The comment service needs the Gigya key
 * (R.string.kGigyaAPIKey); without one the screen says comments are unavailable.
 */
public class GigyaCommentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gigya_comment);
        AppUtils.setStatusBarColor(this);
        TextView message = findViewById(R.id.commentMessage);
        // An empty key string turns comments off.
        if (AppUtils.isEmpty(getString(R.string.kGigyaAPIKey))) {
            message.setText(R.string.comments_unavailable);
        } else {
            // The article id fills the format argument. If the extra is absent, Java formatting
            // prints "null".
            message.setText(getString(R.string.comments_for_article, getIntent().getStringExtra("articleId")));
        }
    }
}
