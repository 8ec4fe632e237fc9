/*
 * Binds a RecyclerView of mosaic rows, where each row model in mosaicModelList is shown as one
 * wide card, a pair of side-by-side cards, an ad slot or a header line, chosen by the model's view
 * type. Cards take their Menu articles from the row model for display. Clicks look the Menu up
 * again in the flat menus list through the row's stored indices, then hand it to the owning
 * RecyclerFragment or to MainActivity to save, share, download or open it. Every bind first resets
 * a recycled holder with showView, then checkForOffline dims and disables cards that cannot be
 * opened without a connection. The context must be a MainActivity, and maxWidth is only set once a
 * card holder has been built.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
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
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MosaicArticleModel;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.autocache.AutoCacheUtils;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;

import java.io.File;
import java.util.ArrayList;

/**
 * All holders share the MainViewHolder base. That lets onCreateViewHolder return any of the five
 * holder kinds through one adapter type, and lets onBindViewHolder pick the binding by instanceof.
 */
public class MosaicFragmentAdapter extends RecyclerView.Adapter<MosaicFragmentAdapter.MainViewHolder> {
    /**
     * Flat list of feed entries. Row models point into it by index (getPosition for the left or
     * only card, getSecondPosition for the right card), and the whole list goes to
     * launchActivityWithKey together with that index.
     */
    private ArrayList<ItemNAd> menus;
    /**
     * One row model per adapter position; its size is the item count, and each model's view type
     * chooses the layout.
     */
    private ArrayList<MosaicArticleModel> mosaicModelList;
    Context context;
    /**
     * Passed unchanged to replaceFragment when a menu-type item in a pair opens its child menus.
     */
    private int sectionIdentifier;
    /**
     * Base height for single-card covers; the cover is drawn at 70% of it (see getHeightOfView).
     */
    private int height;
    private RecyclerFragment recyclerFragment;
    private Activity activity;
    private Typeface typeface;
    private Typeface headerTypeFace;
    /**
     * Screen width in pixels, read once in the constructor, and used as the target width when
     * choosing the best image URL for single and paired cards alike.
     */
    private int singleViewWidth;
    /**
     * Header styling read from FontManger in the constructor. If that lookup throws, these stay
     * null or false, and the header binding skips whatever is missing.
     */
    private String headerColorName;
    private boolean isHeaderCaps;
    /**
     * Window width in pixels, rewritten each time a card holder is built. It scales the bottom
     * progress bars: full width for a single card, half for each card in a pair.
     */
    private int maxWidth;

