/*
 * Puts the app where a subscriber stands after one issue download, and returns the Robolectric
 * application. It first initialises the reader, cache and note singletons. It then stores a
 * subscription that is valid for a year and asks for the issue list. Once the cache holds
 * ISSUE_ID, it downloads that issue. Each network step is awaited through the server rule's
 * waitFor, which polls the shared CacheManager, so the steps run strictly in that order.
 */
package com.torlelor.bbwa.issue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadSource;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.reader.ReaderManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Brings the app to where a subscriber stands after the splash screen and one issue download:
 * the managers initialised as SplashScreenTask does, and the issue fetched by DownloadService.
 */
public final class DownloadedIssue {
    public static final String ISSUE_ID = "20240105";

    private DownloadedIssue() {
    }

    public static Application download(BbwaServerRule server) {
        Application app = RuntimeEnvironment.getApplication();
        ReaderManager.getInstance(app).initialize(new Handler(Looper.getMainLooper()));
        CacheManager.getInstance(app).initialize();
        NoteUtils.initialize(app);
        // Seconds since the epoch; the end time adds 365 × 86400 = 31,536,000 seconds, so the
        // subscription outlasts any test run.
        long now = System.currentTimeMillis() / 1000;
        ConfigManager.getInstance(app).setSubscriptionResponse(
                new SubscriptionResponse("valid", 1672531200L, now + 365L * 86400, "token"), "BBA");
        DownloadManager.getInstance(app).downloadIssueList(null);
        server.waitFor("the issue list", 15000,
                () -> CacheManager.getInstance(app).getIssue(ISSUE_ID) != null);
        DownloadManager.getInstance(app).downloadIssue(ISSUE_ID, null, DownloadSource.COVERFLOW, false,
                "The Year Ahead", "January 5, 2024");
        server.waitFor("the issue download", 60000, () -> {
            // Robolectric runs no JavaScript, so each poll answers the hidden pages' cache
            // requests; without this the download never reaches DOWNLOADED and the 60-second wait
            // fails.
            ReaderPages.answerCacheRequests();
            return CacheManager.getInstance(app).getIssueStatus(ISSUE_ID) == DownloadStatus.DOWNLOADED;
        });
        return app;
    }
}
