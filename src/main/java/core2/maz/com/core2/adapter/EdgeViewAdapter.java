/*
 * Binds a list of ItemNAd entries to a RecyclerView as four row kinds: section headers, article
 * cards, Google publisher ad slots and hidden ad placeholders. getItemViewType classifies each
 * entry, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Taps on an
 * article card go through ArticleViewHolder.onClick to the download, offline-dialog, save, share
 * or open flows, and opening runs through onRowClickedEvent into selectItem or
 * finalEndCaseHandling, which hand off to MainActivity or the parent fragment. The
 * isComingFromSave flag switches between feed mode and saved-list mode, which changes row
 * classification, offline dimming, the save icon and what a save tap does. The shared state is the
 * menus list, which an unsave in saved mode shrinks, and the save list held by CachingManager.
 */
package core2.maz.com.core2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.fragments.BaseFragment;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.ItemNAd;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.usersync.RememberSpot;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DownloadZipAynkTask;
import core2.maz.com.core2.utills.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The context given to the constructor must be an Activity, and the click and deeplink paths
 * further cast it to MainActivity, so the adapter only works inside that activity.
 */
public class EdgeViewAdapter extends RecyclerView.Adapter<EdgeViewAdapter.MainViewHolder> {
    Context context;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any code
     * other than ARTICLE, AD and DFP_AD falls through to the header layout.
     */
    private final int CUSTOM_FEED = 1;
    private final int ARTICLE = 2;
    private final int AD = 3;
    private final int DFP_AD= 4;
    private ArrayList<ItemNAd> menus;
    /**
     * Supplied by the caller: the width sizes each article card's root container and the height
     * sizes its image, shadow and half-height background.
     */
    private int widthOfItemView,heightOfItemView;
    private Typeface typeface;
    private Typeface headerTypeFace;
    private String fontName;
    private String headerColorName;
    private String headerFontName;
    private Fragment edgeFragment;
    /**
     * Passed unchanged to the parent fragment's replaceFragment when a "menu" row opens a child
     * list.
     */
    private int sectionIdentifier;
    private Activity activity;
    /**
     * Screen width in pixels, set by setScreenWidth from each ArticleViewHolder constructor, so it
     * is filled before any article row is bound; the remember-spot bar width is a fraction of it.
     */
    private int maxWidth;
    /**
     * True when the list shows saved items; it makes "extra" rows articles, skips offline and
     * download handling, shows a tick icon and turns a save tap into an unsave.
     */
    private boolean isComingFromSave;