    /**
     * Requires context to be an Activity and, for the display-metrics call, a MainActivity; any
     * other context throws ClassCastException here. Font and color lookups sit in a try block, so
     * a failure only prints the stack trace and leaves typeface, headerTypeFace, headerColorName
     * and isHeaderCaps at null or false.
     */
    public MosaicFragmentAdapter(Context context, ArrayList<ItemNAd> menuObject, ArrayList<MosaicArticleModel> mosaicModelList, int sectionPosition, int height, RecyclerFragment recyclerFragment) {
        this.menus = menuObject;
        this.mosaicModelList = mosaicModelList;
        this.context = context;
        this.sectionIdentifier = sectionPosition;
        this.height = height;
        this.recyclerFragment = recyclerFragment;
        this.activity = (Activity) context;
        // The font lookups are attempted only when AppUtils.isEmpty does not report the context as
        // empty; the display-metrics read below runs either way.
        if (!AppUtils.isEmpty(context))
            try {
                headerColorName = FontManger.getHeaderColor(context);
                isHeaderCaps = FontManger.isHeaderCaps(context);
                headerTypeFace = FontManger.getTypeface(FontManger.getHeaderFontName(context));
                typeface = FontManger.getTypeface(FontManger.getPrimaryFontName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics((MainActivity) context);
        singleViewWidth = displayMetrics.widthPixels;
    }

    /**
     * Maps view types to layouts. 1 inflates the single-card row, 2 the two-card row, 7 a DFP ad
     * slot and 6 a generic ad row. Any other value falls through to the layout bound by
     * CustomViewHolder, which shows only a header title. The numbers must match the view types
     * stored in MosaicArticleModel, because onBindViewHolder branches on the holder class made
     * here.
     */
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder mainViewHolder = null;
        //1 for single view item
        //2 for double view item adapter
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mosaic_view_single_items, parent, false);
            mainViewHolder = new MosaicViewHolderSingleItem(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mosaic_view_double_items, parent, false);
            mainViewHolder = new MosaicViewHolderDoubleItem(v);
        } else if (viewType == 7) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dfp_ad_layout, parent, false);
            mainViewHolder = new DfpAdViewHolder(v);
        } else if (viewType == 6) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad, parent, false);
            mainViewHolder = new AdViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.customfeed_layout_listview, parent, false);
            mainViewHolder = new CustomViewHolder(v);
        }
        return mainViewHolder;
    }

    /**
     * Fills the holder for the row at position. showView runs first because RecyclerView reuses
     * holders, and a previous row may have hidden icons or left another image in place. Card rows
     * read their Menu objects from the row model (getArticle1 and getArticle2). Whether save,
     * share and play icons show depends on the item type string, compared ignoring case.
     */
    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        showView(holder);
        MosaicArticleModel mosaicModel = mosaicModelList.get(position);
        if (holder instanceof MosaicViewHolderSingleItem) {
            Menu art1 = (Menu) mosaicModel.getArticle1();
            // The offline check runs before anything else, so alpha and clickability reflect the
            // current connection and what is on disk; true targets the single card's widgets.
            checkForOffline(holder, art1.getIdentifier(), art1.getType(), true);
            // Header-type entries get only a gray cover. Their title, image, progress bar and
            // download widgets are left as showView set them, while the save, share and play rules
            // below still apply to them.
            if (!"header".equalsIgnoreCase(art1.getType())) {
                handleDownloading((MosaicViewHolderSingleItem) holder, art1);
                ((MosaicViewHolderSingleItem) holder).imageViewCover.requestLayout();
                ((MosaicViewHolderSingleItem) holder).imageViewCover.getLayoutParams().height = getHeightOfView(height);
                // A single card spans the whole row, so the best URL is picked against the full
                // screen width from the item's size variants.
                String imageUrl = ImageCoverHandler.getBestImageUrl(art1.getSizes(), singleViewWidth, art1.getImage());
                ImageCoverHandler.loadImage(art1.getImage(), imageUrl, ((MosaicViewHolderSingleItem) holder).imageViewCover, singleViewWidth, getHeightOfView(height));
                // Menu entries get no progress bar. Every other type shows a 2 dp bar along the
                // bottom whose width is the RememberSpot percentage of maxWidth; for example, 0.25
                // of 1080 px gives 270 px, and 0 gives a zero-width bar.
                if (!"menu".equalsIgnoreCase(art1.getType())) {
                    float percentage = RememberSpot.getInstance(context).getPercentage(art1);
                    int width = (int) ((float) maxWidth * percentage);
                    ((MosaicViewHolderSingleItem) holder).rememberSpot.setVisibility(View.VISIBLE);
                    ((MosaicViewHolderSingleItem) holder).rememberSpot.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));
                    // When the AppConstants branding check is on, the bar is black instead of the
                    // feed's secondary color.
                    if (AppConstants.isBloomberg()) {
                        ((MosaicViewHolderSingleItem) holder).rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) AppUtils.dipToPixels(context, 2));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((MosaicViewHolderSingleItem) holder).rememberSpot.setLayoutParams(params);
                } else {
                    ((MosaicViewHolderSingleItem) holder).rememberSpot.setVisibility(View.GONE);
                }

                // The primary typeface is applied only when the constructor's lookup produced one;
                // otherwise the layout's font stays.
                if (!AppUtils.isEmpty(typeface)) {
                    ((MosaicViewHolderSingleItem) holder).textViewArticleText.setTypeface(typeface);
                }
                ((MosaicViewHolderSingleItem) holder).textViewArticleText.setText(art1.getTitle());
            } else {
                ((MosaicViewHolderSingleItem) holder).imageViewCover.setBackgroundColor(Color.GRAY);
            }
            // Save is hidden for menu, pdf, apdf, deeplink and live entries. For every other type,
            // handleSaveStatus picks the filled or the white save icon from the cached save list.
            if ("menu".equalsIgnoreCase(art1.getType()) || "pdf".equalsIgnoreCase(art1.getType()) || "apdf".equalsIgnoreCase(art1.getType()) || "deeplink".equalsIgnoreCase(art1.getType()) || "live".equalsIgnoreCase(art1.getType())) {
                ((MosaicViewHolderSingleItem) holder).imageViewSave.setVisibility(View.GONE);
            } else {
                ((MosaicViewHolderSingleItem) holder).imageViewSave.setVisibility(View.VISIBLE);
                handleSaveStatus(art1, ((MosaicViewHolderSingleItem) holder));
            }

            // The play overlay shows only for vid and audio. showView turned it on, so every other
            // type must hide it again here.
            if ("vid".equalsIgnoreCase(art1.getType()) || "audio".equalsIgnoreCase(art1.getType())) {
                ((MosaicViewHolderSingleItem) holder).imageViewMosaicSinglePlayVideo.setVisibility(View.VISIBLE);
            } else {
                ((MosaicViewHolderSingleItem) holder).imageViewMosaicSinglePlayVideo.setVisibility(View.GONE);
            }
            // Share is hidden only for menu and pdf; apdf, deeplink and live keep share even
            // though their save icon is hidden.
            if ("menu".equalsIgnoreCase(art1.getType()) || "pdf".equalsIgnoreCase(art1.getType())) {
                ((MosaicViewHolderSingleItem) holder).imageViewShare.setVisibility(View.GONE);
            } else {
                ((MosaicViewHolderSingleItem) holder).imageViewShare.setVisibility(View.VISIBLE);
            }


        } else if (holder instanceof MosaicViewHolderDoubleItem) {
            // The two halves of a pair are handled independently, so one side can be a header or a
            // menu while the other is an article.
            Menu art1 = (Menu) mosaicModel.getArticle1();
            Menu art2 = (Menu) mosaicModel.getArticle2();
            // The boolean chooses which cover's widgets checkForOffline updates: true for the left
            // card, false for the right.
            checkForOffline(holder, art1.getIdentifier(), art1.getType(), true);
            checkForOffline(holder, art2.getIdentifier(), art2.getType(), false);
            if (!"header".equalsIgnoreCase(art1.getType())) {
                // The left card uses the holder's unsuffixed download widgets (imageViewDownload,
                // offlineAvail, downloading, progressBar); the right card uses the ones with
                // suffix 1.
                handleDownloadingForFirst((MosaicViewHolderDoubleItem) holder, art1);
                String imageUrl = ImageCoverHandler.getBestImageUrl(art1.getSizes(), singleViewWidth, art1.getImage());
                // Unlike the single card, no target size is passed and no cover height is set, so
                // the paired layout decides the cover size.
                ImageCoverHandler.loadImage(art1.getImage(), imageUrl, ((MosaicViewHolderDoubleItem) holder).imageViewCover1);

                if (!"menu".equalsIgnoreCase(art1.getType())) {
                    float percentage = RememberSpot.getInstance(context).getPercentage(art1);
                    // Each card in a pair gets at most half the window width. maxWidth / 2 is
                    // integer division done before scaling, so a maxWidth of 1081 becomes 540, and
                    // a percentage of 0.5 then gives a 270 px bar.
                    int width = (int) ((float) (maxWidth / 2) * percentage);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setVisibility(View.VISIBLE);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));
                    // The branding check also tints this card's save and share icons black, the
                    // same tint showView already applies.
                    if (AppConstants.isBloomberg()) {
                        ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setBackgroundColor(Color.parseColor("#000000"));
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) AppUtils.dipToPixels(context, 2));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setLayoutParams(params);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setVisibility(View.GONE);
                }
                if ("vid".equalsIgnoreCase(art1.getType()) || "audio".equalsIgnoreCase(art1.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo1.setVisibility(View.VISIBLE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo1.setVisibility(View.GONE);
                }
                if (!AppUtils.isEmpty(typeface)) {
                    ((MosaicViewHolderDoubleItem) holder).textViewArticleText1.setTypeface(typeface);
                }
                ((MosaicViewHolderDoubleItem) holder).textViewArticleText1.setText(art1.getTitle());

                if ("menu".equalsIgnoreCase(art1.getType()) || "pdf".equalsIgnoreCase(art1.getType()) || "apdf".equalsIgnoreCase(art1.getType()) || "deeplink".equalsIgnoreCase(art1.getType()) || "live".equalsIgnoreCase(art1.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setVisibility(View.GONE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setVisibility(View.VISIBLE);
                    // Same rule as handleSaveStatus, written inline for the left card: a null or
                    // empty save list means unsaved; otherwise the item's identifier chooses the
                    // filled or the white icon.
                    if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
                        if (CachingManager.getSaveList().contains(art1.getIdentifier())) {
                            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave1, true, R.drawable.img_save_filled_icon, context);
                        } else {
                            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave1, false, R.drawable.img_save_white, context);
                        }
                    } else {
                        CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave1, false, R.drawable.img_save_white, context);
                    }
                }
                if ("menu".equalsIgnoreCase(art1.getType()) || "pdf".equalsIgnoreCase(art1.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setVisibility(View.GONE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setVisibility(View.VISIBLE);
                }

            }
            // The right card repeats the left card's steps with the suffix-2 views. A header on
            // this side keeps the placeholder image that showView set; unlike the single card, it
            // gets no gray background.
            if (!"header".equalsIgnoreCase(art2.getType())) {
                handleDownloadingForSecond((MosaicViewHolderDoubleItem) holder, art2);

                String imageUrl = ImageCoverHandler.getBestImageUrl(art2.getSizes(), singleViewWidth, art2.getImage());
                ImageCoverHandler.loadImage(art2.getImage(), imageUrl, ((MosaicViewHolderDoubleItem) holder).imageViewCover2);

                if (!"menu".equalsIgnoreCase(art2.getType())) {
                    float percentage = RememberSpot.getInstance(context).getPercentage(art2);
                    int width = (int) ((float) (maxWidth / 2) * percentage);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setVisibility(View.VISIBLE);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));
                    if (AppConstants.isBloomberg()) {
                        ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setBackgroundColor(Color.parseColor("#000000"));
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) AppUtils.dipToPixels(context, 2));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setLayoutParams(params);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setVisibility(View.GONE);
                }

                if ("vid".equalsIgnoreCase(art2.getType()) || "audio".equalsIgnoreCase(art2.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo2.setVisibility(View.VISIBLE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo2.setVisibility(View.GONE);
                }
                if (!AppUtils.isEmpty(typeface)) {
                    ((MosaicViewHolderDoubleItem) holder).textViewArticleText2.setTypeface(typeface);
                }
                ((MosaicViewHolderDoubleItem) holder).textViewArticleText2.setText(art2.getTitle());
                // The right card follows the same save and share visibility rules as the left.
                if ("menu".equalsIgnoreCase(art2.getType()) || "pdf".equalsIgnoreCase(art2.getType()) || "apdf".equalsIgnoreCase(art2.getType()) || "deeplink".equalsIgnoreCase(art2.getType()) || "live".equalsIgnoreCase(art2.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setVisibility(View.GONE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setVisibility(View.VISIBLE);
                    if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
                        if (CachingManager.getSaveList().contains(art2.getIdentifier())) {
                            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave2, true, R.drawable.img_save_filled_icon, context);
                        } else {
                            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave2, false, R.drawable.img_save_white, context);
                        }
                    } else {
                        CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave2, false, R.drawable.img_save_white, context);
                    }
                }
                if ("menu".equalsIgnoreCase(art2.getType()) || "pdf".equalsIgnoreCase(art2.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setVisibility(View.GONE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setVisibility(View.VISIBLE);
                }
            }

        } else if (holder instanceof DfpAdViewHolder) {
            // The ad view's tag carries an Integer from one bind to the next. It is read, passed
            // to AppUtils.displayDfpAd along with this position, and replaced by the value that
            // call returns; the holder constructor seeds it with 0 for the first bind.
            DfpAdViewHolder dfpAdViewHolder = (DfpAdViewHolder) holder;
            dfpAdViewHolder.publisherAdView.setTag(AppUtils.displayDfpAd(dfpAdViewHolder.publisherAdView, (Integer) dfpAdViewHolder.publisherAdView.getTag(), null, null, position));
        } else if (holder instanceof AdViewHolder) {
            // Generic ad rows are collapsed: the holder exists, but its view is hidden on every
            // bind.
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.itemView.setVisibility(View.GONE);
        } else {
            // Every other view type shows the row's first article title as header text, styled
            // with the header typeface and color loaded in the constructor.
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            MosaicArticleModel model = mosaicModelList.get(position);
            Menu menu = (Menu) model.getArticle1();
            if (!AppUtils.isEmpty(headerTypeFace)) {
                customViewHolder.textViewHeader.setTypeface(headerTypeFace);
            }
            if (!AppUtils.isEmpty(headerColorName)) {
                // The header color name goes through CachingManager.getColor, the same lookup the
                // progress bars use for the feed's secondary color.
                int color = CachingManager.getColor(headerColorName);
                customViewHolder.textViewHeader.setTextColor(color);
            }
            // With header caps on, the title is upper-cased using the default locale.
            if (isHeaderCaps) {
                customViewHolder.textViewHeader.setText(menu.getTitle().toUpperCase());
            } else
                customViewHolder.textViewHeader.setText(menu.getTitle());
        }
    }

    /**
     * Returns 0 when AppUtils.isEmpty reports the row list empty, so an adapter built without rows
     * shows nothing.
     */
    @Override
    public int getItemCount() {
        if (!AppUtils.isEmpty(mosaicModelList) && mosaicModelList.size() > 0) {
            return mosaicModelList.size();
        }
        return 0;
    }

    /**
     * The view type comes straight from the row model, so the model's numbers drive the layout
     * choice in onCreateViewHolder (1, 2, 6, 7 or anything else).
     */
    @Override
    public int getItemViewType(int position) {
        return mosaicModelList.get(position).getViewType();
    }

    /**
     * Holds the views of one full-width card. The whole row, plus the save, share, download and
     * offline-badge views, all route to the single onClick below, which tells them apart by view
     * id.
     */
    public class MosaicViewHolderSingleItem extends MainViewHolder implements View.OnClickListener {

        public TextView textViewArticleText;
        public MazImageView imageViewCover;
        public ImageView imageViewMosaicSinglePlayVideo;
        public ImageView imageViewSave, imageViewShare;
        public ImageView imageViewGradient;
        public TextView textViewHeader;
        /**
         * Bottom progress bar. Its color is set here and again on every bind; its width is set
         * only on bind.
         */
        public View rememberSpot;
        public RelativeLayout relaytiveLayoutRootContainerSingleItem;

        //Offline
        private ImageView imageViewDownload;
        /**
         * Offline widgets that AppUtils.handleDownloadIcon receives through handleDownloading, and
         * that the download and offline-badge clicks switch directly.
         */
        private LinearLayout offlineAvail;
        private TextView downloading;
        private ProgressBar progressBar;


        public MosaicViewHolderSingleItem(View itemView) {
            super(itemView);
            textViewArticleText = (TextView) itemView.findViewById(R.id.textViewArticleText);
            imageViewCover = (MazImageView) itemView.findViewById(R.id.imageViewCover);
            imageViewMosaicSinglePlayVideo = (ImageView) itemView.findViewById(R.id.imageViewMosaicSinglePlayVideo);
            imageViewSave = (ImageView) itemView.findViewById(R.id.imageViewSave);
            imageViewShare = (ImageView) itemView.findViewById(R.id.imageViewShare);
            imageViewGradient = (ImageView) itemView.findViewById(R.id.imageViewGradient);
            textViewHeader = (TextView) itemView.findViewById(R.id.textViewHeader);
            imageViewDownload = (ImageView) itemView.findViewById(R.id.imageViewCardItemDownload);
            offlineAvail = (LinearLayout) itemView.findViewById(R.id.offlineAvail);
            downloading = (TextView) itemView.findViewById(R.id.downloading);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            relaytiveLayoutRootContainerSingleItem = (RelativeLayout) itemView.findViewById(R.id.relaytiveLayoutRootContainerSingleItem);
            itemView.setOnClickListener(this);
            imageViewSave.setOnClickListener(this);
            imageViewShare.setOnClickListener(this);
            imageViewDownload.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            rememberSpot = (View) itemView.findViewById(R.id.rememberSpot);
            // The color is set once at creation from the cached feed's secondary color, then
            // overridden to black when the branding check is on.
            rememberSpot.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));
            if (AppConstants.isBloomberg()) {
                rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
            }
            // Writes the window width into the adapter's shared maxWidth before any bind uses it
            // for the progress bar.
            setScreenWidth();
        }

        /**
         * Finds the clicked row's Menu through the row model's position in the flat menus list,
         * not through the model's article object, and passes that same index to the fragment. A
         * click on any id not listed below, which here means the row itself, opens the item
         * through onRowClickedEvent.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            MosaicArticleModel model = (MosaicArticleModel) mosaicModelList.get(position);
            int recyclerViewPosition = model.getPosition();
            Menu menu = (Menu) menus.get(recyclerViewPosition);

            switch (v.getId()) {
                case R.id.imageViewCardItemDownload:
                    // Switches to the downloading label only when AppUtils accepts the download
                    // request; otherwise the download icon stays.
                    if (AppUtils.handleDownLoadAction(menu, context)) {
                        downloading.setVisibility(View.VISIBLE);
                        imageViewDownload.setVisibility(View.GONE);
                    }
                    break;
                case R.id.imageViewSave:
                    recyclerFragment.onSavedIconClickEvent(menu, recyclerViewPosition, false);
                    break;
                case R.id.imageViewShare:
                    recyclerFragment.handleShare(menu);
                    break;
                case R.id.offlineAvail:
                    // Content on disk is looked for under Hpubs/<identifier> for most types and
                    // under Pdfs/<identifier>.pdf for pdf and apdf. The dialog is given the badge,
                    // the download icon and the title along with that path.
                    File file = !"pdf".equalsIgnoreCase(menu.getType()) && !"apdf".equalsIgnoreCase(menu.getType()) ? FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()) : FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier() + ".pdf");
                    AppUtils.showDialog(file, offlineAvail, imageViewDownload, menu.getTitle(), context);
                    break;
                default:
                    recyclerFragment.onRowClickedEvent(menu, recyclerViewPosition);
                    break;
            }

        }
    }

    /**
     * Common base so one adapter type parameter covers every row kind; it adds nothing to
     * ViewHolder.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds two side-by-side cards. Each cover area, rather than the whole row, is a click target,
     * and each card has its own save, share, download and offline-badge views.
     */
    public class MosaicViewHolderDoubleItem extends MainViewHolder implements View.OnClickListener {

        public TextView textViewArticleText1;
        public MazImageView imageViewCover1;
        public ImageView imageViewMosaicDoublePlayVideo1;
        public ImageView imageViewSave1;
        public ImageView imageViewShare1;
        public TextView textViewArticleText2;
        public MazImageView imageViewCover2;
        public ImageView imageViewMosaicDoublePlayVideo2;
        public ImageView imageViewSave2;
        public ImageView imageViewShare2;
        public ImageView imageViewGradient1;
        public TextView textViewHeader1;
        public ImageView imageViewGradient2;
        public TextView textViewHeader2;
        public RelativeLayout relativeLayoutimageViewCove1;
        public RelativeLayout relativeLayoutimageViewCove2;

        //Offline
        private ImageView imageViewDownload;
        private LinearLayout offlineAvail;
        private TextView downloading;
        private ProgressBar progressBar;
        /**
         * From here on, the suffix-1 offline widgets belong to the right-hand card; the unsuffixed
         * ones above belong to the left-hand card.
         */
        private ImageView imageViewDownload1;
        private LinearLayout offlineAvail1;
        private TextView downloading1;
        private ProgressBar progressBar1;
        public View rememberSpot1;
        public View rememberSpot2;

        public MosaicViewHolderDoubleItem(View itemView) {
            super(itemView);
            textViewArticleText1 = (TextView) itemView.findViewById(R.id.textViewArticleText1);
            imageViewCover1 = (MazImageView) itemView.findViewById(R.id.imageViewCover1);
            imageViewMosaicDoublePlayVideo1 = (ImageView) itemView.findViewById(R.id.imageViewMosaicDoublePlayVideo1);
            imageViewSave1 = (ImageView) itemView.findViewById(R.id.imageViewSave1);
            imageViewShare1 = (ImageView) itemView.findViewById(R.id.imageViewShare1);
            textViewArticleText2 = (TextView) itemView.findViewById(R.id.textViewArticleText2);
            imageViewCover2 = (MazImageView) itemView.findViewById(R.id.imageViewCove2);
            imageViewMosaicDoublePlayVideo2 = (ImageView) itemView.findViewById(R.id.imageViewMosaicDoublePlayVideo2);
            imageViewSave2 = (ImageView) itemView.findViewById(R.id.imageViewSave2);
            imageViewShare2 = (ImageView) itemView.findViewById(R.id.imageViewShare2);
            imageViewGradient1 = (ImageView) itemView.findViewById(R.id.imageViewGradient1);
            textViewHeader1 = (TextView) itemView.findViewById(R.id.textViewHeader1);
            imageViewGradient2 = (ImageView) itemView.findViewById(R.id.imageViewGradient2);
            textViewHeader2 = (TextView) itemView.findViewById(R.id.textViewHeader2);
            relativeLayoutimageViewCove1 = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutimageViewCove1);
            relativeLayoutimageViewCove2 = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutimageViewCove2);

            imageViewDownload = (ImageView) itemView.findViewById(R.id.imageViewDownload);
            offlineAvail = (LinearLayout) itemView.findViewById(R.id.offlineAvail);
            downloading = (TextView) itemView.findViewById(R.id.downloading);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            imageViewDownload1 = (ImageView) itemView.findViewById(R.id.imageViewDownload1);
            offlineAvail1 = (LinearLayout) itemView.findViewById(R.id.offlineAvail1);
            downloading1 = (TextView) itemView.findViewById(R.id.downloading1);
            progressBar1 = (ProgressBar) itemView.findViewById(R.id.progressBar1);

            // Each cover layout is a separate click target, so checkForOffline can make one side
            // unclickable while leaving the other usable.
            relativeLayoutimageViewCove1.setOnClickListener(this);
            relativeLayoutimageViewCove2.setOnClickListener(this);
            imageViewSave2.setOnClickListener(this);
            imageViewSave1.setOnClickListener(this);
            imageViewShare1.setOnClickListener(this);
            imageViewShare2.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            offlineAvail1.setOnClickListener(this);
            imageViewDownload.setOnClickListener(this);
            imageViewDownload1.setOnClickListener(this);

            rememberSpot1 = itemView.findViewById(R.id.rememberSpot1);
            rememberSpot2 = itemView.findViewById(R.id.rememberSpot2);

            // Both bars get the cached feed's secondary color up front, overridden to black when
            // the branding check is on; their widths are set only during binding.
            rememberSpot1.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));
            if (AppConstants.isBloomberg()) {
                rememberSpot1.setBackgroundColor(Color.parseColor("#000000"));
            }

            rememberSpot2.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSecondaryColor()));
            if (AppConstants.isBloomberg()) {
                rememberSpot2.setBackgroundColor(Color.parseColor("#000000"));
            }
            setScreenWidth();

        }

        /**
         * Both indices come from the row model: getPosition for the left card and
         * getSecondPosition for the right, each an index into menus.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            MosaicArticleModel model = (MosaicArticleModel) mosaicModelList.get(position);

            int firstItemPosition = model.getPosition();
            int secondItemPosition = model.getSecondPosition();

            switch (v.getId()) {

                case R.id.relativeLayoutimageViewCove1:
                    Menu menu1 = (Menu) menus.get(firstItemPosition);

                    // Routing for a cover click. A type exactly equal to "deeplink", case
                    // included, goes to MainActivity's deep-link handling. An item that
                    // MainActivity treats as a registered custom-URL type needs login first when
                    // user sync is on. Everything else goes through handelItemClick, which ignores
                    // items that carry a custom URL.
                    if ("deeplink".equals(menu1.getType())) {
                        ((MainActivity) context).deepLinkHandlingForHPub(menu1, firstItemPosition, context);
                    } else if (((MainActivity) activity).isRegisterTypeCustomUrl(menu1)) {
                        // When user sync is on and authentication is not done, the login screen is
                        // launched and the item is not opened on this click.
                        if (!PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn())
                            AppUtils.launchLoginActivity((MainActivity) activity, true, false);
                        else
                            selectItemForDoubleItem(menu1, firstItemPosition);

                    } else {
                        handelItemClick(menu1, firstItemPosition);
                    }


                    break;

                case R.id.relativeLayoutimageViewCove2:
                    Menu menu2 = (Menu) menus.get(secondItemPosition);
                    if ("deeplink".equals(menu2.getType())) {
                        ((MainActivity) context).deepLinkHandlingForHPub(menu2, secondItemPosition, context);
                    } else if (((MainActivity) activity).isRegisterTypeCustomUrl(menu2)) {
                        if (!PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn())
                            AppUtils.launchLoginActivity((MainActivity) activity, true, false);
                        else
                            selectItemForDoubleItem(menu2, secondItemPosition);

                    } else {
                        handelItemClick(menu2, secondItemPosition);
                    }
                    break;
                // Save delegates to the fragment with the left item and its flat index; the icon
                // itself is redrawn on a later bind.
                case R.id.imageViewSave1:
                    Menu menuSave1 = (Menu) menus.get(model.getPosition());
                    recyclerFragment.onSavedIconClickEvent(menuSave1, firstItemPosition, false);
                    AppFeedManager.getParent(menuSave1.getIdentifier());
                    break;
                case R.id.imageViewSave2:
                    Menu menuSave2 = (Menu) menus.get(secondItemPosition);
                    recyclerFragment.onSavedIconClickEvent(menuSave2, secondItemPosition, false);
                    break;
                case R.id.imageViewShare1:
                    Menu menuShare1 = (Menu) menus.get(model.getPosition());
                    recyclerFragment.handleShare(menuShare1);

                    break;
                case R.id.imageViewShare2:
                    Menu menuShare2 = (Menu) menus.get(secondItemPosition);
                    recyclerFragment.handleShare(menuShare2);
                    break;

                // Download for the left card. The button swaps to the downloading label only when
                // AppUtils accepts the request.
                case R.id.imageViewDownload:
                    Menu menuDownload = (Menu) menus.get(model.getPosition());
                    if (AppUtils.handleDownLoadAction(menuDownload, context)) {
                        imageViewDownload.setVisibility(View.GONE);
                        downloading.setVisibility(View.VISIBLE);
                    }
                    break;
                // imageViewDownload1 and offlineAvail1 act on the right card's item, found again
                // through getSecondPosition.
                case R.id.imageViewDownload1:
                    secondItemPosition = model.getSecondPosition();
                    menuDownload = (Menu) menus.get(secondItemPosition);
                    if (AppUtils.handleDownLoadAction(menuDownload, context)) {
                        imageViewDownload1.setVisibility(View.GONE);
                        downloading1.setVisibility(View.VISIBLE);
                    }
                    break;
                // The left offline badge builds the same Hpubs or Pdfs path as the single card and
                // shows the dialog with the left card's widgets.
                case R.id.offlineAvail:
                    menuDownload = (Menu) menus.get(model.getPosition());
                    File file = !"pdf".equalsIgnoreCase(menuDownload.getType()) && !"apdf".equalsIgnoreCase(menuDownload.getType()) ? FileManager.getFolderOnExternalDirectory("Hpubs/" + menuDownload.getIdentifier()) : FileManager.getFolderOnExternalDirectory("Pdfs/" + menuDownload.getIdentifier() + ".pdf");
                    AppUtils.showDialog(file, offlineAvail, imageViewDownload, menuDownload.getTitle(), context);
                    break;
                case R.id.offlineAvail1:
                    secondItemPosition = model.getSecondPosition();
                    menuDownload = (Menu) menus.get(secondItemPosition);
                    file = !"pdf".equalsIgnoreCase(menuDownload.getType()) && !"apdf".equalsIgnoreCase(menuDownload.getType()) ? FileManager.getFolderOnExternalDirectory("Hpubs/" + menuDownload.getIdentifier()) : FileManager.getFolderOnExternalDirectory("Pdfs/" + menuDownload.getIdentifier() + ".pdf");
                    AppUtils.showDialog(file, offlineAvail1, imageViewDownload1, menuDownload.getTitle(), context);
                    break;
            }
        }
    }

    /**
     * The publisherAdView tag is seeded with 0 because onBindViewHolder casts it to Integer on the
     * first bind.
     */
    public class DfpAdViewHolder extends MainViewHolder {
        PublisherAdView publisherAdView;

        public DfpAdViewHolder(View v) {
            super(v);
            publisherAdView = (PublisherAdView) v.findViewById(R.id.publisherAdView);
            publisherAdView.setTag(0);
        }
    }

    /**
     * Header row holder; only the title text is bound.
     */
    public class CustomViewHolder extends MainViewHolder {
        public TextView textViewHeader;

        public CustomViewHolder(View v) {
            super(v);
            textViewHeader = (TextView) v.findViewById(R.id.textViewHeader);
        }
    }

    /**
     * No child views are looked up; onBindViewHolder hides the row.
     */
    public class AdViewHolder extends MainViewHolder {
        public AdViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Opens an item from a paired card according to its type; types that match no branch do
     * nothing. With metering configured, an unlocked item opens directly, and a locked one opens
     * only when MainActivity's metering check passes; otherwise nothing happens. Without metering,
     * the parent item's expiry decides between opening and the locked-feed alert. The number
     * passed to launchActivityWithKey depends on the type group: 10, 20, 30, 70 or 40.
     */
    private void selectItemForDoubleItem(Menu menu, int adpPosition) {

        Menu items = menu;
        String itemTitle = items.getTitle();
        String layout = items.getLayout();
        // Feed locking is judged on the parent item found by identifier, while the pdf branch
        // below checks expiry on the item itself.
        Menu mainItem = AppFeedManager.getParent(items.getIdentifier());
        boolean isFeedLock = ((MainActivity) context).isExpired(mainItem);
        // Type matching mixes exact and case-insensitive checks: gallery, video and hpub must
        // match exactly, while article matches in any case.
        if ("gallery".equals(items.getType()) || "article".equalsIgnoreCase(items.getType()) || "video".equals(items.getType()) || "hpub".equals(items.getType())) {
            if (MeteringManager.isMeteringExist()) {
                boolean isLock = ((MainActivity) context).isLocked(items);
                if (isLock && ((MainActivity) activity).isMeteringConditionVerify()) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, 10, "", false, false);
                } else if (!isLock) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, 10, "", false, false);
                }
            } else {
                if (!isFeedLock) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, 10, "", false, false);
                } else
                    UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_msg), false);
            }

        } else if ("menu".equals(items.getType())) {
            // A menu flagged as last viewed is recorded in AppConstants and, if a stored URL
            // exists, reopened through deep-link handling, which ends the method. With no stored
            // URL it falls through to normal child-menu navigation.
            if (items.isLastViewed()) {
                AppConstants.currDeeplinkMenu = items;
                String lastViewedUrl = AppUtils.getLastViewedUrl(activity, items.getIdentifier());
                if (lastViewedUrl != null) {
                    AppUtils.handleDeeplink((MainActivity) activity, lastViewedUrl);
                    return;
                }
            }

            // Child-menu navigation replaces content in the parent fragment with this menu's
            // children. The module layout uses the replaceFragment overload that takes the Menu
            // and the activity; any other layout uses the one that takes the identifier.
            ArrayList<Menu> menuList = AppFeedManager.getMenus(items.getIdentifier());
            if ("module".equalsIgnoreCase(items.getLayout())) {
                ((BaseFragment) recyclerFragment.getParentFragment()).replaceFragment(itemTitle, sectionIdentifier, menuList, layout, items, (MainActivity) context);
            } else {
                ((BaseFragment) recyclerFragment.getParentFragment()).replaceFragment(itemTitle, sectionIdentifier, menuList, layout, items.getIdentifier());
            }
        } else if ("pdf".equalsIgnoreCase(items.getType()) || "apdf".equalsIgnoreCase(items.getType()) ) {
            // pdf and apdf launch with 20 and check expiry on the item itself, with no metering
            // step.
            if (!((MainActivity) context).isExpired(items)) {
                ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, 20, "", false, false);
            } else {
                UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_msg), false);
            }

        } else if ("vid".equals(items.getType()) || "live".equalsIgnoreCase(items.getType()) || "fake".equalsIgnoreCase(items.getType()) || "audio".equalsIgnoreCase(items.getType())) {
            // vid, live, fake and audio share one branch. audio launches with 70 and the others
            // with 30, under the same metering and lock rules as articles.
            if (MeteringManager.isMeteringExist()) {
                boolean isLock = ((MainActivity) context).isLocked(items);
                if (isLock && ((MainActivity) activity).isMeteringConditionVerify()) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, "audio".equalsIgnoreCase(items.getType()) ? 70 : 30, "", false, false);
                } else if (!isLock) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, "audio".equalsIgnoreCase(items.getType()) ? 70 : 30, "", false, false);
                }
            } else {
                if (!isFeedLock) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, "audio".equalsIgnoreCase(items.getType()) ? 70 : 30, "", false, false);
                } else
                    UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_msg), false);
            }
        } else if ("image".equals(items.getType())) {
            // Images launch with 40 under the same metering and lock rules.
            if (MeteringManager.isMeteringExist()) {
                boolean isLock = ((MainActivity) context).isLocked(items);
                if (isLock && ((MainActivity) activity).isMeteringConditionVerify()) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, 40, "", false, false);
                } else if (!isLock) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, 40, "", false, false);
                }
            } else {
                if (!isFeedLock) {
                    ((MainActivity) context).launchActivityWithKey(items.getIdentifier(), menus, adpPosition, 40, "", false, false);
                } else
                    UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_msg), false);
            }
        }
    }


    /**
     * Opens the item only when it has no custom URL; items that have one do nothing on this path.
     */
    private void handelItemClick(Menu items, int adpPosition) {
        if (items.getCustomUrl() == null)
            selectItemForDoubleItem(items, adpPosition);
    }

    /**
     * Filled icon when the identifier is in the cached save list. A null or empty list, or an
     * identifier not in it, gives the white icon.
     */
    private void handleSaveStatus(Menu menu1, MosaicViewHolderSingleItem holder) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (CachingManager.getSaveList().contains(menu1.getIdentifier())) {
                CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderSingleItem) holder).imageViewSave, true, R.drawable.img_save_filled_icon, context);
            } else {
                CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderSingleItem) holder).imageViewSave, false, R.drawable.img_save_white, context);
            }
        } else {
            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderSingleItem) holder).imageViewSave, false, R.drawable.img_save_white, context);
        }
    }

    /**
     * Toggles an item's saved state. If the identifier is absent, or the list is null or empty, it
     * runs a HandleSaveAsynkTask in mode 1, adds the item through AppUtils and logs a Save event.
     * If the identifier is present, it runs mode 2, removes the item and logs an archive event
     * with the title. Each branch calls notifyDataSetChanged so every visible save icon is
     * rebound.
     */
    private void handleSaveAction(Menu m) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (!CachingManager.getSaveList().contains(m.getIdentifier())) {
                // hpub items being added also start a zip download of their source URL next to the
                // save task.
                if ("hpub".equalsIgnoreCase(m.getType())) {
                    DownloadZipAynkTask downloadHPub = new DownloadZipAynkTask(m.getSourceUrl(), m.getIdentifier(), true);
                    // THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of queuing
                    // behind other AsyncTasks on the serial default executor.
                    downloadHPub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                HandleSaveAsynkTask saveContent = new HandleSaveAsynkTask(m.getIdentifier(), 1);
                saveContent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AppUtils.addSaveitem(m);
                notifyDataSetChanged();
                GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(m));
            } else {
                HandleSaveAsynkTask saveContent = new HandleSaveAsynkTask(m.getIdentifier(), 2);
                saveContent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AppUtils.removeSaveitem(m);
                notifyDataSetChanged();
                GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", m.getTitle());
            }
        } else {
            HandleSaveAsynkTask saveContent = new HandleSaveAsynkTask(m.getIdentifier(), 1);
            saveContent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.addSaveitem(m);
            notifyDataSetChanged();
            GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(m));
        }
    }

    /**
     * Restores every card view to its default before binding: placeholder cover; save, share,
     * play, title and gradient visible; header text hidden. The bind code then hides what each
     * item type does not use, so without this reset a recycled holder would keep the previous
     * item's visibility. Icon tinting for the branding check is reapplied here too.
     */
    private void showView(MainViewHolder holder) {
        if (holder instanceof MosaicViewHolderSingleItem) {
            ((MosaicViewHolderSingleItem) holder).imageViewCover.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_placeholder));
            ((MosaicViewHolderSingleItem) holder).imageViewShare.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).imageViewSave.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).imageViewMosaicSinglePlayVideo.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).textViewArticleText.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).imageViewGradient.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).textViewHeader.setVisibility(View.GONE);
            if(AppConstants.isBloomberg()){
                ((MosaicViewHolderSingleItem) holder).imageViewShare.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                ((MosaicViewHolderSingleItem) holder).imageViewSave.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            }
        } else if (holder instanceof MosaicViewHolderDoubleItem) {
            ((MosaicViewHolderDoubleItem) holder).imageViewCover1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_placeholder));
            ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo1.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).textViewArticleText1.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).imageViewGradient1.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).textViewHeader1.setVisibility(View.GONE);

            ((MosaicViewHolderDoubleItem) holder).imageViewCover2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_placeholder));
            ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo2.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).textViewArticleText2.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).imageViewGradient2.setVisibility(View.VISIBLE);
            ((MosaicViewHolderDoubleItem) holder).textViewHeader2.setVisibility(View.GONE);
            if(AppConstants.isBloomberg()) {
                ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

                ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            }
        }
    }


    /**
     * Sets alpha and clickability for a card, or for one side of a pair, from offline
     * availability; demo holds the item's type. Enabled means alpha 1.0 and clickable; disabled
     * means 0.5 and not clickable. The state is applied to the root or cover view together with
     * its save and share icons.
     */
    public void checkForOffline(MainViewHolder holder, String mItemIdentifier, String demo,
                                boolean firstCoverViewOf) {
        // For pdf and apdf, a connection makes the item available whatever is on disk; offline,
        // availability depends on Pdfs/<identifier>.pdf existing.
        boolean isPdf = "pdf".equalsIgnoreCase(demo) || "apdf".equalsIgnoreCase(demo);
        boolean isDiskPdfExist = false;
        boolean isPdfExist = false;
        if (isPdf) {
            File file = FileManager.getFolderOnExternalDirectory("Pdfs");
            isDiskPdfExist = new File(file.getAbsolutePath(), "/" + mItemIdentifier + ".pdf").exists();
            if (AppUtils.isInternetAvailableOnDevice()) {
                isPdfExist = true;
            } else {
                isPdfExist = isDiskPdfExist;
            }
        }
        Menu item = null;
        // The Hpubs folder checked below is named by the parent's identifier, not by the item's
        // own.
        item = AppFeedManager.getParent(mItemIdentifier);
        boolean isAvailable = false;
        // Local hpub availability is checked only when offline. Online it stays false, which has
        // no effect because the online case never reaches the dimmed branch.
        if ("hpub".equalsIgnoreCase(demo) && !AppUtils.isInternetAvailableOnDevice())
            isAvailable = AppUtils.isHpubAvailLocally(mItemIdentifier);
        // Whether the item is in the save list feeds the auto-cache decision below.
        boolean isFile = (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(mItemIdentifier));
        boolean isAutoCacheEnable = AutoCacheUtils.isAutoCacheAvailable(AppFeedManager.getItem(mItemIdentifier), isFile);
        // For a single card, the whole root layout is dimmed and the row's own click is switched
        // on or off.
        if (holder instanceof MosaicViewHolderSingleItem) {

            if (isPdf) {
                if (isPdfExist) {
                    ((MosaicViewHolderSingleItem) holder).relaytiveLayoutRootContainerSingleItem.setAlpha(1.0f);
                    ((MosaicViewHolderSingleItem) holder).itemView.setClickable(true);
                    ((MosaicViewHolderSingleItem) holder).imageViewSave.setClickable(true);
                    ((MosaicViewHolderSingleItem) holder).imageViewShare.setClickable(true);
                } else {
                    ((MosaicViewHolderSingleItem) holder).relaytiveLayoutRootContainerSingleItem.setAlpha(0.5f);

                    ((MosaicViewHolderSingleItem) holder).itemView.setClickable(false);
                    ((MosaicViewHolderSingleItem) holder).imageViewSave.setClickable(false);
                    ((MosaicViewHolderSingleItem) holder).imageViewShare.setClickable(false);
                }
            } else {
                // Non-PDF rules, in order. Enabled if the parent's Hpubs folder holds any files.
                // Otherwise disabled only when offline, not auto-cacheable, not a menu and not an
                // hpub stored locally. Every other case is enabled. For example, an article with
                // no connection, no cache and no files is dimmed to 0.5.
                if (item != null && FileManager.getFolderOnExternalDirectory("Hpubs/" +
                        item.getIdentifier()).listFiles().length != 0
                        ) {
                    ((MosaicViewHolderSingleItem) holder).relaytiveLayoutRootContainerSingleItem.setAlpha(1.0f);
                    ((MosaicViewHolderSingleItem) holder).itemView.setClickable(true);
                    ((MosaicViewHolderSingleItem) holder).imageViewSave.setClickable(true);
                    ((MosaicViewHolderSingleItem) holder).imageViewShare.setClickable(true);
                } else if (!AppUtils.isInternetAvailableOnDevice() && !isAutoCacheEnable &&
                        !"menu".equalsIgnoreCase(demo) && !isAvailable) {
                    ((MosaicViewHolderSingleItem) holder).relaytiveLayoutRootContainerSingleItem.setAlpha(0.5f);
                    ((MosaicViewHolderSingleItem) holder).itemView.setClickable(false);
                    ((MosaicViewHolderSingleItem) holder).imageViewSave.setClickable(false);
                    ((MosaicViewHolderSingleItem) holder).imageViewShare.setClickable(false);
                } else {
                    ((MosaicViewHolderSingleItem) holder).relaytiveLayoutRootContainerSingleItem.setAlpha(1.0f);
                    ((MosaicViewHolderSingleItem) holder).itemView.setClickable(true);
                    ((MosaicViewHolderSingleItem) holder).imageViewSave.setClickable(true);
                    ((MosaicViewHolderSingleItem) holder).imageViewShare.setClickable(true);
                }

            }


        } else {
            // In a pair, firstCoverViewOf selects the left cover's views, otherwise the right's.
            // Each side is dimmed independently, so one card can stay usable offline while its
            // neighbor is not.
            if (firstCoverViewOf) {
                if (isPdf) {
                    if (isPdfExist) {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setAlpha(1.0f);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setClickable(true);
                    } else {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setAlpha(0.5f);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setClickable(false);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setClickable(false);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setClickable(false);
                    }

                } else {
                    // The left cover follows the same non-PDF order as the single card: parent
                    // folder with files, then the offline dimming conditions, then enabled.
                    if (item != null && FileManager.getFolderOnExternalDirectory("Hpubs/" + item.getIdentifier()).listFiles().length != 0
                            ) {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setAlpha(1.0f);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setClickable(true);
                    } else if (!AppUtils.isInternetAvailableOnDevice() && !isAutoCacheEnable &&
                            !"menu".equalsIgnoreCase(demo) && !isAvailable) {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setAlpha(0.5f);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setClickable(false);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setClickable(false);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setClickable(false);
                    } else {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove1.setAlpha(1.0f);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setClickable(true);
                    }
                }


            } else {
                // The right cover uses the same PDF and non-PDF rules with the suffix-2 views.
                if (isPdf) {
                    if (isPdfExist) {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setAlpha(1f);
                        ((MosaicViewHolderDoubleItem) holder).itemView.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setClickable(true);
                    } else {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setAlpha(0.5f);

                        ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setClickable(false);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setClickable(false);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setClickable(false);
                    }
                } else {
                    if (item != null && FileManager.getFolderOnExternalDirectory("Hpubs/" + item.getIdentifier()).listFiles().length != 0
                            ) {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setAlpha(1.0f);
                        ((MosaicViewHolderDoubleItem) holder).itemView.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setClickable(true);
                    } else if (!AppUtils.isInternetAvailableOnDevice() && !isAutoCacheEnable &&
                            !"menu".equalsIgnoreCase(demo) && !isAvailable) {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setAlpha(0.5f);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setClickable(false);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setClickable(false);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setClickable(false);

                    } else {
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setAlpha(1.0f);
                        ((MosaicViewHolderDoubleItem) holder).itemView.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setClickable(true);
                        ((MosaicViewHolderDoubleItem) holder).relativeLayoutimageViewCove2.setClickable(true);
                    }
                }


            }
        }
    }

    /**
     * Reads the default display size into maxWidth. Each card holder constructor calls it, so the
     * value reflects the window when the most recent card holder was created.
     */
    private void setScreenWidth() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxWidth = size.x;
    }

    /**
     * Each of these wrappers passes one card's progress bar, share, save, download icon, offline
     * badge and downloading label to AppUtils.handleDownloadIcon, together with the item and the
     * activity.
     */
    private void handleDownloading(MosaicViewHolderSingleItem holder, Menu menu1) {
        AppUtils.handleDownloadIcon(menu1, holder.progressBar, holder.imageViewShare, holder.imageViewSave, holder.imageViewDownload, holder.offlineAvail, holder.downloading, activity);
    }

    private void handleDownloadingForFirst(MosaicViewHolderDoubleItem holder, Menu menu1) {
        AppUtils.handleDownloadIcon(menu1, holder.progressBar, holder.imageViewShare1, holder.imageViewSave1, holder.imageViewDownload, holder.offlineAvail, holder.downloading, activity);
    }

    private void handleDownloadingForSecond(MosaicViewHolderDoubleItem holder, Menu menu1) {
        AppUtils.handleDownloadIcon(menu1, holder.progressBar1, holder.imageViewShare2, holder.imageViewSave2, holder.imageViewDownload1, holder.offlineAvail1, holder.downloading1, activity);
    }

    /**
     * The cover height is 70% of the given height, truncated toward zero: 1000 gives 700, and 333
     * gives 233.
     */
    private int getHeightOfView(int height) {
        return (int) (height * 0.7);
    }

}
