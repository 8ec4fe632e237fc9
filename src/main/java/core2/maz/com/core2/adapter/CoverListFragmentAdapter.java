/*
 * Backs a RecyclerView list of cover cards built from Menu items: header, ad and extra entries
 * become hidden placeholder rows, and every other entry becomes a card with an image, a title and
 * action controls. Binding a card checks the Hpubs and Pdfs folders on disk and the shared
 * AppFeedManager.progressMap to choose between the download, downloading, offline-available and
 * save/share controls. Clicks are routed by view id to starting a DownloadZipAynkTask, deleting an
 * offline copy after a confirm dialog, saving, sharing or opening the item, and selectedItem picks
 * the target screen from the item type. Many of these paths cast the context to MainActivity, so
 * that activity must host the adapter.
 */
package core2.maz.com.core2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.CoverActivity;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.activities.WebViewActivity;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.fragments.BaseFragment;
import core2.maz.com.core2.fragments.CoverListFragment;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Feed;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DownloadZipAynkTask;
import core2.maz.com.core2.utills.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

public class CoverListFragmentAdapter extends RecyclerView.Adapter<CoverListFragmentAdapter.MainViewHolder> {

    private ArrayList<Menu> coverList;
    private Context context;
    /**
     * Section id handed on to replaceFragment when a menu item opens its child list.
     */
    private int sectionIdentifier;
    /**
     * A value of 1 shows the save/share row for items that have no download control; other values
     * hide it.
     */
    private int contentType;
    /**
     * Pixel width shared by every cover image and every progress bar in the list.
     */
    private int width;
    /**
     * Its parent fragment is cast to BaseFragment for replaceFragment, and its activity starts
     * WebViewActivity and CoverActivity for result.
     */
    private CoverListFragment coverListFragment;
    private Activity activity;
    /**
     * Applied to titles only when AppConstants.isBloomberg() is true.
     */
    private Typeface typeface;
    private String fontName;


