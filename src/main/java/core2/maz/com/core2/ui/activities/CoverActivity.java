/*
 * Shows an issue's cover and, once its hpub has been unpacked into the issue's folder on external
 * storage, the chapter titles read from its book.json. showBook chooses between these two states.
 * It runs at creation and again on each local broadcast of the progress action, so the list can
 * appear after a download started from the cover button. Tapping a chapter opens the article pager
 * on the matching entry of the menus that AppFeedManager lists for this issue.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.Book;
import core2.maz.com.core2.data.api.responsemodel.Chapter;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.ui.webview.WebViewActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;

import java.io.File;
import java.util.ArrayList;

/**
 * The cover of an hpub issue (extra "menu"; "menu1" and "position" name the chapter to open).
 * Until the issue is downloaded into Hpubs/&lt;id&gt; it offers the download; then it lists the
 * chapters of its book.json and opens them in the article pager.
 */
public class CoverActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Menu menu;
    private ArrayList<Menu> chapters;
    private Button coverAction;
    private ListView chapterList;

    /**
     * Registered in onCreate and removed in onDestroy; each broadcast re-reads the folder instead
     * of reading anything from the intent.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBook();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        AppUtils.setStatusBarColor(this);
        menu = (Menu) getIntent().getSerializableExtra("menu");
        // Without a menu there is no identifier for the folder or the feed lookup, so the screen
        // closes before any view is wired.
        if (menu == null) {
            finish();
            return;
        }
        chapters = AppFeedManager.getMenus(menu.getIdentifier());
        ((TextView) findViewById(R.id.coverTitle)).setText(menu.getTitle());
        ((MazImageView) findViewById(R.id.coverImage)).loadImage(menu.getImage());
        coverAction = findViewById(R.id.coverAction);
        chapterList = findViewById(R.id.chapterList);
        coverAction.setOnClickListener(this);
        chapterList.setOnItemClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                new IntentFilter("com.torritra.progress_update_receiver"));
        showBook();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    private File getBookFolder() {
        return FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
    }

    private void showBook() {
        // book.json is parsed only when the file exists; a folder without it counts as not yet
        // downloaded.
        Book book = new File(getBookFolder(), "book.json").exists() ? AppUtils.getBook(getBookFolder().getAbsolutePath()) : null;
        if (book == null || book.getChapters() == null) {
            coverAction.setVisibility(View.VISIBLE);
            // While the identifier is a key of AppFeedManager.progressMap the button stays
            // disabled; a null map leaves it enabled.
            coverAction.setEnabled(AppFeedManager.progressMap == null || !AppFeedManager.progressMap.containsKey(menu.getIdentifier()));
            // Clearing the adapter drops chapter rows left over from an earlier state.
            chapterList.setAdapter(null);
            return;
        }
        coverAction.setVisibility(View.GONE);
        ArrayList<String> titles = new ArrayList<>();
        for (Chapter chapter : book.getChapters()) {
            titles.add(chapter.getTitle());
        }
        chapterList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onClick(View view) {
        // The checks run in order: a locked issue shows the purchase message, a missing connection
        // shows the offline message, and only then does the download start.
        if (PurchaseHelper.getInstance().isLocked(menu)) {
            UiUtil.showAlertDialog(this, getString(R.string.feed_locked_download_msg), false);
        } else if (!AppUtils.isInternetAvailableOnDevice()) {
            UiUtil.showAlertDialog(this, getString(R.string.no_internet_msg), false);
        } else {
            // The button is disabled at once so a second tap cannot start another download. The
            // thread-pool executor lets the task run alongside other AsyncTasks instead of waiting
            // behind them on the serial default.
            coverAction.setEnabled(false);
            new DownloadZipAynkTask(menu.getHpubUrl(), menu.getIdentifier(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        // The row index comes from the book.json titles, while the extras come from the feed's
        // menus, so the index is clamped: with 5 rows and 3 menus, row 4 opens menu index 2.
        int index = Math.min(position, chapters.size() - 1);
        intent.putExtra("menus", chapters);
        intent.putExtra("menu", chapters.get(index));
        intent.putExtra("position", index);
        intent.putExtra("item_type", true);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }
}
