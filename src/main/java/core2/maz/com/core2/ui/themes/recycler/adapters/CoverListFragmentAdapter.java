/*
 * Shows a list of Menu covers in a RecyclerView, with two row kinds. Header, ad and extra items
 * get an ad layout that is hidden on bind, and every other item gets a cover row. setData works
 * out each cover row's state from files already on external storage and from the shared
 * AppFeedManager.progressMap, which maps item identifiers to download percent. That state is one
 * of: available offline, downloading, a download button, or save/share icons. Clicks go through
 * handleClickEvent, which passes them to the RecyclerFragment, starts a DownloadZipAynkTask, or
 * asks before deleting an offline copy. The context must be a MainActivity, because it is cast for
 * lock checks and dialogs.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter whose positions index straight into coverList for both binding and click handling, so
 * the list and the adapter must change together.
 */
public class CoverListFragmentAdapter extends RecyclerView.Adapter<CoverListFragmentAdapter.MainViewHolder> {
    /**
     * Backing list shared with the caller; getItemViewType, onBindViewHolder and click handling
     * all read it by position.
     */
    private ArrayList<Menu> coverList;
    /**
     * Target image width in pixels: it sets the cover image width, the progress bar width, and the
     * image size asked of ImageCoverHandler.
     */
    private int width;
    private RecyclerFragment recyclerFragment;
    private Context context;
    private Activity activity;
    private int sectionIdentifier;
    private Typeface typeface;
    /**
     * Asset font that setData applies to titles only in Bloomberg builds.
     */
    private String fontName = "BWHaasHead-55Roman.otf";
    /**
     * When this is 1, rows with no download option show the save/share bar; any other value hides
     * it.
     */
    private int contentType;

