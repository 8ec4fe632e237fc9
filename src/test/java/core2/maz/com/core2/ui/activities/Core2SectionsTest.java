/*
 * Walks the main screen's sections and banners with the server rule's default data. The first test
 * builds the launch chain itself and checks the first section's theme and items. It then opens a
 * submenu, switches tabs and comes back, reading the action bar title at each step. top returns
 * the fragment that currently fills a section's container. The banner test opens the main screen
 * through the rule and checks the banner's link and that the banner is hidden on the second
 * section.
 */
package core2.maz.com.core2.ui.activities;

import static core2.maz.com.core2.Core2Views.tapText;
import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.adapter.BannerViewPagerAdapter;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.themes.grid.GridFragment;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.ui.themes.recycler.adapters.ListViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sections: the first section lists its items in the list theme its feed names; a submenu opens
 * over it, another tab shows its own feed, and back returns through the first section's stack. A
 * section with a banner group shows its banners under it, and a tap opens the banner's link.
 */
@RunWith(RobolectricTestRunner.class)
public class Core2SectionsTest {
    @Rule
    public Core2ServerRule server = new Core2ServerRule();

    @Test
    public void switchingSectionsKeepsEachStackAndBackPopsIt() {
        // Launcher, sponsor and main screen are each built from the intent the previous one
        // started, with waits of 15 and 5 seconds.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)).setup().get();
        server.waitFor("the sponsor screen", 15000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
        SponsorActivity sponsor = Robolectric.buildActivity(SponsorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        server.waitFor("the main screen", 5000, () -> shadowOf(sponsor).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(sponsor).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The first section uses the list theme: a RecyclerFragment whose list adapter is a
        // ListViewAdapter.
        Fragment first = top(main, 0);
        assertTrue(first instanceof RecyclerFragment);
        assertTrue(((RecyclerView) first.getView().findViewById(R.id.recyclerView)).getAdapter() instanceof ListViewAdapter);
        assertTrue(texts(first.getView()).contains("Rates hold steady as inflation cools"));
        assertTrue(texts(first.getView()).contains("Chip makers race to add capacity"));
        assertEquals("Top Stories", main.getSupportActionBar().getTitle().toString());

        // Tapping Economy puts a submenu in the first section's container; idling commits that
        // fragment change before top reads it.
        tapText(first.getView(), "Economy");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment economy = top(main, 0);
        assertTrue(texts(economy.getView()).contains("Hiring slows in the service sector"));
        assertEquals("Economy", main.getSupportActionBar().getTitle().toString());

        // The second section shows its own feed in the grid theme. Switching leaves the first
        // section's stack as it was, so coming back still shows Economy on top.
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(main, 1) instanceof GridFragment);
        assertTrue(texts(top(main, 1).getView()).contains("Stocks edge higher in quiet trading"));
        assertEquals("Markets", main.getSupportActionBar().getTitle().toString());

        main.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Economy", main.getSupportActionBar().getTitle().toString());
        // Back pops the submenu instead of finishing, returning the first section to Top Stories.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Top Stories", main.getSupportActionBar().getTitle().toString());
        assertTrue(texts(top(main, 0).getView()).contains("Rates hold steady as inflation cools"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void sectionShowsItsBannerWhichOpensItsLink() {
        MainActivity main = Core2ServerRule.openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerContainer).getVisibility());
        ViewPager banners = main.findViewById(R.id.customViewPager);
        assertTrue(banners.getAdapter() instanceof BannerViewPagerAdapter);
        // The visible banner page is taken as the pager child at the current index.
        View page = banners.getChildAt(banners.getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageViewBanner).getVisibility());

        // A tap starts an ACTION_VIEW intent at the banner's article link.
        page.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("/core2/1001/articles/101.html"));

        // The second section has no banner group, so the container is hidden.
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.bannerContainer).getVisibility());
    }

    /**
     * The section's BaseFragment holds the container, and its child fragment manager gives the
     * fragment on top of that section's stack; the assertion fails early if the view has no
     * container.
     */
    private static Fragment top(MainActivity main, int section) {
        BaseFragment page = (BaseFragment) main.sectionFragment.get(section);
        View container = page.getView().findViewById(R.id.sectionContainer);
        assertTrue(container != null);
        return page.getChildFragmentManager().findFragmentById(R.id.sectionContainer);
    }
}
