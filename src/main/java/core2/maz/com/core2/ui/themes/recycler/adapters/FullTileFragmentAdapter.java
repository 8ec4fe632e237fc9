/*
 * Adapts a list of ItemNAd entries into a RecyclerView of full-width article tiles, styled section
 * headers, hidden ad rows and DFP ad rows. getItemViewType classifies each position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. For article
 * tiles, binding sets opacity and clickability from local files, auto-cache and network state,
 * then the save, share, download and play icons, then sizes the image to the column width and the
 * image's aspect ratio. Clicks on a tile and its icons go to RecyclerFragment callbacks or
 * AppUtils helpers. Header font, color and caps settings are read once in the constructor and
 * reused for every header.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.autocache.AutoCacheUtils;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ImageCoverHandler;

import java.io.File;
import java.util.ArrayList;

public class FullTileFragmentAdapter extends RecyclerView.Adapter<FullTileFragmentAdapter.MainViewHolder> {
    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder tests the literals 2, 3 and
     * 4 and treats any other code, including 1, as a header, so changing these values means
     * changing those literals too.
     */
    private final int CUSTOM_FEED = 1;
    private final int ARTICLE = 2;
    private final int AD = 3;
    private final int DFP_AD = 4;
    private Context context;
    private ArrayList<ItemNAd> menus;
    private RecyclerFragment recyclerFragment;
    private int sectionIdentifier;
    /**
     * Number of tile columns, 1 by default. It is passed to AppUtils.getFullTileColumnWidth to
     * size each tile image.
     */
    private int noOfColumn = 1;
    private Activity activity;
    /**
     * Header styling is read once in the constructor. These fields stay null or false when the
     * list is empty at construction or a FontManger lookup throws, and binding then keeps the
     * layout's own styling.
     */
    private String headerColorName;
    private boolean isHeaderCaps;
    private Typeface headerTypeFace;
    private Typeface typeface;

    public FullTileFragmentAdapter(Context context, ArrayList<ItemNAd> menuArrayList, RecyclerFragment recyclerFragment, int sectionIdentifier, int noOfColumn) {
        this.context = context;
        this.recyclerFragment = recyclerFragment;
        this.sectionIdentifier = sectionIdentifier;
        this.menus = menuArrayList;
        this.noOfColumn = noOfColumn;
        // The context must be an Activity or this cast throws ClassCastException. The activity is
        // later handed to the download-icon helper.
        this.activity = (Activity) context;
        // Font lookups are skipped when the list is null or empty at construction. If the same
        // list gets items later, rows bind without the header and primary fonts.
        if (menuArrayList == null || menuArrayList.isEmpty()) {
            return;
        }
        if (!AppUtils.isEmpty(context)) {
            // A lookup that throws is logged, and only the fields assigned before it are set. For
            // example, a failure on the header font leaves both typefaces null but the color and
            // caps flag set.
            try {
                this.headerColorName = FontManger.getHeaderColor(context);
                this.isHeaderCaps = FontManger.isHeaderCaps(context);
                this.headerTypeFace = FontManger.getTypeface(FontManger.getHeaderFontName(context));
                this.typeface = FontManger.getTypeface(FontManger.getPrimaryFontName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder mainViewHolder = null;
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.full_tile_layout_items, parent, false);
            mainViewHolder = new ArticleViewHolder(v);
        }
        else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.ad, parent, false);
            mainViewHolder = new AdViewHolder(v);
        }
        else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.dfp_ad_layout, parent, false);
            mainViewHolder = new DfpAdViewHolder(v);

        }else {
            /** For header*/
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.customfeed_layout_listview, parent, false);
            mainViewHolder = new CustomViewHolder(v);
        }
        return mainViewHolder;
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {

        // menu stays null for DFP ad items. Only the DFP branch receives those, because
        // getItemViewType maps every DFP item to DFP_AD, so the article and header branches may
        // dereference menu.
        Menu menu = null;

        if (!menus.get(position).isDfpAd()) {
            menu = (Menu) menus.get(position);
        }

        if (holder instanceof ArticleViewHolder) {
            final ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            // Sets the tile's opacity and clickability for the current network and cache state
            // before the icons are configured.
            checkForOffline(articleViewHolder, menu.getIdentifier(), menu.getType());

            // Live, menu, pdf, apdf and deeplink items hide the save icon. Every other type shows
            // it, with its saved or unsaved state.
            if ("live".equalsIgnoreCase(menu.getType()) ||
                    "menu".equalsIgnoreCase(menu.getType()) ||
                    "pdf".equalsIgnoreCase(menu.getType()) ||
                    "apdf".equalsIgnoreCase(menu.getType()) ||
                    "deeplink".equalsIgnoreCase(menu.getType())) {
                articleViewHolder.imageSave.setVisibility(View.GONE);
            } else {
                articleViewHolder.imageSave.setVisibility(View.VISIBLE);
                handleSaveStatus(menu, articleViewHolder);
            }

            handleDownloading(articleViewHolder, menu);

            if (null != typeface)
                articleViewHolder.tileTitle.setTypeface(typeface);

            articleViewHolder.tileTitle.setText(menu.getTitle());

            // The last row gets no bottom margin and every other row gets 10dp. New layout params
            // are set on each bind, so a recycled holder never keeps the margin of its previous
            // position.
            if (position == menus.size() - 1) {
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relParams.setMargins(0, 0, 0, 0);
                articleViewHolder.mainContainer.setLayoutParams(relParams);
            }
            else {
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relParams.setMargins(0, 0, 0, (int) AppUtils.dipToPixels(context, 10.0F));
                articleViewHolder.mainContainer.setLayoutParams(relParams);
            }

            if (menu.getType().equalsIgnoreCase("vid") || "audio".equalsIgnoreCase(menu.getType()))
                articleViewHolder.imageViewPlayVideo.setVisibility(View.VISIBLE);
            else
                articleViewHolder.imageViewPlayVideo.setVisibility(View.GONE);

            if (menu.getImage() != null) {
                articleViewHolder.imageContainer.setVisibility(View.VISIBLE);
                // The image box takes the column width and a height scaled to the item's aspect
                // ratio. For example, a 540px column and a 1200x800 image give 540*800/1200 =
                // 360px. getBestImageUrl then picks a URL from the item's sizes for that width,
                // with getImage also passed to it.
                int viewWidth = AppUtils.getFullTileColumnWidth(noOfColumn, (Activity) context);
                int viewHeight = getViewHeight(viewWidth, menu.getWidth(), menu.getHeight());
                articleViewHolder.tileImage.getLayoutParams().height = viewHeight;
                articleViewHolder.tileImage.getLayoutParams().width = viewWidth;
                String bestImage = ImageCoverHandler.getBestImageUrl(menu.getSizes(), viewWidth, menu.getImage());
                ImageCoverHandler.loadImage(menu.getImage(), bestImage, articleViewHolder.tileImage);
            } else {
                articleViewHolder.imageContainer.setVisibility(View.GONE);
            }

            // INVISIBLE, rather than GONE, keeps the share icon's space in the layout for menu and
            // pdf items.
            articleViewHolder.imageShare.setVisibility(
                    ("menu".equalsIgnoreCase(menu.getType()) || "pdf".equalsIgnoreCase(menu.getType())) ? View.INVISIBLE : View.VISIBLE);

        } else if (holder instanceof CustomViewHolder) {
            CustomViewHolder customviewHolder = (CustomViewHolder) holder;
            // Header styling is applied only when the constructor managed to load it.
            if (!AppUtils.isEmpty(headerTypeFace)) {
                customviewHolder.textViewHeader.setTypeface(headerTypeFace);
            }

            if (!AppUtils.isEmpty(headerColorName)) {
                customviewHolder.textViewHeader.setTextColor(CachingManager.getColor(headerColorName));
            }

            // toUpperCase uses the device's default locale.
            if (isHeaderCaps) {
                customviewHolder.textViewHeader.setText(menu.getTitle().toUpperCase());
            }
            else {
                customviewHolder.textViewHeader.setText(menu.getTitle());
            }
        }
        else if (holder instanceof DfpAdViewHolder) {
            DfpAdViewHolder dfpViewHolder = (DfpAdViewHolder) holder;
            // The ad view's tag carries an int counter, set to 0 when the holder is built.
            // displayDfpAd receives it with the position, and the count it returns is stored back
            // for the next bind of this holder.
            int dfpCount = (int) dfpViewHolder.publisherAdView.getTag();
            int adCount = AppUtils.displayDfpAd(dfpViewHolder.publisherAdView, dfpCount, null, null, position);
            dfpViewHolder.publisherAdView.setTag(adCount);
        } else {
            AdViewHolder ad = (AdViewHolder) holder;
            // Ad and extra rows keep their slot in the list but are bound as hidden views.
            ad.itemView.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        if (!AppUtils.isEmpty(menus) && menus.size() > 0) {
            return menus.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ItemNAd menu = menus.get(position);

        // The DFP check comes first because only non-DFP entries may be cast to Menu. Types are
        // compared case-insensitively, header before ad and extra, and any other type becomes an
        // article tile.
        if (menu.isDfpAd()) {
            return DFP_AD;
        }

        Menu menuItem = (Menu) menu;

        if ("header".equalsIgnoreCase(menuItem.getType())) {
            return CUSTOM_FEED;
        } else {
            if ("ad".equalsIgnoreCase(menuItem.getType()) || "extra".equalsIgnoreCase(menuItem.getType())) {
                return AD;
            } else {
                return ARTICLE;
            }
        }
    }

    /**
     * Holder for one full tile. A single listener instance handles clicks on the tile, save,
     * share, download and offline views and dispatches by view id in onClick.
     */
    public class ArticleViewHolder extends MainViewHolder implements View.OnClickListener {
        private TextView tileTitle;
        private MazImageView tileImage;
        private LinearLayout fullTileContiner;
        private ImageView imageShare, imageSave;
        public View rememberSpot;
        ImageView imageViewDownload;
        LinearLayout offlineAvail;
        TextView downloading;
        ProgressBar progressBar;
        ImageView imageViewPlayVideo;
        RelativeLayout imageContainer, mainContainer;

        public ArticleViewHolder(View view) {
            super(view);
            mainContainer = view.findViewById(R.id.fullTile_main_container);
            tileImage = view.findViewById(R.id.iv_full_tile);
            tileTitle = view.findViewById(R.id.tv_fullTile_title);
            fullTileContiner = view.findViewById(R.id.fullTile_parent);
            imageShare = view.findViewById(R.id.imageViewItemShare);
            imageSave = view.findViewById(R.id.imageViewItemSave);
            rememberSpot = view.findViewById(R.id.rememberSpot);
            imageViewDownload = view.findViewById(R.id.imageViewCardItemDownload);
            offlineAvail = view.findViewById(R.id.offlineAvail);
            downloading = view.findViewById(R.id.downloading);
            progressBar = view.findViewById(R.id.progressBar);
            imageViewPlayVideo = view.findViewById(R.id.imageViewPlayVideo);
            imageContainer = view.findViewById(R.id.image_continer);
            view.setOnClickListener(this);
            imageSave.setOnClickListener(this);
            imageShare.setOnClickListener(this);
            imageViewDownload.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            // The remember-spot marker is tinted with the app feed's secondary color once per
            // holder, not on each bind.
            rememberSpot.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));
            fullTileContiner.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the click maps to whichever item is now at
            // this holder's position.
            int position = getAdapterPosition();
            Menu menuAtInedx = (Menu) menus.get(position);
            switch (v.getId()) {
                case R.id.imageViewItemShare:
                    recyclerFragment.handleShare(menuAtInedx);
                    break;
                case R.id.imageViewItemSave:
                    recyclerFragment.onSavedIconClickEvent(menuAtInedx, position, false);
                    break;
                case R.id.imageViewCardItemDownload:
                    // The downloading label replaces the download icon only when
                    // handleDownLoadAction returns true.
                    if (AppUtils.handleDownLoadAction(menuAtInedx, context)) {
                        downloading.setVisibility(View.VISIBLE);
                        imageViewDownload.setVisibility(View.GONE);
                    }
                    break;

                case R.id.fullTile_parent:
                    recyclerFragment.onRowClickedEvent(menuAtInedx, position);
                    break;
                case R.id.offlineAvail:
                    // Offline copies are looked up at Pdfs/<identifier>.pdf for pdf and apdf items
                    // and in the Hpubs/<identifier> folder otherwise. That location goes to
                    // AppUtils.showDialog together with the offline and download views.
                    File file = ("pdf".equalsIgnoreCase(menuAtInedx.getType()) || "apdf".equalsIgnoreCase(menuAtInedx.getType()))
                            ? FileManager.getFolderOnExternalDirectory("Pdfs/" + menuAtInedx.getIdentifier() + ".pdf")
                            : FileManager.getFolderOnExternalDirectory("Hpubs/" + menuAtInedx.getIdentifier());
                    AppUtils.showDialog(file, offlineAvail, imageViewDownload, menuAtInedx.getTitle(), context);
                    break;
            }
        }

    }


    public class CustomViewHolder extends MainViewHolder {
        public TextView textViewHeader;

        public CustomViewHolder(View view) {
            super(view);
            textViewHeader = view.findViewById(R.id.textViewHeader);
        }
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View view) {
            super(view);
        }
    }

    public class AdViewHolder extends MainViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Scales viewWidth by the source image's height-to-width ratio using integer division, so a
     * width of 1080 for a 1600x900 image gives 1080*900/1600 = 607. When either source dimension
     * is 0, the box is square at viewWidth by viewWidth.
     */
    private int getViewHeight(int viewWidth, int menuWidth, int menuHeight) {
        int calculatedHeight = viewWidth;
        if (menuWidth != 0 && menuHeight != 0) {
            calculatedHeight = (viewWidth * menuHeight) / menuWidth; // imageWidth / wh = imageHeight / hh;
        }
        return calculatedHeight;
    }

    public class DfpAdViewHolder extends MainViewHolder {
        PublisherAdView publisherAdView;

        public DfpAdViewHolder(View itemView) {
            super(itemView);
            if (publisherAdView == null) {
                publisherAdView = itemView.findViewById(R.id.publisherAdView);
            }
            // Starts the ad counter in the tag at 0. onBindViewHolder casts the tag to int and
            // relies on this starting value.
            publisherAdView.setTag(0);
        }

    }

    /**
     * Decides, in order, whether a tile shows at full opacity and is clickable or is dimmed to 0.5
     * and not clickable. A pdf or apdf whose file exists under Pdfs, or any item whose parent's
     * Hpubs folder holds files, is enabled and the method returns at once. The pdf path leaves the
     * save and share clickability as it was.
     */
    public void checkForOffline(ArticleViewHolder articleviewHolder, String id, String type) {
        Menu parent = AppFeedManager.getParent(id);
        Menu item = AppFeedManager.getItem(id);
        if ("pdf".equalsIgnoreCase(item.getType()) || "apdf".equalsIgnoreCase(item.getType())) {
            String PdfDirectoryName = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
            File file = new File(PdfDirectoryName, "/" + item.getIdentifier() + ".pdf");
            if (file.exists()) {
                articleviewHolder.fullTileContiner.setAlpha(1f);
                articleviewHolder.fullTileContiner.setClickable(true);
                return;
            }
        }
        if (null != parent && FileManager.getFolderOnExternalDirectory("Hpubs/" + parent.getIdentifier()).listFiles().length != 0) {
            articleviewHolder.fullTileContiner.setAlpha(1f);
            articleviewHolder.fullTileContiner.setClickable(true);
            articleviewHolder.imageSave.setClickable(true);
            articleviewHolder.imageShare.setClickable(true);
            //section offline
            return;
        }
        // True when AutoCacheUtils reports the item as cached, given whether the id is in the
        // saved list. Only the non-hpub branch below uses it.
        boolean currentItemFound = AutoCacheUtils.isAutoCacheAvailable(item, CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(id));
        // An hpub that is neither local nor offline is enabled, so a recycled holder does not
        // keep a stale dimmed state.
        if ("hpub".equalsIgnoreCase(type)) {
            if (AppUtils.isHpubAvailLocally(id)) {
                articleviewHolder.fullTileContiner.setAlpha(1f);
                articleviewHolder.fullTileContiner.setClickable(true);
                articleviewHolder.imageSave.setClickable(true);
                articleviewHolder.imageShare.setClickable(true);

            } else if (!AppUtils.isInternetAvailableOnDevice()) {
                articleviewHolder.fullTileContiner.setAlpha(0.5f);
                articleviewHolder.fullTileContiner.setClickable(false);
                articleviewHolder.imageSave.setClickable(false);
                articleviewHolder.imageShare.setClickable(false);

            } else {
                articleviewHolder.fullTileContiner.setAlpha(1f);
                articleviewHolder.fullTileContiner.setClickable(true);
                articleviewHolder.imageSave.setClickable(true);
                articleviewHolder.imageShare.setClickable(true);
            }
        } else if (!AppUtils.isInternetAvailableOnDevice() && !currentItemFound && !"menu".equalsIgnoreCase(type)) {
            articleviewHolder.fullTileContiner.setAlpha(0.5f);
            articleviewHolder.fullTileContiner.setClickable(false);
            articleviewHolder.imageSave.setClickable(false);
            articleviewHolder.imageShare.setClickable(false);
        } else {
            articleviewHolder.fullTileContiner.setAlpha(1f);
            articleviewHolder.fullTileContiner.setClickable(true);
            articleviewHolder.imageSave.setClickable(true);
            articleviewHolder.imageShare.setClickable(true);
        }
    }

    /**
     * Shows the filled save icon only when the item's identifier is in the saved list. A null or
     * empty list and an id missing from the list both give the hollow icon.
     */
    private void handleSaveStatus(Menu menu, ArticleViewHolder articleviewHolder) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (CachingManager.getSaveList().contains(menu.getIdentifier())) {
                CachingManager.setSaveOrUnSavedIcon(articleviewHolder.imageSave, true, R.drawable.save_inner_holo_white, context);
            } else {
                CachingManager.setSaveOrUnSavedIcon(articleviewHolder.imageSave, false, R.drawable.saved_hollow_icon_white, context);
            }
        } else {
            CachingManager.setSaveOrUnSavedIcon(articleviewHolder.imageSave, false, R.drawable.saved_hollow_icon_white, context);
        }
    }

    /**
     * Delegates to AppUtils.handleDownloadIcon, passing the progress bar, share, save, download,
     * offline and downloading views together with the activity captured in the constructor.
     */
    private void handleDownloading(ArticleViewHolder articleviewHolder, Menu item) {
        AppUtils.handleDownloadIcon(item, articleviewHolder.progressBar, articleviewHolder.imageShare, articleviewHolder.imageSave, articleviewHolder.imageViewDownload, articleviewHolder.offlineAvail, articleviewHolder.downloading, activity);
    }

}
