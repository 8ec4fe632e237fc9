/*
 * Drives the purchase helper and the login, store-result and web screens through Robolectric
 * against the server rule's paywall feed, then asks PurchaseHelper whether feed items are locked.
 * The first two tests load the feed with AppFeedManager.refreshFeed before anything else, because
 * locked resolves items by identifier in that loaded feed. The first test signs a new user up
 * through the registration wall. The second hands a store result to handleActivityResultForGoogle.
 * The third reaches a story through openInsiderStory, which MeterSyncTest also calls, and then
 * follows a web link from that story.
 */
package core2.maz.com.core2.features.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.Core2Views;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.WebActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.ui.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/**
 * The paywall feed of the stand-in server (items 501 free, 502 locked, 503 special with its own
 * IAP): an unpaid user, even signed in, reads only the free item, and a store result that was not
 * signed with the licence key unlocks nothing; the web screen opened from a story of a locked feed
 * treats it as locked.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedContentTest {
    /**
     * Started for each test with the paywall data set; the third test reads its address to build
     * the article URL that the story's page loads.
     */
    @Rule
    public Core2ServerRule server = new Core2ServerRule("core2-paywall");

    /**
     * Looks the identifier up in the loaded feed and asks the shared helper, so the feed must be
     * loaded first for the identifier to resolve.
     */
    private static boolean locked(String identifier) {
        return PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem(identifier));
    }

    @Test
    public void signedInUnpaidUserReadsOnlyTheFreeItem() throws Exception {
        AppFeedManager.refreshFeed(false);
        Intent wall = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isRegistrationWall", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, wall).setup().get();
        // Switches the wall from sign-in to sign-up before the fields are filled; idling the main
        // looper lets that switch finish.
        login.findViewById(R.id.textViewDonotHaveAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.editTextLoginEmail)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.editTextLoginPassword)).setText("secret1");
        // The sign-up goes to the server, so the test polls below rather than asserting at once.
        login.findViewById(R.id.textViewCreateAccount).performClick();
        // Polls for up to 15 seconds, idling the main looper every 20 ms so posted callbacks run,
        // until the login screen finishes. On timeout it falls through to the assertion, which
        // then fails.
        long end = System.currentTimeMillis() + 15000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(PersistentManager.isUserAuthenticationDone());
        // A short pause and one more idle let work posted after the login screen finished run
        // before the lock checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // Signed in but unpaid: only 501 opens, and 503, with its own in-app product, stays locked
        // like 502.
        assertFalse(locked("501"));
        assertTrue(locked("502"));
        assertTrue(locked("503"));
    }

    @Test
    public void purchaseResultNotSignedWithTheLicenceKeyUnlocksNothing() throws Exception {
        AppFeedManager.refreshFeed(false);
        // The result names the special item's product but carries a signature that the licence key
        // does not verify.
        Intent result = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"stand_in.special_report\",\"purchaseTime\":1,\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");

        // The helper returns false for this result, and the checks after it show nothing was
        // recorded: 503 stays locked and the product's database entry reads as an empty string.
        assertFalse(PurchaseHelper.getInstance().handleActivityResultForGoogle(1001, Activity.RESULT_OK, result, RuntimeEnvironment.getApplication()));
        assertTrue(locked("503"));
        assertEquals("", PurchaseHelper.getInstance().checkDatabase("stand_in.special_report"));
    }

    /** A web link in a story of a locked feed opens the web screen, which treats the story as locked. */
    @Test
    public void webScreenOfAStoryInALockedFeedIsLocked() {
        // The story page is found by its tag, the story identifier 521.
        WebViewActivity story = openInsiderStory(Core2ServerRule.openMain());
        WebView page = story.findViewById(android.R.id.content).findViewWithTag("521");
        // Calls the page's WebViewClient directly, as a tapped link would, with a minimal request:
        // a GET on the main frame, with a gesture, no redirect and no headers, for an article URL
        // on the server.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(server.getAddress() + "/core2/1001/articles/101.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // The web screen is built from the intent the story screen started, so isLocked reflects
        // what that screen passed on.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(story).getNextStartedActivity()).setup().get();
        assertTrue(web.isLocked);
    }

    /** From the main screen: the first section's locked "Insiders" feed, then its story. */
    static WebViewActivity openInsiderStory(MainActivity main) {
        // Scrolling to the last position and idling lays out the rows at the end of the list,
        // where the tap below looks for the Insiders entry.
        BaseFragment premium = (BaseFragment) main.sectionFragment.get(0);
        RecyclerView list = premium.getView().findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Core2Views.tapText(premium.getView(), "Insiders");
        // Opening the feed changes the section's content, so the looper is idled before the story
        // title is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Core2Views.tapText(premium.getView(), "Insider briefing");
        // The tap starts the story screen by intent; building it from that intent gives the caller
        // a running story.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
