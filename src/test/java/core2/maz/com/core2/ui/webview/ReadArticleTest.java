/*
 * Loads the feed from a StandInServer in setUp, then opens WebViewActivity with section "100"'s
 * items the way a row tap would and checks the pager, the loaded page URL, the share intent and
 * the analytics log. It also feeds a WebViewClient a link to reach WebActivity and its error page,
 * and drives the crop result into CustomDialog to check the share and gallery paths. Two tests
 * start from MainActivity through Core2ServerRule.openMain, and the last one switches the base URL
 * to the paywalled feed path partway through. Each test relies on setUp having refreshed the feed
 * before any activity reads it.
 */
package core2.maz.com.core2.ui.webview;

import static core2.maz.com.core2.Core2Views.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.graphics.Bitmap;

import com.soundcloud.android.crop.Crop;
import android.os.Looper;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import android.support.v4.view.ViewPager;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.WebActivity;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * Read an article: a tap on an item of "Top Stories" opens the article pager with the section's
 * list, as BaseActivity.launchActivity builds the intent; the page shown loads the article
 * served for that item, and its share button shares it. A web link in it opens WebActivity, which shows its error page when the
 * load fails. The crop screen's result opens CustomDialog, whose rows share the cropped screenshot or
 * save it in the gallery. A row tap from the main screen pages only through readable, metered items.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadArticleTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/server/data"), 0);
        // The base URL is built from the port, with "/core2/" as the feed path; the paywall test
        // later swaps in a different path on the same server.
        System.setProperty("core2.base.url", "http://localhost:" + server.getPort() + "/core2/");
        // The feed is refreshed here so that openArticle can read section "100"'s items from
        // AppFeedManager.
        AppFeedManager.refreshFeed(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
    }

    /**
     * Builds the intent with the whole item list, the chosen item and its index, then idles so the
     * pager has created its pages before the test inspects them.
     */
    private WebViewActivity openArticle(int position) {
        ArrayList<Menu> menus = AppFeedManager.getMenus("100");
        assertNotNull("the section's items are loaded", menus);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("menus", menus);
        intent.putExtra("menu", menus.get(position));
        intent.putExtra("position", position);
        intent.setAction(Intent.ACTION_VIEW);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tappedArticleShowsServedContent() throws Exception {
        WebViewActivity activity = openArticle(1);

        // Position 1 of section "100" is the item with identifier "102".
        assertEquals("102", activity.getSelectedMenu().getIdentifier());
        // Each pager page is a WebView tagged with its item's identifier, which is how the test
        // finds it.
        WebView page = activity.findViewById(android.R.id.content).findViewWithTag("102");
        assertNotNull("the article's page is in the pager", page);
        String url = shadowOf(page).getLastLoadedUrl();
        // startsWith rather than equals, so anything the activity appends after the article path
        // is allowed.
        assertTrue(url, url.startsWith("http://localhost:" + server.getPort() + "/core2/1001/articles/102.html"));
        // The served HTML is fetched separately to confirm that the URL points at the article's
        // real content.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Chip makers race to add capacity"));
        }

        // The share button starts a chooser; the ACTION_SEND intent with the article's subject is
        // wrapped inside it as EXTRA_INTENT.
        activity.findViewById(R.id.imageViewShareArticle).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Chip makers race to add capacity", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** An article opened past the first page is logged as one screen view (a hit to each tracker). */
    @Test
    public void articleOpenedPastTheFirstPageIsLoggedOnce() {
        // The log is cleared so that only hits from this one article open are counted.
        ShadowLog.clear();
        WebViewActivity activity = openArticle(1);
        // Screen views carry the item's path in the "cd" parameter, so only hits for this article
        // match.
        String screen = "&cd=" + GoogleAnalyaticHandler.getItemPath(activity.getSelectedMenu());
        int hits = 0;
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GAv4")) {
            hits += hit.msg.contains(screen) ? 1 : 0;
        }
        // A count of 4 would mean the screen view was sent twice to each tracker.
        assertEquals(2, hits);
    }

    @Test
    public void webLinkOpensWebActivityWithErrorPageOnFailure() {
        WebViewActivity activity = openArticle(0);
        WebView page = activity.findViewById(android.R.id.content).findViewWithTag("101");
        // Port 1 on localhost has nothing listening, so the load fails.
        String link = "http://localhost:1/unreachable.html";
        // The article page's client is called directly with a minimal request built by request(),
        // as if the user tapped the link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(link));

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("web_url_key"));
        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(link, shadowOf(webActivity.mWebView).getLastLoadedUrl());
        // Simulates the load failure by calling the client's error callback with the failing URL.
        shadowOf(webActivity.mWebView).getWebViewClient().onReceivedError(webActivity.mWebView, -2, "unreachable", link);
        // After the error, the WebView is switched to the bundled asset error page.
        assertEquals("file:///android_asset/myerrorpage.html", shadowOf(webActivity.mWebView).getLastLoadedUrl());
    }

    /** A page opened for an article not in the feed (as the themes do) ignores toolbar taps rather than crashing. */
    @Test
    public void webPageOfAnArticleNotInTheFeedIgnoresToolbarTaps() {
        MainActivity main = Core2ServerRule.openMain();
        // Both URLs point at port 1, so nothing for this page exists in the feed.
        MainActivity.callInternalWebActivity("http://localhost:1/gone.html", main, "http://localhost:1/fallback.html");
        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        webActivity.findViewById(R.id.imageViewShareArticle).performClick();
        webActivity.findViewById(R.id.imageViewSaveArticle).performClick();
        // A null result means neither toolbar tap started any activity.
        assertEquals(null, shadowOf(webActivity).getNextStartedActivity());
    }

    @Test
    public void croppedScreenshotIsSharedOrSavedFromTheDialog() throws Exception {
        WebViewActivity activity = openArticle(1);
        // The storage permission is granted so that the gallery-save path is allowed to run.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Robolectric's WebView never gets a frame, so the screenshot fails and the user is told.
        activity.findViewById(R.id.imageViewCrop).performClick();
        assertEquals(activity.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());

        // On a device the crop screen returns the screenshot cropped in place.
        File screenshot = FileManager.saveImageInTempFile(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "screenshot");
        // An empty result intent is enough: the activity opens the dialog from the file on disk.
        activity.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.shareImage).performClick();
        // Tapping share also dismisses the dialog.
        assertFalse(dialog.isShowing());
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content Uri from the app's file provider, not as a raw file
        // path.
        assertEquals("com.torlelor.bbwa.provider", image.getAuthority());
        assertEquals("the shared image is the cropped screenshot", screenshot.getName(), image.getLastPathSegment());

        // A second crop result opens a new dialog, this time for the gallery path.
        activity.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.saveImageInGallery).performClick();
        boolean saved = false;
        // Every recorded insert is scanned, and any insert into the external images table counts
        // as saved.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            saved |= MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri());
        }
        assertTrue("the cropped image is added to the gallery", saved);
    }

    /**
     * A row tap pages through the section's readable items only (not its submenu) and, under
     * metering, only through those the meter allows (here the tapped one).
     */
    @Test
    public void rowTapPagesOnlyReadableAndMeteredItems() {
        MainActivity main = Core2ServerRule.openMain();
        // The tap goes through the first section fragment's row list, so MainActivity builds the
        // pager intent itself.
        tapText(main.sectionFragment.get(0).getView(), "Chip makers race to add capacity");
        ViewPager pages = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.articlePager);
        // The section holds two readable items plus a submenu; the submenu is left out, and the
        // tapped story is the second page.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        // Same server, different feed path: the paywalled feed, whose items are metered.
        System.setProperty("core2.base.url", "http://localhost:" + server.getPort() + "/core2-paywall/");
        MainActivity metered = Core2ServerRule.openMain();
        tapText(metered.sectionFragment.get(0).getView(), "Free to read");
        pages = Robolectric.buildActivity(WebViewActivity.class, shadowOf(metered).getNextStartedActivity()).setup().get().findViewById(R.id.articlePager);
        // Under metering only the tapped free item stays in the pager.
        assertEquals(1, pages.getAdapter().getCount());
        // The pager's context is its hosting WebViewActivity, which is how the selected item is
        // reached.
        assertEquals("501", ((WebViewActivity) pages.getContext()).getSelectedMenu().getIdentifier());
    }

    /**
     * A minimal request for the client: a main-frame GET with a user gesture, not a redirect, with
     * no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