    /**
     * The context is cast to Activity here and to MainActivity in later handlers, so it must be
     * that activity. The font is loaded from assets once per adapter, so each bind reuses it
     * instead of reading the asset again.
     */
    public CoverListFragmentAdapter(Context context, ArrayList<Menu> coverList, int sectionIdentifier, CoverListFragment coverListFragment, int contentType, int width) {
        this.context = context;
        this.activity = (Activity) context;
        this.coverList = coverList;
        this.coverListFragment = coverListFragment;
        this.sectionIdentifier = sectionIdentifier;
        this.contentType = contentType;
        this.width = width;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "BWHaasHead-55Roman.otf");

    }

    @Override
    public CoverListFragmentAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the ad layout and any other value inflates the cover card, matching
        // the two values that getItemViewType returns.
        MainViewHolder mainViewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad, parent, false);
            mainViewHolder = new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cover_list_item_layout, parent, false);
            mainViewHolder = new CoverListViewHolder(view);
        }

        return mainViewHolder;
    }

    @Override
    public void onBindViewHolder(CoverListFragmentAdapter.MainViewHolder holder, int position) {
        // Placeholder rows are set to GONE, so header, ad and extra entries take no space in the
        // list.
        if (holder instanceof AdViewHolder) {
            AdViewHolder h = (AdViewHolder) holder;
            h.itemView.setVisibility(View.GONE);
        } else {
            ((CoverListViewHolder) holder).setData(coverList.get(position));
        }


    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so the adapter can be built before
        // its data exists.
        return (coverList != null && coverList.size() > 0) ? coverList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Menu menu = coverList.get(position);
        // The literal is the receiver of equalsIgnoreCase, so a null type gives false and the row
        // becomes a card. For example, a type of "AD" gives 0 and "pdf" gives 1.
        if ("header".equalsIgnoreCase(menu.getType()) || "ad".equalsIgnoreCase(menu.getType()) || "extra".equalsIgnoreCase(menu.getType())) {
            return 0;
        }
        return 1;
    }


    /**
     * Shared base type, so onCreateViewHolder can return either holder and onBindViewHolder can
     * branch with instanceof.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds only the ad layout, which onBindViewHolder always hides.
     */
    public class AdViewHolder extends MainViewHolder {

        public AdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Card holder. Its views are bound by ButterKnife, and it listens to its own image, download,
     * offline, save and share views.
     */
    public class CoverListViewHolder extends MainViewHolder implements View.OnClickListener {


        @BindView(R.id.coverItemImage)
        ImageView coverItemImage;
        @BindView(R.id.imageViewCoverPlayVideo)
        ImageView imageViewCoverPlayVideo;
        @BindView(R.id.coverListItemTitle)
        TextView coverListItemTitle;
        @BindView(R.id.download)
        ImageView download;
        @BindView(R.id.downloading)
        TextView downloading;
        @BindView(R.id.offlineAvail)
        LinearLayout offlineAvail;
        @BindView(R.id.linLay_save_share_options)
        LinearLayout linLay_save_share_options;
        @BindView(R.id.save)
        ImageView save;
        @BindView(R.id.share)
        ImageView share;
        @BindView(R.id.progressBar)
        ProgressBar progressBar;

        /**
         * Fields must be bound before the progress bar is touched. The bar is then sized to the
         * adapter width and to 2dp of height rounded to whole pixels.
         */
        public CoverListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            int progressHeight = Math.round(AppUtils.dipToPixels(context, 2));
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = progressHeight;
            progressBar.setLayoutParams(layoutParams);

            download.setTag(getAdapterPosition());
            progressBar.setTag(getAdapterPosition());
            // Every clickable view shares this holder as its listener, and handleClickEvent tells
            // them apart by view id.
            coverItemImage.setOnClickListener(this);
            download.setOnClickListener(this);
            save.setOnClickListener(this);
            share.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            save.setOnClickListener(this);
            share.setOnClickListener(this);

            // MULTIPLY tints the save and share icons, black under the flag and the feed's
            // secondary colour otherwise.
            if (AppConstants.isBloomberg()) {
                save.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                share.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            } else {
                Feed feed = CachingManager.getAppFeed();
                save.setColorFilter((CachingManager.getSecondaryColor(feed, context)), PorterDuff.Mode.MULTIPLY);
                share.setColorFilter((CachingManager.getSecondaryColor(feed, context)), PorterDuff.Mode.MULTIPLY);
            }
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than stored at bind time, so it stays
            // correct after items above it shift.
            handleClickEvent(view, getAdapterPosition());
        }

        /**
         * The position selects the Menu once. Only the download branch reads getAdapterPosition
         * again, for both its URL and its identifier.
         */
        public void handleClickEvent(final View view, final int position) {
            final Menu menu = coverList.get(position);
            switch (view.getId()) {
                case R.id.download:
                    if (AppUtils.isInternetAvailableOnDevice()) {
                        // Five or more entries in progressMap refuse the new download with a
                        // toast. With four active downloads, a fifth can still start.
                        if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                            Toast.makeText(context.getApplicationContext(), context.getString(R.string.txt_download_count), Toast.LENGTH_SHORT).show();
                        } else {
                            String DownloadUrl = null;
                            // The row switches to the downloading state before the URL is worked
                            // out. Later binds take it from there, based on progressMap.
                            download.setVisibility(View.GONE);
                            downloading.setVisibility(View.VISIBLE);
                            offlineAvail.setVisibility(View.GONE);
                            linLay_save_share_options.setVisibility(View.GONE);
                            try {
                                int pos = getAdapterPosition();
                                Menu downloadMenu = coverList.get(pos);
                                // The URL depends on the type. hpub uses the hpub URL, menu
                                // prefers the hpub URL and falls back to the download URL, and pdf
                                // uses the content URL, each with AppFeedManager.getSignature()
                                // appended. Any other type leaves the URL null.
                                if (downloadMenu.getType().equals("hpub")) {
                                    DownloadUrl = downloadMenu.getHpubUrl() + AppFeedManager.getSignature();

                                } else if (downloadMenu.getType().equals("menu")) {
                                    if (downloadMenu.getHpubUrl() != null) {
                                        DownloadUrl = downloadMenu.getHpubUrl() + AppFeedManager.getSignature();
                                    } else if (downloadMenu.getDownloadUrl() != null) {
                                        DownloadUrl = downloadMenu.getDownloadUrl() + AppFeedManager.getSignature();
                                    }

                                } else if (downloadMenu.getType().equals("pdf")) {
                                    DownloadUrl = downloadMenu.getContentUrl() + AppFeedManager.getSignature();

                                }

                            } catch (Exception e) {
                                // An exception here, for example a null type reaching equals, is
                                // printed and leaves DownloadUrl null, so no task starts.
                                e.printStackTrace();
                            }


                            if (DownloadUrl != null) {
                                // THREAD_POOL_EXECUTOR lets several downloads run in parallel
                                // instead of queueing on AsyncTask's serial default executor.
                                new DownloadZipAynkTask(DownloadUrl, coverList.get(getAdapterPosition()).getIdentifier(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                                MParticleHandler.logEventToMParticleServer("Content", "Download", menu.getTitle());
                            }

                        }
                    } else {
                        // Offline taps only show an alert. Nothing changes in the row.
                        UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.no_internet_msg), false);
                    }

                    break;
                case R.id.coverItemImage:
                    onRowClickedEvent(position, menu);
                    break;
                case R.id.save:
                    onSavedIconClickEvent(menu, position);

                    break;
                case R.id.share:
                    ((MainActivity) context).shareFeature(menu, context);
                    break;
                case R.id.offlineAvail:
                    File path = null;
                    // pdf and apdf copies are single files named by identifier under Pdfs, and
                    // other types are folders under Hpubs. showDialog deletes whichever path is
                    // chosen here.
                    if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                        path = FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier() + ".pdf");
                    } else {
                        path = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
                    }

                    showDialog(path, download, downloading, offlineAvail, linLay_save_share_options, menu.getTitle());
                    break;
            }
        }

        /**
         * Steps run in a fixed order: title, image size and load, video badge, control state, then
         * the progress override and finally the deeplink override. Later steps overwrite the
         * visibility that earlier ones set.
         */
        public void setData(Menu menu) {

            if (AppConstants.isBloomberg()) {
                if (typeface != null) {
                    coverListItemTitle.setTypeface(typeface);
                }
            }


            coverListItemTitle.setText(menu.getTitle());


            // Integer maths multiplies before dividing, to keep precision. With height[0] of 3,
            // height[1] of 4 and width 1080, the image is 1080 by 1440. A zero height[0] would
            // throw ArithmeticException.
            int height[] = AppUtils.getHeightAndWidth(menu.getWidth(), menu.getHeight());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width * height[1] / height[0]);
            coverItemImage.setLayoutParams(layoutParams);
            String bestImageUrl = ImageCoverHandler.getBestImageUrl(menu.getSizes(), width, menu.getImage());
            // While this identifier is in progressMap the cover is not reloaded, so rebinding
            // during a download leaves the current image in place.
            if (AppFeedManager.progressMap != null && !AppFeedManager.progressMap.isEmpty()) {
                if (!AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                    ImageCoverHandler.loadImage(context, menu.getImage(), bestImageUrl, coverItemImage);
                }
            } else {
                ImageCoverHandler.loadImage(context, menu.getImage(), bestImageUrl, coverItemImage);
            }


            if ("vid".equalsIgnoreCase(menu.getType())) {
                imageViewCoverPlayVideo.setVisibility(View.VISIBLE);
            } else {
                imageViewCoverPlayVideo.setVisibility(View.GONE);
            }


            // Rules for a copy on disk: a menu with an hpub URL needs Hpubs/<id>/book.json, a menu
            // with a download URL needs a non-empty Hpubs/<id> folder, and a pdf needs
            // Pdfs/<id>.pdf. Any other type counts as not downloaded.
            boolean isFileDownload = false;
            if (menu.getType() != null && menu.getType().equals("menu") && menu.getHpubUrl() != null) {
                String path = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();
                isFileDownload = new File(path + "/" + "book.json").exists();
            } else if (menu.getType() != null && menu.getType().equals("menu") && menu.getDownloadUrl() != null) {
                File[] files = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).listFiles();

                isFileDownload = files != null && files.length != 0;
            } else if (menu.getType() != null && menu.getType().equals("pdf")) {
                String path = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
                isFileDownload = new File(path, "/" + menu.getIdentifier() + ".pdf").exists();
            }

            // A copy on disk shows offline-available only if no download for the same identifier
            // is in progressMap. Otherwise the downloading branch below wins.
            if (isFileDownload && !AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                download.setVisibility(View.GONE);
                downloading.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.VISIBLE);
                linLay_save_share_options.setVisibility(View.GONE);
            } else if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                offlineAvail.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
                downloading.setVisibility(View.VISIBLE);
                linLay_save_share_options.setVisibility(View.GONE);
            } else {

                // Downloadable types with showDownload set get the download button when unlocked
                // and no controls when locked. Failing that, contentType 1 shows the save/share
                // row with its icon refreshed, and everything else hides all controls.
                boolean isLocked = ((MainActivity) activity).isLocked(menu);
                if (menu.isShowDownload() && (menu.getType().equalsIgnoreCase("pdf") ||
                        menu.getType().equals("hpub") ||
                        (menu.getType().equals("menu") && menu.getHpubUrl() != null) ||
                        (menu.getType().equals("menu") && menu.getDownloadUrl() != null))) {
                    if (!isLocked) {

                        download.setVisibility(View.VISIBLE);
                        downloading.setVisibility(View.GONE);
                        offlineAvail.setVisibility(View.GONE);
                        linLay_save_share_options.setVisibility(View.GONE);
                    } else {

                        download.setVisibility(View.GONE);
                        downloading.setVisibility(View.GONE);
                        offlineAvail.setVisibility(View.GONE);
                        linLay_save_share_options.setVisibility(View.GONE);
                    }
                } else if (contentType == 1) {

                    download.setVisibility(View.GONE);
                    downloading.setVisibility(View.GONE);
                    offlineAvail.setVisibility(View.GONE);
                    handleSaveStatus(menu, save);
                    linLay_save_share_options.setVisibility(View.VISIBLE);
                } else {

                    download.setVisibility(View.GONE);
                    downloading.setVisibility(View.GONE);
                    offlineAvail.setVisibility(View.GONE);
                    linLay_save_share_options.setVisibility(View.GONE);
                }

            }
            // The bar resets first so a recycled holder never shows another item's progress. A
            // stored value of 100 removes the entry from progressMap during this bind and turns
            // the row to offline-available.
            progressBar.setProgress(0);
            if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                progressBar.setProgress(AppFeedManager.progressMap.get(menu.getIdentifier()));
                if (progressBar.getProgress() == 100) {
                    AppFeedManager.progressMap.remove(menu.getIdentifier());
                    offlineAvail.setVisibility(View.VISIBLE);
                    download.setVisibility(View.GONE);
                    downloading.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
            } else {
                progressBar.setProgress(0);
            }

            // Deeplinks specific logic
            if ("deeplink".equalsIgnoreCase(menu.getType())) {
                // Runs last, so deeplink rows never show download, offline or save/share controls,
                // whatever the earlier checks chose.
                download.setVisibility(View.GONE);
                downloading.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.GONE);
                linLay_save_share_options.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation before removing an offline copy. On Ok the path is deleted
     * recursively, the passed row views return to the download state and a Delete event is logged.
     * Cancel only closes the dialog.
     */
    private void showDialog(final File path, final ImageView download, final TextView downloading, final LinearLayout offlineAvail, final LinearLayout linLay_save_share_options, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml(context.getString(R.string.confirm_offline_title)));
        builder.setMessage(context.getString(R.string.confirm_offline_message));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.deleteRecursive(path);
                download.setVisibility(View.VISIBLE);
                downloading.setVisibility(View.GONE);
                offlineAvail.setVisibility(View.GONE);
                linLay_save_share_options.setVisibility(View.GONE);
                MParticleHandler.logEventToMParticleServer("Content", "Delete", title);
            }
        }).setNegativeButton("Cancel", null).show();
    }


    /**
     * deeplink items go to MainActivity. Items with a custom URL go to handleCustomUrl, and when
     * metering exists they must be unlocked or pass isMeteringConditionVerify, otherwise the tap
     * does nothing. All other items go to selectedItem.
     */
    public void onRowClickedEvent(final int position, final Menu menu) {
        if ("deeplink".equals(menu.getType())) {
            ((MainActivity) context).deepLinkHandlingForHPub(menu, position, context);
        } else if (coverList.get(position).getCustomUrl() != null) {
            if (MeteringManager.isMeteringExist()) {
                boolean isFeedLocked = ((MainActivity) activity).isLocked(menu);
                if (isFeedLocked && ((MainActivity) activity).isMeteringConditionVerify(menu.getIdentifier(), position, menu.getType(), "deep_link_event_type", menu.getContentUrl(), false)) {
                    handleCustomUrl(menu);
                } else if (!isFeedLocked) {
                    handleCustomUrl(menu);
                }
            } else {
                handleCustomUrl(menu);
            }
        } else {
            selectedItem(menu, position);
        }
    }

    /**
     * A register-type custom URL opens the item only for a signed-in user, with its position
     * looked up by identifier in coverList; other users get the login screen. Any other custom URL
     * is handled as a deeplink.
     */
    private void handleCustomUrl(Menu menu) {
        if (((MainActivity) context).isRegisterTypeCustomUrl(menu)) {
            if (PersistentManager.isUserAuthenticationDone()) {
                selectedItem(menu, AppUtils.getPositionByIdentifierForMenus(coverList, menu.getIdentifier()));
            } else {
                AppUtils.launchLoginActivity(((MainActivity) context), true);
            }
        } else {
            AppUtils.handleDeeplink(((MainActivity) context), menu.getCustomUrl());
        }
    }

    /**
     * The lock state comes from the parent menu for non-menu items and from the item itself for
     * menus. With metering, the lock state is not consulted: saving needs a connection, a
     * signed-in user and MeteringManager's approval for this identifier. Without metering, an
     * unlocked item needs only a signed-in user.
     */
    public void onSavedIconClickEvent(final Menu menu, final int position) {
        boolean isFeedLocked = false;
        if (!"menu".equalsIgnoreCase(menu.getType())) {
            Menu parnetMenu = AppFeedManager.getParent(menu.getIdentifier());
            isFeedLocked = ((MainActivity) activity).isLocked(parnetMenu);

        } else {
            isFeedLocked = ((MainActivity) activity).isLocked(menu);
        }
        if (MeteringManager.isMeteringExist()) {
            if (AppUtils.isInternetAvailableOnDevice()) {
                if (PersistentManager.isUserAuthenticationDone()) {
                    if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menu.getIdentifier())) {
                        handleSaveAction(menu, position);

                    } else {
                        UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
                    }
                } else {
                    ((MainActivity) context).launchLoginActivity(position, "shave_click", menu.getIdentifier(), "");
                }
            } else {
                UiUtil.showAlertDialog(((MainActivity) context), context.getString(R.string.no_internet_msg), false);
            }
        } else {
            if (!isFeedLocked) {
                if (PersistentManager.isUserAuthenticationDone()) {
                    handleSaveAction(menu, position);

                } else {
                    ((MainActivity) context).launchLoginActivity(position, "shave_click", menu.getIdentifier(), "");
                }
            } else {
                UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
            }
        }
    }

    /**
     * Uses the same checks as setData, except that a download-URL folder needs more than one
     * entry. A folder with exactly one file counts as downloaded in setData but not here, so the
     * offline alert in selectedItem still shows.
     */
    private boolean isHpubFileDownloadOnMobile(Menu menu) {
        boolean isDownloadOnMobile = false;
        if (menu.getType() != null && menu.getType().equals("menu") && menu.getHpubUrl() != null) {
            String path = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();
            isDownloadOnMobile = new File(path + "/" + "book.json").exists();
        } else if (menu.getType() != null && menu.getType().equals("menu") && menu.getDownloadUrl() != null) {
            String path = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();
            isDownloadOnMobile = (FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).listFiles().length > 1) ? true : false;
        } else if (menu.getType() != null && menu.getType().equals("pdf")) {
            String path = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
            isDownloadOnMobile = new File(path, "/" + menu.getIdentifier() + ".pdf").exists();
        }
        return isDownloadOnMobile;
    }

    /**
     * Picks the screen by type: web, pdf/apdf, vid/live/fake and image each call
     * MainActivity.handleClickEvent with their own fixed code, and menu opens a child list or a
     * reader. Any other type does nothing.
     */
    private void selectedItem(Menu currDeeplinkMenu, int position) {
        String parentName;
        if (AppUtils.isTypeWeb(currDeeplinkMenu)) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) activity, coverList, position, 10, "", false, false, true, null, "row_click", false);

        } else if ("menu".equals(currDeeplinkMenu.getType())) {

            parentName = currDeeplinkMenu.getTitle();
            String layout = currDeeplinkMenu.getLayout();
            // This path is taken when either the hpub URL or the download URL is set. The hpub
            // branch below is chosen whenever an hpub URL exists.
            if (currDeeplinkMenu.getHpubUrl() != null || currDeeplinkMenu.getDownloadUrl() != null) {
                // Online, the child menus are fetched and the parent fragment switches to them in
                // both branches. Then WebViewActivity opens the first child if the local index
                // file (book.json or <id>.html) exists, otherwise CoverActivity opens with the
                // parent and first child, both with request code 5001. With no children, nothing
                // happens.
                if (AppUtils.isInternetAvailableOnDevice() == true) {
                    ArrayList<Menu> deeplinkMenuArr = AppFeedManager.getMenus(currDeeplinkMenu.getIdentifier());
                    parentName = currDeeplinkMenu.getTitle();
                    layout = currDeeplinkMenu.getLayout();
                    if (deeplinkMenuArr != null && !deeplinkMenuArr.isEmpty()) {
                        Intent intent = null;
                        File indexFile = null;
                        String path = null;
                        if (currDeeplinkMenu.getHpubUrl() != null) {
                            ((BaseFragment) coverListFragment.getParentFragment()).replaceFragment(parentName, sectionIdentifier, deeplinkMenuArr, layout);
                            path = FileManager.getFolderOnExternalDirectory("Hpubs/" + currDeeplinkMenu.getIdentifier()).getAbsolutePath();
                            indexFile = new File(path + "/" + "book.json");
                        } else if (currDeeplinkMenu.getDownloadUrl() != null) {
                            ((BaseFragment) coverListFragment.getParentFragment()).replaceFragment(parentName, sectionIdentifier, deeplinkMenuArr, layout);
                            path = FileManager.getFolderOnExternalDirectory("Hpubs/" + currDeeplinkMenu.getIdentifier()).getAbsolutePath();
                            indexFile = new File(path + "/" + currDeeplinkMenu.getIdentifier() + ".html");
                        }
                        if (indexFile != null && indexFile.exists()) {
                            intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("menu", deeplinkMenuArr.get(0));
                            intent.putExtra("position", 0);
                            intent.putExtra("menus", deeplinkMenuArr);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.putExtra("isComingFromDeepLink", true);
                            coverListFragment.getActivity().startActivityForResult(intent, 5001);
                        } else {
                            intent = new Intent(context, CoverActivity.class);
                            intent.putExtra("menu", currDeeplinkMenu);
                            intent.putExtra("menu1", deeplinkMenuArr.get(0));
                            intent.putExtra("position", 0);
                            coverListFragment.getActivity().startActivityForResult(intent, 5001);
                        }
                    }
                } else {
                    // Offline, an alert appears only when no local copy exists. With a copy
                    // present, the tap opens nothing here.
                    if (!isHpubFileDownloadOnMobile(currDeeplinkMenu)) {
                        UiUtil.showAlertDialog(((MainActivity) context), context.getString(R.string.no_internet_msg), false);
                    }
                }
            } else {

                // A last-viewed menu is stored in AppConstants.currDeeplinkMenu, and its saved
                // URL, if there is one, opens as a deeplink and ends the method early.
                if (currDeeplinkMenu.isLastViewed()) {
                    AppConstants.currDeeplinkMenu = currDeeplinkMenu;
                    String contentUrl = AppUtils.getLastViewedUrl(activity, currDeeplinkMenu.getIdentifier());
                    if (contentUrl != null) {
                        AppUtils.handleDeeplink((MainActivity) activity, contentUrl);
                        return;
                    }
                }
                ArrayList<Menu> deeplinkMenuArr = AppFeedManager.getMenus(currDeeplinkMenu.getIdentifier());
                // A non-empty child list replaces the fragment. An empty or null list does so only
                // for the module layout, through the longer replaceFragment overload. Otherwise
                // nothing happens.
                if (deeplinkMenuArr != null && !deeplinkMenuArr.isEmpty()) {
                    ((BaseFragment) coverListFragment.getParentFragment()).replaceFragment(parentName, sectionIdentifier, deeplinkMenuArr, layout);
                } else if ("module".equalsIgnoreCase(currDeeplinkMenu.getLayout())) {
                    ((BaseFragment) coverListFragment.getParentFragment()).replaceFragment(parentName, sectionIdentifier, deeplinkMenuArr, layout, currDeeplinkMenu, (MainActivity) activity);
                }
            }
        } else if ("pdf".equalsIgnoreCase(currDeeplinkMenu.getType()) || "apdf".equalsIgnoreCase(currDeeplinkMenu.getType())) {

            // Online, a pdf always opens. Offline, it opens only if Pdfs/<id>.pdf exists, and
            // otherwise the tap is silently ignored.
            if (AppUtils.isInternetAvailableOnDevice()) {
                ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) activity, coverList, position, 20, "", false, false, true, null, "row_click", false);
            } else {
                String path = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
                if (new File(path, "/" + currDeeplinkMenu.getIdentifier() + ".pdf").exists()) {
                    ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) activity, coverList, position, 20, "", false, false, true, null, "row_click", false);
                }
            }

        } else if ("vid".equals(currDeeplinkMenu.getType()) || "live".equalsIgnoreCase(currDeeplinkMenu.getType()) || "fake".equalsIgnoreCase(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) activity, coverList, position, 30, "", false, false, true, null, "row_click", false);

        } else if ("image".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) activity, coverList, position, 40, "", false, false, true, null, "row_click", false);
        }
    }

    /**
     * Toggles the saved state: an identifier not in the save list is added (task code 1), one
     * already in it is removed (code 2), and a null or empty list always adds. notifyItemChanged
     * with a payload still reaches onBindViewHolder, which redraws the icon through
     * handleSaveStatus when contentType is 1.
     */
    private void handleSaveAction(final Menu menu, int position) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (!CachingManager.getSaveList().contains(menu.getIdentifier())) {
                new HandleSaveAsynkTask(menu.getIdentifier(), 1).execute();
                AppUtils.addSaveitem(menu);
                notifyItemChanged(position, menu);
                MParticleHandler.logEventToMParticleServer("Content", "Save", menu.getTitle());
            } else {
                new HandleSaveAsynkTask(menu.getIdentifier(), 2).execute();
                AppUtils.removeSaveitem(menu);
                notifyItemChanged(position, menu);
                MParticleHandler.logEventToMParticleServer("Content", "Archive", menu.getTitle());
            }

        } else {
            new HandleSaveAsynkTask(menu.getIdentifier(), 1).execute();
            AppUtils.addSaveitem(menu);
            notifyItemChanged(position, menu);
            // Only this branch prefixes the logged title with AppFeedManager.sectionTitle and a
            // pipe.
            MParticleHandler.logEventToMParticleServer("Content", "Save", AppFeedManager.sectionTitle + "|" + menu.getTitle());
        }
    }

    /**
     * The filled icon means the identifier is in the save list. A missing identifier, a null list
     * or an empty list all give the white icon.
     */
    private void handleSaveStatus(Menu menu, ImageView save) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (CachingManager.getSaveList().contains(menu.getIdentifier())) {
                CachingManager.setSaveOrUnSavedIcon(save, true, R.drawable.img_save_filled_icon, context);

            } else {
                CachingManager.setSaveOrUnSavedIcon(save, false, R.drawable.img_save_white, context);
            }
        } else {
            CachingManager.setSaveOrUnSavedIcon(save, false, R.drawable.img_save_white, context);
        }
    }
}
