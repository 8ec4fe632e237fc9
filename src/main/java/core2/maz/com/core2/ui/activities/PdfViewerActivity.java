/*
 * Opens the PDF item passed in the intent, either straight from a local copy or after starting a
 * background download, and shows it in a PDFView above a horizontal thumbnail strip. The local
 * path is rebuilt from the item's identifier on each use, so the receiver, the startup check and
 * showPdf all look at the same file. A local broadcast receiver is registered in onCreate before
 * any download starts and unregistered in onDestroy. It calls showPdf once a broadcast names this
 * item and the file is on disk. Thumbnail taps come back through pageTapCallback to turn the
 * PDFView to that page.
 */
package core2.maz.com.core2.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.pdfviewer.RenderManager;
import core2.maz.com.core2.features.pdfviewer.ThumbnailAdapter;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.PageTapListener;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;

import java.io.File;

/**
 * Shows a PDF item (extra "Menu"): it is downloaded once into Pdfs/&lt;id&gt;.pdf (with the URL
 * signature), then shown with a strip of page thumbnails; a thumbnail tap turns to its page.
 */
public class PdfViewerActivity extends AppCompatActivity implements PageTapListener {

    /**
     * Set once in onCreate from the "Menu" extra. The receiver and getPdfFile dereference it,
     * which is sound only because onCreate finishes before registering anything when it is null.
     */
    private Menu menu;
    private PDFView pdfView;
    private RecyclerView thumbnailRecycler;
    private View progressContainer;
    /**
     * One instance per activity, handed to every ThumbnailAdapter that showPdf builds.
     */
    private RenderManager renderManager;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both checks are needed. Broadcasts for other items arrive under the same action, and
            // a broadcast alone does not prove the file is there. Each matching broadcast reloads
            // the PDF and builds a fresh adapter.
            if (menu.getIdentifier().equals(intent.getStringExtra("identifier")) && getPdfFile().exists()) {
                showPdf();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        menu = (Menu) getIntent().getSerializableExtra("Menu");
        // Without an item there is nothing to show, so the activity closes before any view or
        // receiver setup.
        if (menu == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(menu.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setToolBarAndStatusBarColor(toolbar, this);
        pdfView = findViewById(R.id.pdfView);
        thumbnailRecycler = findViewById(R.id.thumbnailRecycler);
        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        progressContainer = findViewById(R.id.progressBarDialog);
        renderManager = new RenderManager();
        // Registered before the download is started so that an early broadcast for this item is
        // not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                new IntentFilter("com.torritra.progress_update_receiver"));

        // Three cases: the file exists and is shown at once; it is missing but the device is
        // online, so it is downloaded; or it is missing offline, so an alert is shown.
        if (getPdfFile().exists()) {
            showPdf();
        } else if (AppUtils.isInternetAvailableOnDevice()) {
            // The spinner stays up until showPdf hides it.
            progressContainer.setVisibility(View.VISIBLE);
            new DownloadZipAynkTask(menu.getContentUrl(), menu.getIdentifier(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            UiUtil.showAlertDialog(this, getString(R.string.no_internet_msg), true);
        }
    }

    private File getPdfFile() {
        // For identifier "abc" this is abc.pdf inside the folder FileManager gives for "Pdfs". No
        // File is cached; each call builds a new one.
        return new File(FileManager.getFolderOnExternalDirectory("Pdfs"), menu.getIdentifier() + ".pdf");
    }

    private void showPdf() {
        progressContainer.setVisibility(View.GONE);
        pdfView.fromFile(getPdfFile()).load();
        // The activity is passed as the PageTapListener, so a thumbnail tap ends in
        // pageTapCallback.
        thumbnailRecycler.setAdapter(new ThumbnailAdapter(this, this, getPdfFile(), pdfView, menu.getIdentifier(), renderManager));
    }

    @Override
    public void pageTapCallback(int page) {
        // The page index is passed to jumpTo as the adapter reports it.
        pdfView.jumpTo(page);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }
}