    /**
     * The context is cast to Activity straight away, so passing a non-Activity context throws
     * ClassCastException here.
     */
    public CoverListFragmentAdapter(Context context, ArrayList<Menu> coverList, int sectionIdentifier, RecyclerFragment recyclerFragment, int contentType, int imageWidth) {
        this.context = context;
        activity = (Activity) context;
        this.coverList = coverList;
        this.recyclerFragment = recyclerFragment;
        this.sectionIdentifier = sectionIdentifier;
        this.contentType = contentType;
        this.width = imageWidth;
        // The font is loaded only when AppUtils.isEmpty(context) is false.
        if (!AppUtils.isEmpty(context)) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder for view type 0 (header/ad/extra); onBindViewHolder hides its view instead of filling
     * it.
     */
    public class AdViewHolder extends MainViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for cover rows; it both shows an item's state and acts as the click listener for
     * every control in the row.
     */
    public class CoverListViewHolder extends MainViewHolder implements View.OnClickListener {

        @BindView(R.id.download)
        ImageView download;
        @BindView(R.id.coverItemImage)
        MazImageView coverItemImage;
        @BindView(R.id.imageViewCoverPlayVideo)
        ImageView imageViewCoverPlayVideo;
        @BindView(R.id.downloading)
        TextView downloading;
        @BindView(R.id.coverListItemTitle)
        TextView coverListItemTitle;
        @BindView(R.id.offlineAvail)
        LinearLayout offlineAvail;
        @BindView(R.id.linLay_save_share_options)
        LinearLayout linLay_save_share_options;
        @BindView(R.id.save)
        ImageView save;
        @BindView(R.id.progressBar)
        ProgressBar progressBar;
        @BindView(R.id.share)
        ImageView share;

        /**
         * Binds the views, then makes the progress bar as wide as the cover image and 2 dp tall.
         */
        public CoverListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            int progressbarHeight = Math.round(AppUtils.dipToPixels(context, 2));
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.width = width;
            params.height = progressbarHeight;
            progressBar.setLayoutParams(params);


            // Clicks do not read these tags; handleClickEvent gets the position from
            // getAdapterPosition at click time.
            download.setTag(getAdapterPosition());
            progressBar.setTag(getAdapterPosition());
            coverItemImage.setOnClickListener(this);
            download.setOnClickListener(this);
            save.setOnClickListener(this);
            share.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            save.setOnClickListener(this);
            share.setOnClickListener(this);
            // Bloomberg builds tint the save and share icons black; other builds use the secondary
            // color from the cached app feed.
            if (AppConstants.isBloomberg()) {
                save.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                share.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            } else {
                Feed feedObject = CachingManager.getAppFeed();
                save.setColorFilter(CachingManager.getSecondaryColor(feedObject, context), PorterDuff.Mode.MULTIPLY);
                share.setColorFilter(CachingManager.getSecondaryColor(feedObject, context), PorterDuff.Mode.MULTIPLY);
            }
        }

        /**
         * Resets every control in the row for the given item, because recycled holders keep the
         * visibility and progress of the last item they showed.
         */
        public void setData(Menu coverObject) {
            if (AppConstants.isBloomberg() && typeface != null) {
                coverListItemTitle.setTypeface(typeface);
            }
            coverListItemTitle.setText(coverObject.getTitle());
            // The image height keeps the item's aspect ratio with integer math, so widtHeight[0]
            // must be non-zero. For example, width 300 with {4, 3} gives a height of 300 * 3 / 4 =
            // 225.
            int[] widtHeight = AppUtils.getHeightAndWidth(coverObject.getWidth(), coverObject.getHeight());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * widtHeight[1] / widtHeight[0]);
            coverItemImage.setLayoutParams(params);
            String imageUrl = ImageCoverHandler.getBestImageUrl(coverObject.getSizes(), width, coverObject.getImage());
            // The cover image loads unless progressMap has an entry for this identifier; if the
            // map is null or empty, it always loads.
            if (AppFeedManager.progressMap != null && !AppFeedManager.progressMap.isEmpty()) {
                if (!AppFeedManager.progressMap.containsKey(coverObject.getIdentifier())) {
                    ImageCoverHandler.loadImage(coverObject.getImage(), imageUrl, coverItemImage);
                }
            } else {
                ImageCoverHandler.loadImage(coverObject.getImage(), imageUrl, coverItemImage);
            }
            // Shows the play overlay only for "vid" and "audio" types, matched case-insensitively.
            if ("vid".equalsIgnoreCase(coverObject.getType()) || "audio".equalsIgnoreCase(coverObject.getType())) {
                imageViewCoverPlayVideo.setVisibility(View.VISIBLE);
            } else {
                imageViewCoverPlayVideo.setVisibility(View.GONE);
            }
            boolean isDownloaded = false;
            File root;
            // Offline check, by kind. A menu with an hpub URL counts as downloaded when
            // Hpubs/<id>/book.json exists. A menu with a download URL counts when Hpubs/<id> has
            // any file. A pdf counts when Pdfs/<id>.pdf exists. Any other type is never treated as
            // downloaded.
            if (coverObject.getType() != null && coverObject.getType().equals("menu") && coverObject.getHpubUrl() != null) {
                root = FileManager.getFolderOnExternalDirectory("Hpubs/" + coverObject.getIdentifier());
                String filePath = root.getAbsolutePath();
                File file = new File(filePath + "/book.json");
                isDownloaded = file.exists();

            } else if (coverObject.getType() != null && coverObject.getType().equals("menu") && coverObject.getDownloadUrl() != null) {
                root = FileManager.getFolderOnExternalDirectory("Hpubs/" + coverObject.getIdentifier());
                File[] list = root.listFiles();
                if (list != null && list.length != 0) {
                    isDownloaded = true;
                }
            } else if (coverObject.getType() != null && coverObject.getType().equals("pdf")) {
                root = FileManager.getFolderOnExternalDirectory("Pdfs");
                String filePath = root.getAbsolutePath();
                File file = new File(filePath, "/" + coverObject.getIdentifier() + ".pdf");
                if (file.exists()) {
                    isDownloaded = true;
                }
            }
            // File is available offline
            if (isDownloaded && !AppFeedManager.progressMap.containsKey(coverObject.getIdentifier())) {
                download.setVisibility(View.GONE);
                downloading.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.VISIBLE);
                linLay_save_share_options.setVisibility(View.GONE);
            } else if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(coverObject.getIdentifier())) {
                offlineAvail.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                downloading.setVisibility(View.VISIBLE);
                linLay_save_share_options.setVisibility(View.GONE);
            } else {
                ((MainActivity) activity).isLocked(coverObject);
                // The download button appears only when the item allows downloads and is a pdf
                // (any case), an hpub, or a menu with an hpub or download URL.
                if (coverObject.isShowDownload() && ("pdf".equalsIgnoreCase(coverObject.getType()) || "hpub".equals(coverObject.getType()) || ("menu".equals(coverObject.getType()) && coverObject.getHpubUrl() != null) || ("menu".equals(coverObject.getType()) && coverObject.getDownloadUrl() != null))) {
                    download.setVisibility(View.VISIBLE);
                    downloading.setVisibility(View.GONE);
                    offlineAvail.setVisibility(View.GONE);
                    linLay_save_share_options.setVisibility(View.GONE);
                } else {
                    // Rows with no download option show save/share only when contentType is 1,
                    // with the save icon state taken from the saved list.
                    if (contentType == 1) {
                        download.setVisibility(View.GONE);
                        downloading.setVisibility(View.GONE);
                        offlineAvail.setVisibility(View.GONE);
                        linLay_save_share_options.setVisibility(View.VISIBLE);
                        handleSaveStatus(coverObject, save);
                    } else {
                        download.setVisibility(View.GONE);
                        downloading.setVisibility(View.GONE);
                        offlineAvail.setVisibility(View.GONE);
                        linLay_save_share_options.setVisibility(View.GONE);
                    }
                }
            }
            // Clears progress left over from the item this holder showed before.
            progressBar.setProgress(0);
            if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(coverObject.getIdentifier())) {
                // A stored percent of 100 ends the download on the next bind. For example, {id:
                // 100} removes id from the shared map, switches the row to the offline badge, and
                // resets the bar to 0.
                progressBar.setProgress(AppFeedManager.progressMap.get(coverObject.getIdentifier()));
                if (progressBar.getProgress() == 100) {
                    AppFeedManager.progressMap.remove(coverObject.getIdentifier());
                    offlineAvail.setVisibility(View.VISIBLE);
                    download.setVisibility(View.GONE);
                    downloading.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
            } else {
                progressBar.setProgress(0);
            }

            // Runs after the state checks above, so deeplink items always lose every download,
            // offline and save/share control, whatever was set before.
            if ("deeplink".equalsIgnoreCase(coverObject.getType())) {
                download.setVisibility(View.GONE);
                downloading.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.GONE);
                linLay_save_share_options.setVisibility(View.GONE);
            }
            // Share is hidden for "menu" items and shown for every other type, deeplinks included.
            share.setVisibility("menu".equalsIgnoreCase(coverObject.getType()) ? View.GONE : View.VISIBLE);
        }

        /**
         * Passes the holder's current adapter position, so the item is looked up at click time
         * rather than at bind time.
         */
        public void onClick(View v) {
            handleClickEvent(v, getAdapterPosition());
        }

        /**
         * Sends the click to an action by view id: open the item, start a download, delete an
         * offline copy, toggle save, or share.
         */
        public void handleClickEvent(View v, int position) {
            final Menu coverObject = coverList.get(position);
            switch (v.getId()) {
                case R.id.coverItemImage:
                    recyclerFragment.onRowClickedEvent(coverObject, position);
                    break;
                case R.id.download:
                    // The download path needs a connection, an unlocked item, and fewer than 5
                    // active entries in progressMap. Each failed check shows a message and leaves
                    // the row as it was.
                    if (AppUtils.isInternetAvailableOnDevice()) {
                        if (((MainActivity) activity).isLocked(coverObject)) {
                            UiUtil.showAlertDialog(((MainActivity) context), context.getString(R.string.feed_locked_download_msg), false);

                            return;
                        }
                        // Caps downloads at 5 at once: with 5 or more identifiers in progressMap,
                        // a toast is shown and no task starts.
                        if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                            Toast.makeText(context.getApplicationContext(), context.getString(R.string.txt_download_count), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The row switches to the downloading label before the URL is built.
                        download.setVisibility(View.GONE);
                        downloading.setVisibility(View.VISIBLE);
                        offlineAvail.setVisibility(View.GONE);
                        linLay_save_share_options.setVisibility(View.GONE);
                        String downloadUrl = null;
                        // The URL is the item's hpub, download or content URL with
                        // AppFeedManager.getSignature() appended, chosen by type in that order.
                        // Any exception, such as a null type, is printed and leaves downloadUrl
                        // null.
                        try {
                            Menu coverObject1 = coverList.get(getAdapterPosition());
                            if (coverObject1.getType().equals("hpub") || (coverObject1.getType().equals("menu") && coverObject1.getHpubUrl() != null)) {
                                downloadUrl = coverObject1.getHpubUrl() + AppFeedManager.getSignature();
                            } else if (coverObject1.getType().equals("menu") && coverObject1.getDownloadUrl() != null) {
                                downloadUrl = coverObject1.getDownloadUrl() + AppFeedManager.getSignature();
                            } else if (coverObject1.getType().equals("pdf")) {
                                downloadUrl = coverObject1.getContentUrl() + AppFeedManager.getSignature();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A task starts only when a URL was built. It runs on the shared thread
                        // pool, so it can run alongside other downloads, and it is keyed by the
                        // item identifier.
                        if (downloadUrl != null) {
                            new DownloadZipAynkTask(downloadUrl, coverList.get(getAdapterPosition()).getIdentifier(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            GoogleAnalyaticHandler.logEventToGA("Downloads", "Download", coverObject.getTitle());

                        }
                    } else
                        UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.no_internet_msg), false);
                    break;

                // PDF and "apdf" items point to Pdfs/<id>.pdf; everything else points to the
                // Hpubs/<id> folder. The confirmation dialog decides whether that path is deleted.
                case R.id.offlineAvail:
                    File path = null;
                    if ("pdf".equalsIgnoreCase(coverObject.getType()) || "apdf".equalsIgnoreCase(coverObject.getType())) {
                        path = FileManager.getFolderOnExternalDirectory("Pdfs/" + coverObject.getIdentifier() + ".pdf");
                    } else {
                        path = FileManager.getFolderOnExternalDirectory("Hpubs/" + coverObject.getIdentifier());
                    }
                    showDialog(path, download, downloading, offlineAvail, linLay_save_share_options, coverObject.getTitle());
                    break;
                // Save toggling is handled by the fragment; the holder passes the item, its
                // position and false.
                case R.id.save:
                    recyclerFragment.onSavedIconClickEvent(coverObject, position,false);
                    break;
                case R.id.share:
                    recyclerFragment.handleShare(coverObject);
                    break;
            }
        }
    }

    /**
     * View type 0 inflates the ad layout; any other value inflates a cover row.
     */
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder holder = null;
        if (viewType == 0) {
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad, parent, false);
            holder = new AdViewHolder(adView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_list_item_layout, parent, false);
            holder = new CoverListViewHolder(view);
        }
        return holder;
    }

    /**
     * Ad-type rows stay in the list but are set to GONE, so header, ad and extra items take no
     * visible space.
     */
    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            ((CoverListViewHolder) holder).setData(coverList.get(position));
        }
    }

    /**
     * Gives 0 for a null or empty list, so a null coverList is not dereferenced here.
     */
    @Override
    public int getItemCount() {
        if (coverList != null && coverList.size() > 0) {
            return coverList.size();
        }
        return 0;
    }

    /**
     * "header", "ad" and "extra" (case-insensitive) map to type 0; every other item, including one
     * with a null type, maps to type 1.
     */
    @Override
    public int getItemViewType(int position) {
        Menu menu = coverList.get(position);
        if ("header".equalsIgnoreCase(menu.getType()) || "ad".equalsIgnoreCase(menu.getType()) || "extra".equalsIgnoreCase(menu.getType())) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Common base type that lets this adapter hold both ad and cover holders.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Asks before removing an offline copy. Ok deletes the path recursively, puts the passed row
     * back to the download button, and logs a "Delete Download" event; Cancel does nothing.
     */
    private void showDialog(final File path, final ImageView download, final TextView downloading, final LinearLayout offlineAvail, final LinearLayout linLay_save_share_options, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml(context.getString(R.string.confirm_offline_title)));
        builder.setMessage(context.getString(R.string.confirm_offline_message));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppUtils.deleteRecursive(path);
                download.setVisibility(View.VISIBLE);
                downloading.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.GONE);
                linLay_save_share_options.setVisibility(View.GONE);
                GoogleAnalyaticHandler.logEventToGA("Downloads", "Delete Download", title);
            }
        }).setNegativeButton("Cancel", null).show();

    }

    /**
     * Shows the filled save icon only when the saved list exists, is non-empty and contains this
     * identifier; otherwise it shows the white outline icon.
     */
    private void handleSaveStatus(Menu coverObject, ImageView save) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (CachingManager.getSaveList().contains(coverObject.getIdentifier())) {
                CachingManager.setSaveOrUnSavedIcon(save, true, R.drawable.img_save_filled_icon, context);
            } else {
                CachingManager.setSaveOrUnSavedIcon(save, false, R.drawable.img_save_white, context);
            }
        } else {
            CachingManager.setSaveOrUnSavedIcon(save, false, R.drawable.img_save_white, context);
        }
    }

    /**
     * The row position is used as the item id, so ids follow position rather than item identity
     * when the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
