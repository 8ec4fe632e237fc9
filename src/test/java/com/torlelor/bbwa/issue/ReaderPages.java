/*
 * Stands in for the page script in the hidden reader web views that render pages during a
 * download. On each call it scans every window for ReaderWebView instances. For each cache request
 * URL not yet answered, it builds the cached file path from the URL. It sends the web view client
 * the cache-request link for that file, then calls serializedHTML on the JavaScript bridge with a
 * small page.
 */
package com.torlelor.bbwa.issue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.torlelor.bbwa.reader.ReaderWebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric runs no JavaScript: this plays the part of Reader/scripts/reader.js for the hidden
 * web views that DownloadService renders tablet pages in. For each cache request page it sends
 * the "cache-request" link that BWFinish sends, then hands the serialized page to the bridge.
 */
public final class ReaderPages {
    /**
     * Groups: 1 page kind, 2 last part of the layout name, 3 issue ID, 4 storyID or tocID, 5 the
     * ID, 6 optional text size. Example:
     * story-small-portrait.html#issueID=20240105&storyID=s-20240105-1&textSize=2 gives the file
     * 20240105/s-20240105-1/cached_portrait_2.html.
     */
    private static final Pattern PARAMS = Pattern.compile("/Reader/layouts/(\\w+)-\\w+-(\\w+)\\.html#issueID=([^&]+)&(storyID|tocID)=([^&]+)(?:&textSize=(\\d+))?");
    /**
     * Holds the last URL answered for each web view, so repeated polls answer each load once; weak
     * keys drop web views once they are collected.
     */
    private static final Map<WebView, String> answered = new WeakHashMap<WebView, String>();

    private ReaderPages() {
    }

    public static void answerCacheRequests() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        // Iterates over a copy, so windows added or removed by the calls below do not disturb the
        // loop.
        for (View view : new ArrayList<View>(windows.getViews())) {
            if (!(view instanceof ReaderWebView)) {
                continue;
            }
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url == null || !url.contains("cacheControl=request") || url.equals(answered.get(webView))) {
                continue;
            }
            // Recorded before matching, so a URL the pattern rejects is also not tried again.
            answered.put(webView, url);
            Matcher m = PARAMS.matcher(url);
            if (!m.find()) {
                continue;
            }
            // Story pages map to a per-story cached file named by layout part and text size; other
            // pages map to a toc file under the issue.
            String file = "story".equals(m.group(1))
                    ? m.group(3) + "/" + m.group(5) + "/cached_" + m.group(2) + "_" + m.group(6) + ".html"
                    : m.group(3) + "/toc_" + m.group(5) + ".html";
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "businessweek:cache-request/pages:1/file:" + file);
            Object bridge = shadowOf(webView).getJavascriptInterface("JavascriptResponseInterface");
            try {
                // The bridge is reached by reflection; any lookup or call failure becomes an
                // IllegalStateException that fails the test.
                java.lang.reflect.Method serializedHTML = bridge.getClass().getMethod("serializedHTML", String.class);
                serializedHTML.setAccessible(true);
                serializedHTML.invoke(bridge,
                        "<!DOCTYPE html><html><body><div id=\"page\">" + m.group(5) + "</div></body></html>");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
