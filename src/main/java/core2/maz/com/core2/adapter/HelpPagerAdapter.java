/*
 * Pages an onboarding tour with one page per OnBoarding constant, in declaration order, each
 * inflated from that constant's layout. After inflating, the page at each of positions 0 to 3 gets
 * the same asset font on its text views. Positions 0, 1 and 2 also get letter spacing and their
 * tour text set in code. Pages are added to the container when created and removed when destroyed.
 */
package core2.maz.com.core2.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.model.OnBoarding;
import core2.maz.com.core2.utills.customviews.LetterSpacingTextView;

public class HelpPagerAdapter extends PagerAdapter {

    private Activity mContext;

    public HelpPagerAdapter(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The tour length follows the enum, so adding a constant adds a page.
        return OnBoarding.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes the enum's declaration order; values() builds a new array on each
        // call.
        OnBoarding onBoarding = OnBoarding.values()[position];

        LayoutInflater inflater = LayoutInflater.from(mContext);

        ViewGroup layout = (ViewGroup) inflater.inflate(onBoarding.getLayoutResId(), container, false);
        // The font is loaded from assets again for every page created.
        Typeface myfont = Typeface.createFromAsset(mContext.getAssets(), "BWHaasHead-55Roman.otf");
        // Each branch looks up ids that must exist in the matching constant's layout; a missing id
        // gives null and the next call on it throws.
        if (position == 0) {
            TextView tv_starText = layout.findViewById(R.id.welcomeText);
            LetterSpacingTextView letterSpacingTextView = layout.findViewById(R.id.mainText);
            // Spacing is set before the text, and each of these three pages uses the same value of
            // 3.
            letterSpacingTextView.setSpacing(3);
            letterSpacingTextView.setText("Please take a quick tour of some of the new features we’ve added to make your experience better than ever.");
            tv_starText.setTypeface(myfont);
            letterSpacingTextView.setTypeface(myfont);

        } else if (position == 1) {
            LetterSpacingTextView letterSpacingTextView = layout.findViewById(R.id.mainText2);
            letterSpacingTextView.setSpacing(3);
            letterSpacingTextView.setText("The new “BW IQ” section delivers fresh, must-read Businessweek content everyday.");
            letterSpacingTextView.setTypeface(myfont);
        } else if (position == 2) {
            LetterSpacingTextView letterSpacingTextView = layout.findViewById(R.id.mainText3);
            letterSpacingTextView.setSpacing(3);
            letterSpacingTextView.setText("The “Issues” section is where to access weekly issues, now perfectly formatted for your mobile or tablet screens.");
            letterSpacingTextView.setTypeface(myfont);

        } else if (position == 3) {
            TextView tv_starText = layout.findViewById(R.id.startText);
            TextView tv_head1 = layout.findViewById(R.id.head1);
            TextView tv_head2 = layout.findViewById(R.id.head2);
            TextView tv_head3 = layout.findViewById(R.id.head3);
            tv_starText.setTypeface(myfont);
            tv_head1.setTypeface(myfont);
            tv_head2.setTypeface(myfont);
            tv_head3.setTypeface(myfont);
        }
        // The page is attached here and removed again by destroyItem.
        container.addView(layout);

        return layout;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
