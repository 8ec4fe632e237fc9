/*
 * Renders a RecyclerView list of ItemNAd entries as article cards, section headers, hidden ad rows
 * and DFP ad rows, and routes taps on those cards to save, share, download, offline-info and open
 * actions. getItemViewType picks one of four view-type codes for each item, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then fills that layout using font, colour and
 * width state captured in the constructor and in ArticleViewHolder. Clicks go through
 * ArticleViewHolder.onClick, which hands off to the owning RecyclerFragment or, on the saved
 * screen, handles the event itself via onRowClickedEvent, finalEndCaseHandling and
 * onSavedIconClickEvent. The menus list reference is kept as passed in and is mutated in place
 * when a saved item is removed.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.audioplayer.audioutils.GlobalPlayerManager;
import core2.maz.com.core2.features.autocache.AutoCacheUtils;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.SaveFragment;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.Utils;

import java.io.File;
import java.util.ArrayList;

public class EdgeViewAdapter extends RecyclerView.Adapter<EdgeViewAdapter.MainViewHolder> {

    Context context;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any code other
     * than ARTICLE, AD or DFP_AD inflates the header layout.
     */
    private final int CUSTOM_FEED = 1;
    private final int ARTICLE = 2;
    private final int AD = 3;
    private final int DFP_AD = 4;
    private ArrayList<ItemNAd> menus;
    /**
     * Pixel sizes handed in by the caller; ArticleViewHolder uses the height for the image and the
     * width for the card root.
     */
    private int heightOfItemView;
    private int widthOfItemView;
    /**
     * Screen width in pixels, filled by setScreenWidth from each ArticleViewHolder constructor; it
     * stays 0 until the first article holder is created, which always happens before any article
     * bind reads it.
     */
    private int maxWidth;
    private Fragment fragment;
    private int sectionIdentifier;
    private Activity activity;
    /**
     * True when the adapter backs the saved-items screen; it turns off offline and download
     * checks, shows a tick as the save icon, treats "extra" items as articles instead of hidden
     * rows, and makes this adapter handle row, save and share clicks instead of the fragment.
     */
    private boolean isComingFromSave;
    private Typeface headerTypeFace;
    private Typeface typeface;
    private String headerColorName;
    private boolean isHeaderCaps;

    /**
     * The context is cast to Activity, so it must be one. Font and header settings are read once
     * here; if any lookup throws, the remaining fields keep their defaults (null typefaces, null
     * colour, false caps) and binding skips applying them.
     */
    public EdgeViewAdapter(Context context, ArrayList<ItemNAd> menus, int widthOfItemView, int heightOfItemView, Fragment fragment, int sectionIdentifier, boolean isComingFromSave) {
        this.context = context;
        this.menus = menus;
        this.heightOfItemView = heightOfItemView;
        this.widthOfItemView = widthOfItemView;
        this.fragment = fragment;
        this.sectionIdentifier = sectionIdentifier;
        this.activity = (Activity) context;
        this.isComingFromSave = isComingFromSave;
        if(!AppUtils.isEmpty(context)){
            try {
                headerColorName = FontManger.getHeaderColor(context);
                isHeaderCaps = FontManger.isHeaderCaps(context);
                headerTypeFace = FontManger.getTypeface(FontManger.getHeaderFontName(context));
                typeface = FontManger.getTypeface(FontManger.getPrimaryFontName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public EdgeViewAdapter.MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View view;
        MainViewHolder holdr;
        if (itemType == ARTICLE) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edge_view_items, viewGroup, false);
            holdr = new ArticleViewHolder(view);

        } else if (itemType == AD) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad, viewGroup, false);
            holdr = new AdViewHolder(view);
        } else if (itemType == DFP_AD) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dfp_ad_layout, viewGroup, false);
            holdr = new DfpAdViewHolder(view);
        } else  {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.customfeed_layout_listview, viewGroup, false);
            holdr = new CustomViewHolder(view);
        }
        return holdr;
    }

    @Override
    public void onBindViewHolder(MainViewHolder viewHolder, final int index) {
        Menu menu = null;
        if (!menus.get(index).isDfpAd()) {
            menu = (Menu) menus.get(index);
        }
        if (viewHolder instanceof EdgeViewAdapter.ArticleViewHolder) {
            // Offline greying and download-icon state are computed only outside the saved screen;
            // on the saved screen the row keeps its layout's default alpha and clickability.
            if (!isComingFromSave) {

                checkForOffline((ArticleViewHolder) viewHolder, menu.getIdentifier(), menu.getType());

            }

            EdgeViewAdapter.ArticleViewHolder articleViewHolder = (EdgeViewAdapter.ArticleViewHolder) viewHolder;

            if (!isComingFromSave) {
                handleDownloading(articleViewHolder, menu);
            }

            if(typeface != null){
                articleViewHolder.textViewEdgeitemArticle.setTypeface(typeface);
            }
            articleViewHolder.textViewEdgeitemArticle.setText(menu.getTitle());
            if (menu.getImage() != null) {

                String url = ImageCoverHandler.getBestImageUrl(
                        menu.getSizes(), 414, menu.getImage());
                ImageCoverHandler.loadImage(menu.getImage(), url, articleViewHolder.imageViewEdgeItemArticle);
            }

            // Non-"menu" items show a bar along the bottom whose width is the screen width times
            // the RememberSpot percentage, for example 1080 px × 0.25 = 270 px, and whose height
            // is 2 dp; menu items hide the bar.
            if(!menu.getType().equalsIgnoreCase("menu")) {
                float percentage = RememberSpot.getInstance(this.context).getPercentage(menu);
                int width = (int) (maxWidth * percentage);

                articleViewHolder.rememberSpot.setVisibility(View.VISIBLE);
                articleViewHolder.rememberSpot.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));

                // This build flag overrides the feed's secondary colour with black.
                if (AppConstants.isBloomberg()) {
                    articleViewHolder.rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
                }
                RelativeLayout.LayoutParams rememberSpotParams = new RelativeLayout.LayoutParams(width, (int) AppUtils.dipToPixels(this.context, 2));
                rememberSpotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                articleViewHolder.rememberSpot.setLayoutParams(rememberSpotParams);
            }else{
                articleViewHolder.rememberSpot.setVisibility(View.GONE);
            }

            // Save is hidden for menu, pdf, deeplink and live items; the play overlay below
            // appears only for vid and audio items.
            if(menu.getType().equalsIgnoreCase("menu") || menu.getType().equalsIgnoreCase("pdf") || menu.getType().equalsIgnoreCase("deeplink") || menu.getType().equalsIgnoreCase("live")){
                articleViewHolder.imageViewEdgeItemSave.setVisibility(View.GONE);
            }else{
                articleViewHolder.imageViewEdgeItemSave.setVisibility(View.VISIBLE);
            }

            if(menu.getType().equalsIgnoreCase("vid") || menu.getType().equalsIgnoreCase("audio")){
                articleViewHolder.imageViewEdgeItemPlayVideo.setVisibility(View.VISIBLE);
            }else{
                articleViewHolder.imageViewEdgeItemPlayVideo.setVisibility(View.GONE);
            }

            setSaveStatus(menu, articleViewHolder);

            // On the saved screen share is always shown; elsewhere it is hidden for menu and pdf
            // items.
            if(!isComingFromSave){
                if(menu.getType().equalsIgnoreCase("menu") || menu.getType().equalsIgnoreCase("pdf")){
                    articleViewHolder.imageViewEdgeItemShare.setVisibility(View.GONE);
                } else{
                    articleViewHolder.imageViewEdgeItemShare.setVisibility(View.VISIBLE);
                }
            } else{
                articleViewHolder.imageViewEdgeItemShare.setVisibility(View.VISIBLE);
            }


        } else if (viewHolder instanceof EdgeViewAdapter.CustomViewHolder) {
            EdgeViewAdapter.CustomViewHolder customViewHolder = (EdgeViewAdapter.CustomViewHolder) viewHolder;

            // Header styling applies only the settings the constructor managed to load, and
            // upper-cases the title when the header-caps setting is on.
            if (!AppUtils.isEmpty(headerTypeFace)){
                customViewHolder.textViewHeader.setTypeface(headerTypeFace);
            }

            if(!AppUtils.isEmpty(headerColorName)){
                customViewHolder.textViewHeader.setTextColor(CachingManager.getColor(headerColorName));
            }

            if(isHeaderCaps){
                customViewHolder.textViewHeader.setText(menu.getTitle().toUpperCase());
            }else{
                customViewHolder.textViewHeader.setText(menu.getTitle());
            }

        } else if (viewHolder instanceof EdgeViewAdapter.DfpAdViewHolder) {
            DfpAdViewHolder dfpAdViewHolder = (DfpAdViewHolder) viewHolder;
            // The tag starts at 0 in DfpAdViewHolder; the int returned by AppUtils.displayDfpAd is
            // stored back as the tag and passed in on the next bind of the same view, so each
            // recycled ad view carries its own status between binds.
            int layoutStatus = AppUtils.displayDfpAd(dfpAdViewHolder.publisherAdView, (Integer) dfpAdViewHolder.publisherAdView.getTag(), null, null, index);
            dfpAdViewHolder.publisherAdView.setTag(layoutStatus);
        } else {
            // AD rows, which are "ad" items plus, outside the saved screen, "extra" items, are
            // bound as hidden views.
            AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
            adViewHolder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (!AppUtils.isEmpty(menus) && menus.size() > 0) {
            return menus.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ItemNAd item = menus.get(position);
        if (item.isDfpAd()){
            return DFP_AD;
        }
        Menu menu = (Menu)item;
        if (menu.getType().equalsIgnoreCase("header")) {
            return CUSTOM_FEED;
        } else if (menu.getType().equalsIgnoreCase("ad") || (menu.getType().equalsIgnoreCase("extra") && !isComingFromSave)){
            return AD;
        } else {
            return ARTICLE;
        }
    }

    /**
     * Outside the saved screen the icon is first reset to the hollow drawable and then set filled
     * or hollow depending on whether the item's identifier is in the cached save list. On the
     * saved screen every row shows the tick drawable with a colour filter.
     */
    private void setSaveStatus(Menu menu, ArticleViewHolder articleViewHolder) {
        if (!isComingFromSave) {
            articleViewHolder.imageViewEdgeItemSave.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.saved_hollow_icon_white));

            if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(menu.getIdentifier())) {
                CachingManager.setSaveOrUnSavedIcon(articleViewHolder.imageViewEdgeItemSave, true, R.drawable.save_inner_holo_white,  this.context);
            } else {
                CachingManager.setSaveOrUnSavedIcon(articleViewHolder.imageViewEdgeItemSave, false, R.drawable.saved_hollow_icon_white,  this.context);
            }
        } else {
            if (AppConstants.isBloomberg()){
                articleViewHolder.imageViewEdgeItemSave.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            } else{
                articleViewHolder.imageViewEdgeItemSave.setColorFilter(this.context.getResources().getColor(R.color.kSecondaryAppThemeColor), PorterDuff.Mode.MULTIPLY);
            }
            articleViewHolder.imageViewEdgeItemSave.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_tick_transparent));
        }
    }

    /**
     * Decides whether an article row is enabled (alpha 1, with row, save and share clickable) or
     * greyed out (alpha 0.5, none clickable). Checks run in order: a downloaded PDF file for a pdf
     * or apdf item, then a non-empty Hpubs folder for the item's parent, then a local check for
     * hpub rows, and finally network, auto-cache and type. Every branch sets all four properties,
     * so a recycled view never keeps the previous item's state.
     */
    public void checkForOffline(ArticleViewHolder articleViewHolder, String id, String childType) {

        Menu parent = AppFeedManager.getParent(id);

        Menu item = AppFeedManager.getItem(id);

        // Example: item "abc" of type pdf enables the row when Pdfs/abc.pdf exists in the external
        // folder, whatever the network state.
        if (("pdf".equalsIgnoreCase(item.getType()) || "apdf".equalsIgnoreCase(item.getType())) && new File(FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath(), "/" + item.getIdentifier() + ".pdf").exists()) {

            articleViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
            articleViewHolder.itemView.setClickable(true);
            articleViewHolder.imageViewEdgeItemSave.setClickable(true);
            articleViewHolder.imageViewEdgeItemShare.setClickable(true);

        } else if ((parent != null) && (FileManager.getFolderOnExternalDirectory("Hpubs/" + parent.getIdentifier()).listFiles().length != 0)) {

            articleViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
            articleViewHolder.itemView.setClickable(true);
            articleViewHolder.imageViewEdgeItemSave.setClickable(true);
            articleViewHolder.imageViewEdgeItemShare.setClickable(true);
        } else {

            boolean isSave = false;
            if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()&& CachingManager.getSaveList().contains(id)) {
                isSave = true;
            }


            boolean isCached = AutoCacheUtils.isAutoCacheAvailable(item, isSave);

            /*
             * if device is not connected to the internet and there is no parent menu and its not found locally then
             * it will be greyed out except menu type
             * */
            if (childType.equalsIgnoreCase("hpub")) {

                if (AppUtils.isHpubAvailLocally(id)) {
                    articleViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
                    articleViewHolder.itemView.setClickable(true);
                    articleViewHolder.imageViewEdgeItemSave.setClickable(true);
                    articleViewHolder.imageViewEdgeItemShare.setClickable(true);
                } else {
                    // With no connection, an hpub that is not stored locally is greyed out and
                    // made unclickable. When the device is online, alpha and clickability are
                    // restored.
                    if (!AppUtils.isInternetAvailableOnDevice()) {
                        articleViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(0.5f);
                        articleViewHolder.itemView.setClickable(false);
                        articleViewHolder.imageViewEdgeItemSave.setClickable(false);
                        articleViewHolder.imageViewEdgeItemShare.setClickable(false);
                    } else {
                        articleViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
                        articleViewHolder.itemView.setClickable(true);
                        articleViewHolder.imageViewEdgeItemSave.setClickable(true);
                        articleViewHolder.imageViewEdgeItemShare.setClickable(true);
                    }
                }


            } else {
                // Non-hpub rows are greyed only when all three hold: no connection, not available
                // from the auto-cache, and not a "menu" item. Example: an offline, uncached
                // article is greyed, while the same article online, or a menu item offline, stays
                // enabled.
                if (!AppUtils.isInternetAvailableOnDevice() && !isCached && !childType.equalsIgnoreCase("menu")) {
                    articleViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(0.5f);
                    articleViewHolder.itemView.setClickable(false);
                    articleViewHolder.imageViewEdgeItemSave.setClickable(false);
                    articleViewHolder.imageViewEdgeItemShare.setClickable(false);
                } else {
                    articleViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
                    articleViewHolder.itemView.setClickable(true);
                    articleViewHolder.imageViewEdgeItemSave.setClickable(true);
                    articleViewHolder.imageViewEdgeItemShare.setClickable(true);

                }

            }

        }

    }
    /**
     * Reads the default display's width in pixels into maxWidth for the remember-spot bar.
     */
    private void setScreenWidth() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxWidth = size.x;
    }

    /**
     * Called only outside the saved screen; every download-related view of the row goes to a
     * single AppUtils call together with the activity.
     */
    private void handleDownloading(ArticleViewHolder articleViewHolder, Menu menu) {
        AppUtils.handleDownloadIcon(menu, articleViewHolder.progressBar, articleViewHolder.imageViewEdgeItemShare, articleViewHolder.imageViewEdgeItemSave, articleViewHolder.imageViewDownload, articleViewHolder.offlineAvail, articleViewHolder.downloading, activity);
    }

    private void selectItem(Menu menu, int index) {
        // Maps the item type to the numeric code passed to MainActivity.handleClickEvent: 10 for
        // gallery, article, video, hpub and extra; 20 for pdf and apdf; 40 for image; 30 for vid,
        // live and fake; and 70 for audio. Any other type does nothing. Only "article", "pdf",
        // "apdf" and "live" are compared ignoring case, and the rest must match exactly.
        if ("gallery".equals(menu.getType()) || "article".equalsIgnoreCase(menu.getType()) || "video".equals(menu.getType()) || "hpub".equals(menu.getType()) || "extra".equals(menu.getType())) {
            ((MainActivity) activity).handleClickEvent(menu.getIdentifier(), (MainActivity)context, null, index, 10, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
            ((MainActivity) activity).handleClickEvent(menu.getIdentifier(), (MainActivity)context, null, index, 20, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("image".equals(menu.getType())) {
            ((MainActivity) activity).handleClickEvent(menu.getIdentifier(), (MainActivity)context, null, index, 40, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("vid".equals(menu.getType()) || "live".equalsIgnoreCase(menu.getType()) || "fake".equals(menu.getType())) {
            ((MainActivity) activity).handleClickEvent(menu.getIdentifier(), (MainActivity)context, null, index, 30, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("audio".equals(menu.getType())) {
            ((MainActivity) activity).handleClickEvent(menu.getIdentifier(), (MainActivity)context, null, index, 70, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        }
    }

    /**
     * Used when the adapter handles its own clicks on the saved screen. Deeplink items go to the
     * activity's hpub deep-link handler. Items with a custom URL go to finalEndCaseHandling, but
     * when metering exists and the item is locked, only after isMeteringConditionVerify returns
     * true. All other items open through selectItem.
     */
    public void onRowClickedEvent(Menu menu, int index) {

        if ("deeplink".equals(menu.getType())) {
            ((MainActivity) activity).deepLinkHandlingForHPub(menu, index, context);
        } else if (menu.getCustomUrl() != null) {
            if (MeteringManager.isMeteringExist()) {
                boolean isLock = (((MainActivity) activity).isLocked(menu));
                if (isLock) {
                    if (((MainActivity) activity).isMeteringConditionVerify(menu.getIdentifier(), index, "", "deep_link_other_event_type", "", false)) {
                        finalEndCaseHandling(menu);
                    }
                } else {
                    finalEndCaseHandling(menu);
                }
            } else {
                finalEndCaseHandling(menu);
            }
        } else {
            selectItem(menu, index);
        }
    }

    /**
     * Three cases in order. A last-viewed item that AppUtils also reports as last viewed opens its
     * stored last-viewed URL, falling back to its custom URL when none is stored. A register-type
     * custom-URL item needs login first when the user is not authenticated and user sync is on,
     * and otherwise opens via selectItem at its position in menus. Any other item opens its custom
     * URL and, if it is flagged last-viewed, records its identifier as true in the "LastViewed"
     * preferences.
     */
    public void finalEndCaseHandling(Menu currDeeplinkMenu) {

        if (currDeeplinkMenu.isLastViewed() && AppUtils.isLastView(((MainActivity) activity), currDeeplinkMenu.getIdentifier())) {
            AppConstants.currDeeplinkMenu = currDeeplinkMenu;
            String lastViewedUrl = AppUtils.getLastViewedUrl(activity, currDeeplinkMenu.getIdentifier());

            if (lastViewedUrl == null) {
                lastViewedUrl = currDeeplinkMenu.getCustomUrl();
            }

            AppUtils.handleDeeplink((MainActivity) activity, lastViewedUrl);

        } else if (((MainActivity) activity).isRegisterTypeCustomUrl(currDeeplinkMenu)) {

            if (!PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn())
                AppUtils.launchLoginActivity((MainActivity) activity, true, false);
            else {
                int index = AppUtils.getPositionByIdentifierForItemNAd(menus, currDeeplinkMenu.getIdentifier());
                selectItem(currDeeplinkMenu, index);
            }

        } else {
            AppConstants.currDeeplinkMenu = currDeeplinkMenu;
            AppUtils.handleDeeplink((MainActivity) activity, currDeeplinkMenu.getCustomUrl());
            if (currDeeplinkMenu.isLastViewed()) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("LastViewed", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(currDeeplinkMenu.getIdentifier(), true);
                // commit writes synchronously, so the flag is stored before this method returns.
                editor.commit();
            }

        }

    }

    /**
     * Removes a saved item on the saved screen; offline, it only shows a toast and changes
     * nothing. Online, the steps run in order: take the row out of menus, remove its player,
     * redraw the list, log the removal, call the delete API with a platform tag chosen from an
     * AppConstants flag, drop the local save entry and, for audio, delete the downloaded file. An
     * exception stops the remaining steps without any message.
     */
    public void onSavedIconClickEvent(Menu menu, int pos) {
        if (AppUtils.isInternetAvailableOnDevice()) {
            try {
                Menu mainMenu = (Menu) menus.get(pos);
                menus.remove(pos);
                GlobalPlayerManager.sendRemovePlayer(context, mainMenu.getIdentifier());
                notifyDataSetChanged();
                GoogleAnalyaticHandler.logEventToGA("Save",
                        "Archive from Saved/Queue", mainMenu.getTitle());
                ApiManager.callDeleteSavedArticleApi(Utils.getUserId(),mainMenu.getIdentifier(), AppConstants.isAmazon ? "amazon_mobile" : "android_mobile",Utils.getAuthToken());
                AppUtils.removeSaveitem(mainMenu);
                if ("audio".equalsIgnoreCase(mainMenu.getType())) {
                    // The extension is whatever follows the last dot of the content URL, or of the
                    // source URL when the content URL is empty; for example ".../clip.mp3" gives
                    // "mp3", and the file deleted is Audios/<identifier>.mp3.
                    String url = AppUtils.isEmpty(mainMenu.getContentUrl()) ? mainMenu.getSourceUrl() : mainMenu.getContentUrl();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    AudioUtil.deleteAudioFile(FileManager.getAudioFileOnExternalDirectory("Audios" + File.separator + mainMenu.getIdentifier() + "." + ext));
                }
                // When the last saved item is removed, the player is removed with an empty
                // identifier, and the screen either launches login or asks the fragment to
                // refresh, which then must be a SaveFragment.
                if (menus.size() == 0) {
                    GlobalPlayerManager.sendRemovePlayer(context, "");
                    if (!PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn())
                        AppUtils.launchLoginActivity((MainActivity)context, false, true);
                    else
                        ((SaveFragment) fragment).refreshAdapter();
                }
            }catch (Exception e){

            }

        } else {
            Toast.makeText(context, "You are offline now", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Card holder for article-type rows. It sizes its views from the adapter's width and height,
     * and listens for taps on the whole row, save, share, download and the offline indicator.
     */
    public class ArticleViewHolder extends MainViewHolder implements View.OnClickListener {

        private ImageView imageViewDownload;
        private ImageView imageViewEdgeItemSave;
        private LinearLayout offlineAvail;
        private TextView downloading;
        private ProgressBar progressBar;
        private ImageView imageViewEdgeItemShare;
        private RelativeLayout relativeLayoutEdgeViewRootContainer, relativeLayout;
        private ImageView imageViewEdgeItemPlayVideo, imageViewEdgeItemArticleShadow;
        public View rememberSpot;
        private TextView textViewEdgeitemArticle;
        private MazImageView imageViewEdgeItemArticle;
        private View viewEdgeBackground;


        public ArticleViewHolder(View view) {
            super(view);

            relativeLayoutEdgeViewRootContainer = (RelativeLayout) view.findViewById(R.id.relativeLayoutEdgeViewRootContainer);
            imageViewEdgeItemArticle = (MazImageView) view.findViewById(R.id.imageViewEdgeItemArticle);
            imageViewEdgeItemArticleShadow = (ImageView) view.findViewById(R.id.imageViewEdgeItemArticleShadow);
            imageViewEdgeItemPlayVideo = (ImageView) view.findViewById(R.id.imageViewEdgeItemPlayVideo);
            textViewEdgeitemArticle = (TextView) view.findViewById(R.id.textViewEdgeItemArticle);
            viewEdgeBackground = view.findViewById(R.id.viewEdgeBackground);
            imageViewEdgeItemShare = (ImageView) view.findViewById(R.id.imageViewEdgeItemShare);
            imageViewEdgeItemSave = (ImageView) view.findViewById(R.id.imageViewEdgeItemSave);
            imageViewDownload = (ImageView) view.findViewById(R.id.imageViewCardItemDownload);
            offlineAvail = (LinearLayout) view.findViewById(R.id.offlineAvail);
            downloading = (TextView) view.findViewById(R.id.downloading);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // This uses the same id as relativeLayoutEdgeViewRootContainer, so both fields refer
            // to one view, whose width is set below.
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutEdgeViewRootContainer);

            // Image and shadow take the full row height and the background view half of it; for
            // example, a heightOfItemView of 600 gives 600 px images and a 300 px background. One
            // params object is shared by image and shadow.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightOfItemView);
            imageViewEdgeItemArticle.setLayoutParams(layoutParams);
            imageViewEdgeItemArticleShadow.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams articleBackgroundLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightOfItemView / 2);
            viewEdgeBackground.setLayoutParams(articleBackgroundLayoutParams);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(widthOfItemView, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(relativeLayoutParams);

            view.setOnClickListener(this);
            imageViewEdgeItemSave.setOnClickListener(this);
            imageViewEdgeItemShare.setOnClickListener(this);
            imageViewDownload.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);


            rememberSpot = (View) view.findViewById(R.id.rememberSpot);
            // Sets the bar's initial colour; onBindViewHolder sets it again on each bind.
            rememberSpot.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));
            if(AppConstants.isBloomberg()){
                rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
                imageViewEdgeItemSave.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                imageViewEdgeItemShare.setOnClickListener(this);

            }

            // Runs for every article holder, so maxWidth is known before the first article bind
            // uses it.
            setScreenWidth();
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than captured at bind, so it reflects the
            // row's current adapter position.
            int index = getAdapterPosition();
            Menu menu = (Menu) menus.get(index);
            // Child views dispatch by view id; any other id, including the row itself, opens the
            // item.
            switch (v.getId()) {
                case R.id.imageViewCardItemDownload:
                    // The downloading label replaces the download icon only when
                    // AppUtils.handleDownLoadAction returns true.
                    if (AppUtils.handleDownLoadAction(menu, context)) {
                        downloading.setVisibility(View.VISIBLE);
                        imageViewDownload.setVisibility(View.GONE);
                    }
                    break;

                case R.id.imageViewEdgeItemSave:
                    // On the saved screen this adapter handles save and share itself; elsewhere
                    // the fragment must be a RecyclerFragment.
                    if (isComingFromSave) {
                        onSavedIconClickEvent(menu, index);
                    } else {
                        ((RecyclerFragment) fragment).onSavedIconClickEvent(menu, index,false);
                    }
                    break;
                case R.id.imageViewEdgeItemShare:
                    if (isComingFromSave) {
                        AppUtils.shareArticle(menu, context, false);
                    }else {
                        ((RecyclerFragment)fragment).handleShare(menu);
                    }
                    break;
                case R.id.offlineAvail:
                    // Only "pdf" (ignoring case) points at the file Pdfs/<identifier>.pdf; every
                    // other type points at the folder Hpubs/<identifier>.
                    File dir = (menu.getType().equalsIgnoreCase("pdf")) ? FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier() + ".pdf") : FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
                    AppUtils.showDialog(dir, offlineAvail, imageViewDownload, menu.getTitle(), context);
                    break;

                default:
                    if (isComingFromSave) {
                        onRowClickedEvent(menu, index);
                    } else {
                        ((RecyclerFragment) fragment).onRowClickedEvent(menu, index);
                    }
            }

        }
    }

    /**
     * Holder for section-header rows; onBindViewHolder styles and fills its single text view.
     */
    public class CustomViewHolder extends MainViewHolder {

        public TextView textViewHeader;

        public CustomViewHolder(View view) {
            super(view);
            textViewHeader = (TextView) view.findViewById(R.id.textViewHeader);
        }
    }

    /**
     * Holder for AD rows, which binding hides.
     */
    public class AdViewHolder extends MainViewHolder {
        public AdViewHolder(View view) {
            super(view);
        }
    }
    /**
     * Holder for DFP ad rows; the ad view's tag starts at 0 and then carries the status returned
     * by each bind.
     */
    public class DfpAdViewHolder extends MainViewHolder {
        PublisherAdView publisherAdView;
        public DfpAdViewHolder(View view) {
            super(view);
            publisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);
            publisherAdView.setTag(0);
        }
    }

    /**
     * Common base type, so one adapter generic covers all four row kinds.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View view) {
            super(view);

        }
    }
}