    /**
     * the class for all kind of view holders .
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /****
     * EdgeViewAdapter constructor
     * @param context
     * @param menus
     * @param widthOfItemView  item's width
     * @param heightOfItemView item's heigth
     * @param fragment         edgefragment
     * @param sectionIdentifier
     */
    public EdgeViewAdapter(Context context, ArrayList<ItemNAd> menus, int widthOfItemView, int heightOfItemView, Fragment fragment,int sectionIdentifier,boolean isComingFromSave) {
        this.context = context;
        this.menus = menus;
        this.heightOfItemView = heightOfItemView;
        this.widthOfItemView = widthOfItemView;
        this.edgeFragment = fragment;
        this.sectionIdentifier = sectionIdentifier;
        // This cast fails with ClassCastException if the adapter is built from a non-Activity
        // context.
        this.activity = (Activity)context;
        this.isComingFromSave = isComingFromSave;
        // Font and header settings come from string resources; an empty value means the default is
        // kept.
        fontName = context.getResources().getString(R.string.kPrimaryAppFontName);
        headerColorName = context.getResources().getString(R.string.kFeedItemHeaderColor);
        headerFontName = context.getResources().getString(R.string.kFeedItemHeaderFontName);

        // If an asset font cannot be loaded, the exception is caught here and the Typeface field
        // stays null, so binding keeps the TextView's default font.
        try {
            if(headerFontName != null && !headerFontName.isEmpty()){
                headerTypeFace =  Typeface.createFromAsset(context.getAssets(),headerFontName);
            }
            if(fontName != null && !fontName.isEmpty()){
                typeface =  Typeface.createFromAsset(context.getAssets(),fontName);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hands every download-related view of the card to AppUtils.handleDownloadIcon, which decides
     * their state from the menu; it runs on each feed-mode bind, so a recycled card is refreshed
     * for its new item.
     */
    private void handleDownloading(final ArticleViewHolder mainViewHolder ,final Menu menu){
        AppUtils.handleDownloadIcon(menu,mainViewHolder.progressBar,mainViewHolder.imageViewEdgeItemShare,mainViewHolder.imageViewEdgeItemSave,mainViewHolder.imageViewDownload,
                mainViewHolder.offlineAvail,mainViewHolder.downloading,activity);
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder class; onBindViewHolder later tells them
        // apart with instanceof, so a new type needs a branch in both places.
        if (viewType == ARTICLE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edge_view_items, parent, false);

            return  new ArticleViewHolder(v);
        }
        else if(viewType == AD){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad, parent, false);

            return  new AdViewHolder(v);
        } else if(viewType == DFP_AD) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dfp_ad_layout, parent, false);

            return new DfpAdViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.customfeed_layout_listview, parent, false);
            return new CustomViewHolder(v);
        }
    }

    /**
     * Toggles the item in the save list. It archives when the cached list is non-empty and already
     * holds the identifier; in every other case, including a null or empty list, it saves.
     * Example: list [b] and item a leads to a save, list [a] and item a leads to an archive.
     */
    private void handleSaveAction(final Menu menu){
        if(CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty())
        {
            if(!CachingManager.getSaveList().contains(menu.getIdentifier()))
            {
                if(menu.getType().equalsIgnoreCase("hpub")){
                    // hpub items also start a zip download on the thread pool, so it runs
                    // alongside the save task instead of queueing behind it on AsyncTask's default
                    // serial executor.
                    DownloadZipAynkTask task = new DownloadZipAynkTask(menu.getSourceUrl(),menu.getIdentifier(),true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // Code 1 goes with adding a save and code 2 with removing one, both here and in
                // onSavedIconClickEvent.
                new HandleSaveAsynkTask(menu.getIdentifier(),1).execute();
                AppUtils.addSaveitem(menu);
                // Rebinding every row lets setSaveStatus redraw the save icon from the updated
                // list; the analytics event then records the section title and item title joined
                // by "|".
                notifyDataSetChanged();
                MParticleHandler.logEventToMParticleServer("Content","Save",AppFeedManager.sectionTitle+"|"+menu.getTitle());
            }
            else
            {
                new HandleSaveAsynkTask(menu.getIdentifier(),2).execute();
                AppUtils.removeSaveitem(menu);
                notifyDataSetChanged();
                MParticleHandler.logEventToMParticleServer("Content","Archive",AppFeedManager.sectionTitle+"|"+menu.getTitle());
            }
        }else{
            if(menu.getType().equalsIgnoreCase("hpub")){
                DownloadZipAynkTask task = new DownloadZipAynkTask(menu.getSourceUrl(),menu.getIdentifier(),true);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            new HandleSaveAsynkTask(menu.getIdentifier(),1).execute();
            AppUtils.addSaveitem(menu);
            notifyDataSetChanged();
            MParticleHandler.logEventToMParticleServer("Content","Save",AppFeedManager.sectionTitle+"|"+menu.getTitle());
        }
    }

    //===========================================================================================================
    // Selecting an Item in Edge View
    //===========================================================================================================

    private void selectItem(Menu currDeeplinkMenu,int position) {

        // Dispatches on the item type. Most types call handleClickEvent with the same arguments
        // and differ only in the integer code: 10 for gallery, hpub, article, video and extra, 20
        // for pdf and apdf, 40 for image and 30 for vid, live and fake. article, pdf, apdf and
        // live are matched ignoring case and the rest exactly. Unmatched types such as header or
        // deeplink do nothing.
        if ("gallery".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 10, "isSave", isComingFromSave, false, false, menus, "row_click", false);

        } else if ("hpub".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 10, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("article".equalsIgnoreCase(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 10, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("video".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 10, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("extra".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 10, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("pdf".equalsIgnoreCase(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 20, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("apdf".equalsIgnoreCase(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 20, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("image".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 40, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        } else if ("menu".equals(currDeeplinkMenu.getType())) {

            // A last-viewed menu with a stored URL opens that URL as a deeplink and stops; without
            // a stored URL it falls through to the normal child-list navigation below.
            if (currDeeplinkMenu.isLastViewed()) {
                AppConstants.currDeeplinkMenu = currDeeplinkMenu;
                String url = AppUtils.getLastViewedUrl(activity, currDeeplinkMenu.getIdentifier());
                if (url != null) {
                    AppUtils.handleDeeplink(((MainActivity) activity), url);
                    return;
                }
            }

            String feedTitle = currDeeplinkMenu.getTitle();
            String layout = currDeeplinkMenu.getLayout();
            // A non-empty child list replaces the parent fragment with that list. An empty or null
            // list only navigates when the layout is "module", using the overload that also takes
            // the menu and activity; otherwise the tap has no effect.
            ArrayList<Menu> itemMenusDataList = AppFeedManager.getMenus(currDeeplinkMenu.getIdentifier());

            if (itemMenusDataList != null && !itemMenusDataList.isEmpty()) {
                ((BaseFragment)edgeFragment.getParentFragment()).replaceFragment(feedTitle, sectionIdentifier, itemMenusDataList, layout);
            } else if (currDeeplinkMenu.getLayout().equalsIgnoreCase("module")) {
                ((BaseFragment)edgeFragment.getParentFragment()).replaceFragment(feedTitle, sectionIdentifier, itemMenusDataList, layout, currDeeplinkMenu, ((MainActivity) activity));
            }

        } else if ("vid".equals(currDeeplinkMenu.getType()) || "live".equalsIgnoreCase(currDeeplinkMenu.getType()) || "fake".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), ((MainActivity) context), null, position, 30, "isSave", isComingFromSave, false, false, menus, "row_click", false);
        }

    }

    /**
     * set the save icon for item
     * @param menu
     * @param mainViewHolder
     */
    private void setSaveStatus(Menu menu,ArticleViewHolder mainViewHolder){

        // In feed mode the icon reflects membership in the cached save list; in saved mode every
        // row is saved, so a tinted tick is shown instead.
        if(!isComingFromSave){
            // The hollow drawable is set first, so a recycled holder starts from the unsaved look
            // before CachingManager picks the final icon.
            mainViewHolder.imageViewEdgeItemSave.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.saved_hollow_icon_white));
        if(CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty())
        {
            if(CachingManager.getSaveList().contains(menu.getIdentifier()))
            {
                CachingManager.setSaveOrUnSavedIcon(mainViewHolder.imageViewEdgeItemSave, true, R.drawable.save_inner_holo_white, context);
            }
            else
            {
                CachingManager.setSaveOrUnSavedIcon(mainViewHolder.imageViewEdgeItemSave, false,R.drawable.saved_hollow_icon_white, context);
            }
        }else{
            CachingManager.setSaveOrUnSavedIcon(mainViewHolder.imageViewEdgeItemSave, false,R.drawable.saved_hollow_icon_white, context);
        }
        }
        else
        {
            // Under the brand check in AppConstants the tick is tinted opaque black; otherwise it
            // uses colorSecondary. MULTIPLY darkens the drawable toward that colour.
            if(AppConstants.isBloomberg()){
                mainViewHolder.imageViewEdgeItemSave.setColorFilter(0xFF000000, PorterDuff.Mode.MULTIPLY);
            }
            else{
                mainViewHolder.imageViewEdgeItemSave.setColorFilter(context.getResources().getColor(R.color.colorSecondary), PorterDuff.Mode.MULTIPLY);
            }
            mainViewHolder.imageViewEdgeItemSave.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.img_tick_transparent));
        }
    }

    /**
     * stores the screen width, used for the width of the rememberspot line
     */
    private void setScreenWidth(){
        // Reads the default display size in pixels; only the x value is kept.
        Display display =  activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        maxWidth = width;
    }

    /**
     * For Articles view holder
     * inner Class for Holding Articles view
     */
    public class ArticleViewHolder extends MainViewHolder implements View.OnClickListener {
        /**
         * The same view as relativeLayout; checkForOffline changes its alpha to dim the whole
         * card.
         */
        private RelativeLayout relativeLayoutEdgeViewRootContainer;
        private ImageView imageViewEdgeItemArticle;
        private ImageView imageViewEdgeItemArticleShadow;
        private ImageView imageViewEdgeItemPlayVideo;
        private ImageView imageViewEdgeItemShare,imageViewEdgeItemSave;
        private ImageView imageViewDownload;
        private LinearLayout offlineAvail;
        private TextView downloading;
        private ProgressBar progressBar;
        private TextView textViewEdgeitemArticle;
        private View viewEdgeBackground;
        private RelativeLayout relativeLayout;
        /**
         * Thin bar along the bottom of the card; its width is set on each bind to the item's
         * RememberSpot percentage of the screen width.
         */
        public View rememberSpot;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            relativeLayoutEdgeViewRootContainer =(RelativeLayout)itemView.findViewById(R.id.relativeLayoutEdgeViewRootContainer);
            imageViewEdgeItemArticle = (ImageView) itemView.findViewById(R.id.imageViewEdgeItemArticle);
            imageViewEdgeItemArticleShadow = (ImageView) itemView.findViewById(R.id.imageViewEdgeItemArticleShadow);
            imageViewEdgeItemPlayVideo = (ImageView) itemView.findViewById(R.id.imageViewEdgeItemPlayVideo);
            textViewEdgeitemArticle = (TextView) itemView.findViewById(R.id.textViewEdgeItemArticle);
            viewEdgeBackground =  itemView.findViewById(R.id.viewEdgeBackground);
            imageViewEdgeItemShare =  (ImageView) itemView.findViewById(R.id.imageViewEdgeItemShare);
            imageViewEdgeItemSave =  (ImageView) itemView.findViewById(R.id.imageViewEdgeItemSave);
            imageViewDownload=(ImageView)itemView.findViewById(R.id.imageViewCardItemDownload);
            offlineAvail=(LinearLayout) itemView.findViewById(R.id.offlineAvail);
            downloading=(TextView) itemView.findViewById(R.id.downloading);
            progressBar=(ProgressBar)itemView.findViewById(R.id.progressBar);
             relativeLayout=(RelativeLayout) itemView.findViewById(R.id.relativeLayoutEdgeViewRootContainer);
            // setting the width and heigth of image and background view accordingly
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,heightOfItemView);
            // The image and its shadow take full width and the caller's item height, so the
            // overlay matches the image exactly.
            imageViewEdgeItemArticle.setLayoutParams(params);
            imageViewEdgeItemArticleShadow.setLayoutParams(params);
            // The background view covers half the item height, for example 200 px for an item
            // height of 400.
            viewEdgeBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(heightOfItemView/2)));
            // The card root takes the caller's width and wraps its height, so every card in the
            // row has the same width whatever its content.
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(widthOfItemView,RelativeLayout.LayoutParams.WRAP_CONTENT));

            // One listener serves the whole row and four child views; onClick switches on the view
            // id, and taps on the row itself fall to the default case.
            itemView.setOnClickListener(this);
            imageViewEdgeItemSave.setOnClickListener(this);
            imageViewEdgeItemShare.setOnClickListener(this);
            imageViewDownload.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            rememberSpot = itemView.findViewById(R.id.rememberSpot);
            // The secondary colour string from the app feed is parsed here and again on every
            // bind; Color.parseColor throws IllegalArgumentException if the string is not a valid
            // colour.
            rememberSpot.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));

            if(AppConstants.isBloomberg()){
                rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
                imageViewEdgeItemSave.setColorFilter(0xFF000000, PorterDuff.Mode.MULTIPLY);
                imageViewEdgeItemShare.setOnClickListener(this);
            }

            // Refreshes maxWidth each time an article holder is created, before onBindViewHolder
            // sizes the remember-spot bar.
            setScreenWidth();

        }

        @Override
        public void onClick(final View v) {

            // The position is read at tap time so it matches the current list even after removals;
            // only article rows use this holder and those are never DFP ads, so the cast to Menu
            // holds.
            int position = getAdapterPosition();
            final Menu menu = (Menu) menus.get(position);
            switch (v.getId()){
                case R.id.imageViewCardItemDownload:
                    // The label and icon change at once for immediate feedback; a later bind lets
                    // handleDownloading reset them from the download state.
                    AppUtils.handleDownLoadAction(menu,context);
                    downloading.setVisibility(View.VISIBLE);
                    imageViewDownload.setVisibility(View.GONE);
                    break;
                case R.id.offlineAvail:
                    // pdf items map to a single file Pdfs/<identifier>.pdf, for example
                    // Pdfs/x12.pdf; other types map to the folder Hpubs/<identifier>. The dialog
                    // gets the offline panel and download icon so it can update them.
                    File file;
                    if(!menu.getType().equalsIgnoreCase("pdf"))
                    file=  FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
                    else {
                        file=  FileManager.getFolderOnExternalDirectory("Pdfs" + "/" + menu.getIdentifier() + ".pdf");
                    }
                    AppUtils.showDialog(file,offlineAvail,imageViewDownload,menu.getTitle(),context);
                    break;
                case R.id.imageViewEdgeItemSave:
                    onSavedIconClickEvent(menu,position);
                    break;
                case R.id.imageViewEdgeItemShare:
                    // Saved items share through AppUtils; feed items go through MainActivity's
                    // share feature.
                    if(isComingFromSave){
                        AppUtils.shareArticle(menu,context);
                    }else{
                        ((MainActivity)context).shareFeature(menu,context);
                    }
                    break;
                default:
                    onRowClickedEvent(menu,position);
                    break;
            }
        }

    }

    /**
     * Opens an item that has a custom URL. A last-viewed item that AppUtils.isLastView accepts
     * opens its stored URL, or the custom URL when none is stored. Otherwise, registration-type
     * URLs need an authenticated user, who is sent to selectItem at the position found by
     * identifier, while others go to the login activity. All other URLs open directly as a
     * deeplink.
     */
    public void finalEndCaseHandling(Menu currDeeplinkMenu){
        if (currDeeplinkMenu.isLastViewed()) {

            if(AppUtils.isLastView(((MainActivity) activity),currDeeplinkMenu.getIdentifier())) {
                // Each handleDeeplink call in this adapter is preceded by setting
                // AppConstants.currDeeplinkMenu to the menu being opened; keep that order when
                // adding paths.
                AppConstants.currDeeplinkMenu =currDeeplinkMenu;
                String url = AppUtils.getLastViewedUrl(activity, currDeeplinkMenu.getIdentifier());

                if (url == null) {
                    url = currDeeplinkMenu.getCustomUrl();
                }
                AppUtils.handleDeeplink(((MainActivity) activity), url);
            }else{
                if(((MainActivity) activity).isRegisterTypeCustomUrl(currDeeplinkMenu)){
                    if(PersistentManager.isUserAuthenticationDone()){
                        // The position is looked up by identifier in the adapter list, not taken
                        // from the tap, because this method receives only the menu.
                        selectItem(currDeeplinkMenu, AppUtils.getPositionByIdentifierForItemNAd(menus, currDeeplinkMenu.getIdentifier()));
                    }else{
                        AppUtils.launchLoginActivity(((MainActivity) activity), true);
                    }
                }else{
                    AppConstants.currDeeplinkMenu =currDeeplinkMenu;
                    AppUtils.handleDeeplink(((MainActivity) activity),currDeeplinkMenu.getCustomUrl());
                    if(currDeeplinkMenu.isLastViewed())
                    {
                        // Records a true flag under the item identifier in the private
                        // "LastViewed" preferences; commit writes synchronously before the method
                        // returns.
                        SharedPreferences preferences = activity.getSharedPreferences("LastViewed", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putBoolean(currDeeplinkMenu.getIdentifier(), true);
                        editor.commit();
                    }
                }
            }

        } else {

            // Same registration and deeplink handling as the non-accepted last-viewed branch
            // above, used for items not marked last-viewed.
            if(((MainActivity) activity).isRegisterTypeCustomUrl(currDeeplinkMenu)){
                if(PersistentManager.isUserAuthenticationDone()){
                    selectItem(currDeeplinkMenu, AppUtils.getPositionByIdentifierForItemNAd(menus, currDeeplinkMenu.getIdentifier()));
                }else{
                    AppUtils.launchLoginActivity(((MainActivity) activity), true);
                }
            }else{
                AppConstants.currDeeplinkMenu =currDeeplinkMenu;
                AppUtils.handleDeeplink(((MainActivity) activity),currDeeplinkMenu.getCustomUrl());
                if(currDeeplinkMenu.isLastViewed())
                {
                    SharedPreferences preferences = activity.getSharedPreferences("LastViewed", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putBoolean(currDeeplinkMenu.getIdentifier(), true);
                    editor.commit();
                }

            }
        }
    }

    /**
     * Inner class for holding an AD item view
     */
    public class AdViewHolder extends MainViewHolder {
        /**
         * Needs no views of its own: onBindViewHolder only hides the item view.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class DfpAdViewHolder extends MainViewHolder {
        PublisherAdView publisherAdView;
        public DfpAdViewHolder(View itemView) {

            super(itemView);
            publisherAdView = (PublisherAdView) itemView.findViewById(R.id.publisherAdView);
            // The tag starts at 0 and holds the int that AppUtils.displayDfpAd returns, which is
            // passed back to it on the next bind of this view.
            publisherAdView.setTag(0);

        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including hidden ads and DFP slots, so positions here match indices
        // in menus.
        return menus.size();
    }

    @Override
    public int getItemViewType(int position) {

        // DFP entries are detected first because only non-DFP entries can be cast to Menu. Then
        // "header" becomes CUSTOM_FEED, "ad" becomes AD, "extra" becomes AD in feed mode but
        // ARTICLE in saved mode, and anything else becomes ARTICLE. Example: extra in feed mode
        // gives !(false || (true && true)), which is false, so AD.
        ItemNAd obj = menus.get(position);
        if(obj.isDfpAd()) {
            return  DFP_AD;
        } else {
            Menu menu = (Menu)obj;

            if (menu.getType().equalsIgnoreCase("header")) {
                return CUSTOM_FEED;
            } else if (!(menu.getType().equalsIgnoreCase("ad") || (menu.getType().equalsIgnoreCase("extra") && !isComingFromSave))) {
                return ARTICLE;
            } else {
                return AD;
            }
        }
    }

    public class CustomViewHolder extends MainViewHolder {

       /**
        * Header text whose font, colour and capitalisation are set on bind from resources.
        */
       public TextView textViewHeader;
        public CustomViewHolder(View itemView) {
            super(itemView);
            textViewHeader = (TextView) itemView.findViewById(R.id.textViewHeader);
        }
    }


    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {

        // menu stays null for DFP entries; only the DFP branch can then run, and it does not read
        // menu.
        Menu menu = null;
        Object obj = menus.get(position);

        if (!((ItemNAd)obj).isDfpAd()) {
            menu = (Menu) menus.get(position);
        }

        if (holder instanceof ArticleViewHolder) {
            // Offline dimming and download icons only apply in feed mode; saved rows keep whatever
            // alpha and clickability the holder already had.
            if(!isComingFromSave) {
                checkForOffline((ArticleViewHolder) holder,menu.getIdentifier(),menu.getType());
            }
            final ArticleViewHolder mainViewHolder = (ArticleViewHolder)holder;
            if(!isComingFromSave){
                handleDownloading(mainViewHolder,menu);
            }
            if(typeface != null){
                mainViewHolder.textViewEdgeitemArticle.setTypeface(typeface);
            }

            mainViewHolder.textViewEdgeitemArticle.setText(menu.getTitle());
            String imageUrl;
            // Picks the image size best suited to a width of 414 from the item's sizes, with the
            // plain image as the second value passed on to loadImage.
            imageUrl = ImageCoverHandler.getBestImageUrl(menu.getSizes(), 414, menu.getImage());

            ImageCoverHandler.loadImage(context, menu.getImage(), imageUrl, mainViewHolder.imageViewEdgeItemArticle);

            // Non-menu rows show a progress bar as wide as the RememberSpot percentage of the
            // screen. Example: width 1080 and percentage 0.25 give a 270 px bar, 2 dp tall, at the
            // bottom of the card.
            if(!menu.getType().equalsIgnoreCase("menu"))
            {
                float percentage = RememberSpot.getInstance(context).getPercentage(menu);
                int spotWidth = (int) (maxWidth * percentage);
                mainViewHolder.rememberSpot.setVisibility(View.VISIBLE);
                // The colour is set again on each bind, with black under the brand check, so a
                // recycled holder always shows the current feed colour.
                mainViewHolder.rememberSpot.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
                if(AppConstants.isBloomberg()){
                    mainViewHolder.rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
                }

                RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(spotWidth, (int) AppUtils.dipToPixels(context, 2));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mainViewHolder.rememberSpot.setLayoutParams(params);
            }else {
                mainViewHolder.rememberSpot.setVisibility(View.GONE);
            }
            // Save is hidden for menu, pdf, deeplink and live rows; the play overlay shows only
            // for vid rows.
            if(menu.getType().equalsIgnoreCase("menu") || menu.getType().equalsIgnoreCase("pdf") || menu.getType().equalsIgnoreCase("deeplink") || menu.getType().equalsIgnoreCase("live")){
                mainViewHolder.imageViewEdgeItemSave.setVisibility(View.GONE);
            }else{
                mainViewHolder.imageViewEdgeItemSave.setVisibility(View.VISIBLE);
            }
            if(menu.getType().equalsIgnoreCase("vid")) {
                mainViewHolder.imageViewEdgeItemPlayVideo.setVisibility(View.VISIBLE);
            } else {
                mainViewHolder.imageViewEdgeItemPlayVideo.setVisibility(View.GONE);
            }
            // Runs last so the save icon reflects the save list as it stands at bind time.
            setSaveStatus(menu, mainViewHolder);

        } else if (holder instanceof CustomViewHolder) {
            CustomViewHolder customViewHolder = (CustomViewHolder)holder;
            if(headerTypeFace != null){
                customViewHolder.textViewHeader.setTypeface(headerTypeFace);
            }

            if(headerColorName != null && !headerColorName.isEmpty()) {
                // The header colour resource is parsed as a colour string; an empty value leaves
                // the layout's colour.
                customViewHolder.textViewHeader.setTextColor(Color.parseColor(headerColorName));
            }

            // With the all-caps flag the title is upper-cased using the default locale.
            if(context.getResources().getBoolean(R.bool.kFeedItemHeaderAllCaps)) {
                customViewHolder.textViewHeader.setText(menu.getTitle().toUpperCase());
            } else {
                customViewHolder.textViewHeader.setText(menu.getTitle());
            }

        } else if (holder instanceof DfpAdViewHolder) {

            DfpAdViewHolder dfpAdViewHolder = (DfpAdViewHolder)holder;
           // The value returned by displayDfpAd is stored in the tag so the next bind of this view
           // receives it.
           int storePrevious= AppUtils.displayDfpAd(dfpAdViewHolder.publisherAdView,(Integer)dfpAdViewHolder.publisherAdView.getTag(),null,null);
            dfpAdViewHolder.publisherAdView.setTag(storePrevious);

        }
        else {
             // Only AdViewHolder reaches here; the placeholder keeps its adapter position but is
             // hidden.
             AdViewHolder adViewHolder = (AdViewHolder)holder;
             adViewHolder.itemView.setVisibility(View.GONE);
        }

    }

    /****
     * on Items Row Click
     * @param menu
     * @param position
     */
    public void onRowClickedEvent(Menu menu,int position){
        // deeplink items go to MainActivity. Items without a custom URL open through selectItem.
        // Items with one reach finalEndCaseHandling directly when metering is absent or the item
        // is unlocked; a locked item under metering only proceeds if MainActivity's metering check
        // for that identifier and position returns true.
        if ("deeplink".equals(menu.getType())) {
            ((MainActivity)activity).deepLinkHandlingForHPub(menu, position, context);
        }else{
            if(menu.getCustomUrl()==null ) {
                selectItem(menu,position);
            } else {
                if(!MeteringManager.isMeteringExist()){
                    finalEndCaseHandling(menu);
                }else{
                    boolean isLocked = ((MainActivity)activity).isLocked(menu);
                    if(isLocked){
                        if(((MainActivity)activity).isMeteringConditionVerify(menu.getIdentifier(), position, "", "deep_link_other_event_type", "", false)){
                            finalEndCaseHandling(menu);
                        }
                    }else{
                        finalEndCaseHandling(menu);
                    }
                }
            }
        }
    }

    /****
     * on save icon click
     */
    public void onSavedIconClickEvent(Menu menu, int position){
        // Lock state comes from the parent for non-menu items and from the item itself for menus;
        // it is used only in the feed path without metering.
        Menu parent=AppFeedManager.getParent(menu.getIdentifier());
        boolean isLocked;
        if(!"menu".equalsIgnoreCase(menu.getType())){
            isLocked = ((MainActivity)activity).isLocked(parent);
        } else {
            isLocked = ((MainActivity)activity).isLocked(menu);
        }
        if(isComingFromSave){

            // In saved mode a tap unsaves. Online, the row is removed from the list and redrawn
            // before the archive task and removeSaveitem run; any exception in this block is
            // caught and the tap ends there. Offline, only a toast is shown.
            if(AppUtils.isInternetAvailableOnDevice()) {
                try {
                    Menu obj=(Menu)menus.get(position);
                    menus.remove(position);
                    notifyDataSetChanged();
                    MParticleHandler.logEventToMParticleServer("Content","Archive","Saved|"+obj.getTitle());
                    new HandleSaveAsynkTask(obj.getIdentifier(),2).execute();
                    AppUtils.removeSaveitem(obj);
                } catch (Exception e) {
                }
            }else{
                Toast.makeText(context, "You are offline now", Toast.LENGTH_SHORT).show();
            }

        }else{// save from the feed list

            //check for metering
            if(!MeteringManager.isMeteringExist()){
                if(!isLocked){
                    if(AppUtils.isInternetAvailableOnDevice()) {
                        // save from the feed list
                        if(PersistentManager.isUserAuthenticationDone()){
                            handleSaveAction(menu);
                        }else{
                            ((MainActivity)context).launchLoginActivity(position,"shave_click",menu.getIdentifier(),"");
                        }
                    }else{
                        UiUtil.showAlertDialog(((MainActivity)context), context.getString(R.string.no_internet_msg), false);
                    }
                }else{
                    UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
                }
            }else{
                // With metering, the lock state is not used: the order is connection, then
                // authentication, then MeteringManager's permission for this identifier, and a
                // refusal shows the locked-save alert.
                if(AppUtils.isInternetAvailableOnDevice()) {
                    if( PersistentManager.isUserAuthenticationDone()) {
                        if(MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true,menu.getIdentifier())) {
                            handleSaveAction(menu);
                        }else{
                            UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
                        }
                    }else{
                        ((MainActivity)context).launchLoginActivity(position, "shave_click", menu.getIdentifier(), "");
                    }
                }else{
                    UiUtil.showAlertDialog(((MainActivity)context), context.getString(R.string.no_internet_msg), false);
                }
            }

        }

    }

    /**
     * Enables a card (alpha 1, row, save and share clickable) or dims it (alpha 0.5, none
     * clickable). In order: a downloaded PDF enables it and returns; a non-empty Hpubs folder for
     * the parent enables it; otherwise hpub and other types follow the rules below.
     */
    public void checkForOffline(ArticleViewHolder mainViewHolder, String identifier,String type) {

        Menu parent=  AppFeedManager.getParent(identifier);
        // The PDF check reads the type from the feed item looked up by identifier, while the rest
        // of the method uses the type argument.
        Menu menu=AppFeedManager.getItem(identifier);

        if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {

            File file;
            file=  FileManager.getFolderOnExternalDirectory("Pdfs");
            // new File joins the folder and the leading-slash name into one path, for example
            // Pdfs/abc.pdf for identifier abc.
            String filename = "/"+menu.getIdentifier()+".pdf";
            File outFile = new File(file.getAbsolutePath(), filename);
            if(outFile.exists()){

                mainViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
                mainViewHolder.itemView.setClickable(true);
                mainViewHolder.imageViewEdgeItemSave.setClickable(true);
                mainViewHolder.imageViewEdgeItemShare.setClickable(true);
                return;
            }

        }

        if (parent != null && FileManager.getFolderOnExternalDirectory("Hpubs/" + parent.getIdentifier()).listFiles().length != 0) {
            mainViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
            mainViewHolder.itemView.setClickable(true);
            mainViewHolder.imageViewEdgeItemSave.setClickable(true);
            mainViewHolder.imageViewEdgeItemShare.setClickable(true);
        } else {

            boolean isSaved=false;

            // A null or empty save list leaves isSaved false, so such rows dim when offline.
            if(CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
                if(CachingManager.getSaveList().contains(identifier)){
                    isSaved=true;
                }else{
                    isSaved=false;
                }
             }

            // For hpub, a local copy enables the row and having no internet disables it. If the
            // hpub is not local but the device is online, the row is enabled.
            if (type.equalsIgnoreCase("hpub")) {

                if(AppUtils.isHpubAvailLocally(identifier)){
                    mainViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
                    mainViewHolder.itemView.setClickable(true);
                    mainViewHolder.imageViewEdgeItemSave.setClickable(true);
                    mainViewHolder.imageViewEdgeItemShare.setClickable(true);
                } else if (!AppUtils.isInternetAvailableOnDevice()) {
                    mainViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(0.5f);
                    mainViewHolder.itemView.setClickable(false);
                    mainViewHolder.imageViewEdgeItemSave.setClickable(false);
                    mainViewHolder.imageViewEdgeItemShare.setClickable(false);

                } else {
                    mainViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
                    mainViewHolder.itemView.setClickable(true);
                    mainViewHolder.imageViewEdgeItemSave.setClickable(true);
                    mainViewHolder.imageViewEdgeItemShare.setClickable(true);
                }

            } else {

                // Non-hpub rows dim only when the device is offline, the item is not saved and the
                // type is not menu; for example, an unsaved article while offline is dimmed and a
                // saved one stays enabled.
                if (!AppUtils.isInternetAvailableOnDevice() && !isSaved && !type.equalsIgnoreCase("menu")) {
                    mainViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(0.5f);
                    mainViewHolder.itemView.setClickable(false);
                    mainViewHolder.imageViewEdgeItemSave.setClickable(false);
                    mainViewHolder.imageViewEdgeItemShare.setClickable(false);
                }else{
                    mainViewHolder.relativeLayoutEdgeViewRootContainer.setAlpha(1.0f);
                    mainViewHolder.itemView.setClickable(true);
                    mainViewHolder.imageViewEdgeItemSave.setClickable(true);
                    mainViewHolder.imageViewEdgeItemShare.setClickable(true);
                }
            }
        }
    }
}
