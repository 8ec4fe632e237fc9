package core2.maz.com.core2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a feed of three sections (the first with a group of two banners, the second with none, the
 * third locked), each section reached by a tap on its tab shows its own banners and CTA bar, also
 * when it is returned to.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionTabsTest {
    @Rule
    public Core2ServerRule server = new Core2ServerRule("core2-tabs");

    @Test
    public void eachSectionShowsItsBannersAndCtaWhenReachedByItsTab() {
        MainActivity main = Core2ServerRule.openMain();
        View banner = main.findViewById(R.id.bannerContainer);
        View cta = main.findViewById(R.id.cta);
        ViewPager banners = main.findViewById(R.id.customViewPager);
        // The first section is shown at start with its group of two banners.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, banners.getAdapter().getCount());

        tapTab(main, 1);
        // The second section has no banners and no CTA bar.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, cta.getVisibility());

        tapTab(main, 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, banners.getAdapter().getCount());
        // Coming back, the first section shows its two banners again, and still no CTA bar.
        assertEquals(View.GONE, cta.getVisibility());

        tapTab(main, 2);
        assertEquals(View.GONE, banner.getVisibility());
        // The third section is locked, so its CTA bar shows and no banners do.
        assertEquals(View.VISIBLE, cta.getVisibility());

        tapTab(main, 1);
        // After the locked section, the CTA bar must hide again rather than carry over.
        assertEquals(View.GONE, cta.getVisibility());
    }

    /**
     * Tab selection changes the page. The idle lets the page-change listeners update banners and
     * CTA before the caller checks them.
     */
    private static void tapTab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
