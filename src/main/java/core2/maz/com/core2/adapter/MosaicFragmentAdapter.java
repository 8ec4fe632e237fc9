/*
 * Binds a mosaic feed into a RecyclerView. Each row of mosaicModelList is a single article, a pair
 * of articles side by side, an ad slot or a header, and each article row points by index into the
 * flat menus list. onBindViewHolder first resets a recycled holder with showView, then sets
 * offline state, download icons, cover image, reading-progress bar, save icon and title for each
 * article. The two article holders send taps to opening, saving, sharing and offline-download
 * paths, which rely on MainActivity for locking, metering, login and launching. The save list held
 * by CachingManager is read during binding and toggled by handleSaveAction, which then rebinds
 * every row.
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

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.fragments.BaseFragment;
import core2.maz.com.core2.fragments.MosaicFragment;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.ItemNAd;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.model.MosaicArticleModel;
import core2.maz.com.core2.usersync.RememberSpot;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DownloadZipAynkTask;
import core2.maz.com.core2.utills.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The holders are inner, non-static classes, so their click handlers read the adapter's lists,
 * context and activity directly, and their constructors write the adapter-wide maxWidth through
 * setScreenWidth.
 */
public class MosaicFragmentAdapter extends RecyclerView.Adapter<MosaicFragmentAdapter.MainViewHolder> {

    /**
     * Flat list of feed entries. Row models store positions into it, and click handlers cast the
     * entry at such a position to Menu, so any entry reached that way must be a Menu.
     */
    private ArrayList<ItemNAd> menus;
    /**
     * One model per displayed row. Its size is the item count, its getViewType picks the holder,
     * and its getPosition and getSecondPosition index into menus for the first and second article.
     */
    private ArrayList<MosaicArticleModel> mosaicModelList;
    /**
     * The same object as context, cast to Activity in the constructor. It is used for window
     * metrics, dialogs, shared preferences and casts to MainActivity.
     */
    private Activity activity;
    Context context;
    /**
     * Display width in pixels, taken from AppUtils.getDisplayMetrics. It is passed to
     * ImageCoverHandler.getBestImageUrl as the target width for single and paired covers alike.
     */
    private int singleViewWidth;
    /**
     * Created from asset font names held in string resources. Each stays null when its name is
     * empty or loading throws, and binding only applies typeface when it is non-null.
     */
    private Typeface typeface,headerTypeFace;
    private String fontName,headerColorName,headerFontName;
    /**
     * Screen width in pixels, rewritten by setScreenWidth each time a holder is built. A single
     * row scales its progress bar against the full value and each paired half against half of it.
     * It stays 0 until the first holder exists.
     */
    private int maxWidth;
    /**
     * Passed unchanged to the parent fragment's replaceFragment when a menu item opens its
     * children.
     */
    private int sectionIdentifier;
    /**
     * Base height for single rows. getHeightOfView turns it into the cover height, 70 percent of
     * this value.
     */
    private int height;
    /**
     * Used only through getParentFragment, which is cast to BaseFragment to swap in child menus.
     */
    private MosaicFragment mosaicFragment;

    /**
     * The context must be a MainActivity. It is cast to Activity here and to MainActivity for the
     * display metrics, and click paths cast it again.
     */
    public MosaicFragmentAdapter(Context context, ArrayList<ItemNAd> menus,
                                 ArrayList<MosaicArticleModel> mosaicModelList , int sectionIdentifier, int height, MosaicFragment mosaicFragment) {
        this.menus = menus;
        this.mosaicModelList = mosaicModelList;
        this.context = context;
        this.sectionIdentifier  = sectionIdentifier;
        this.height = height;
        this.mosaicFragment = mosaicFragment;
        this.activity = (Activity) this.context;
        // Font names come from string resources. An empty or null name skips loading, which leaves
        // the matching typeface null.
        fontName = context.getResources().getString(R.string.kPrimaryAppFontName);
        fontName = context.getResources().getString(R.string.kPrimaryAppFontName);
        headerColorName = context.getResources().getString(R.string.kFeedItemHeaderColor);
        headerFontName = context.getResources().getString(R.string.kFeedItemHeaderFontName);

        // Any exception from Typeface.createFromAsset, such as a font file missing from assets, is
        // caught and dropped. The affected typeface stays null and titles keep the layout's own
        // font.
        try {
            if (headerFontName != null && !headerFontName.isEmpty())
                headerTypeFace = Typeface.createFromAsset(context.getAssets(),  headerFontName);

            if (fontName != null && !fontName.isEmpty())
                typeface = Typeface.createFromAsset(context.getAssets(), fontName );
        }catch (Exception ex){

        }
        // widthPixels is the full display width. On a 1080-pixel-wide screen, for example, every
        // cover asks getBestImageUrl for the best image for 1080 pixels, including the half-width
        // covers of paired rows.
        DisplayMetrics metrics = AppUtils.getDisplayMetrics((MainActivity) context);
        singleViewWidth = (metrics.widthPixels);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the row model. Values 1, 2, 6 and 7 select dedicated
        // holders in onCreateViewHolder, and any other value yields a header row.
        return mosaicModelList.get(position).getViewType();
    }


    /**
     * Inflates by view type: 1 is the single-article layout, 2 the paired layout, 7 a
     * PublisherAdView layout and 6 a plain ad layout that binding hides. Every other value falls
     * to the header layout, so the returned holder is never null.
     */
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder holder = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mosaic_view_single_items, parent, false);
            holder = new MosaicViewHolderSingleItem(v);
        } else if(viewType==2){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mosaic_view_double_items, parent, false);
            holder = new MosaicViewHolderDoubleItem(v);
        } else if(viewType == 7){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dfp_ad_layout, parent, false);
            holder = new DfpAdViewHolder(v);
        }
        else if(viewType == 6){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad, parent, false);
            holder = new AdViewHolder(v);
        }
        else{
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.customfeed_layout_listview, parent, false);
            holder = new CustomViewHolder(v);
        }
        return holder;
    }

    /**
     * Holders are recycled, so order matters here. showView first restores the placeholders and
     * visibilities that a previous bind may have hidden or tinted. checkForOffline then sets alpha
     * and clickability before the per-type work.
     */
    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        showView(holder);

        // The row model is read again in the header branch. getArticle1 is the only article used
        // by single and header rows.
        MosaicArticleModel mosaicModel = mosaicModelList.get(position);
        if (holder instanceof MosaicViewHolderSingleItem) {


            // Only the first article of a single row is shown. It is cast to Menu, so getArticle1
            // must hold a Menu for view type 1.
            Menu singleMenuItem = (Menu) mosaicModel.getArticle1();
            // isFirstItem is true. checkForOffline ignores the flag for single holders, because it
            // only chooses between halves of a paired row.
            checkForOffline(holder,singleMenuItem.getIdentifier(), singleMenuItem.getType(), true);
            // A header item skips the image, progress bar and title and only gets a gray cover
            // background. The save-icon and play-icon steps below still run for every type,
            // headers included.
            if (!"header".equalsIgnoreCase(singleMenuItem.getType())) {

                // Sets the download, offline badge, share and save icons through
                // AppUtils.handleDownloadIcon before the image loads.
                handleDownloading((MosaicViewHolderSingleItem) holder, singleMenuItem);
                ((MosaicViewHolderSingleItem) holder).imageViewCover.requestLayout();
                ((MosaicViewHolderSingleItem) holder).imageViewCover.getLayoutParams().height = getHeightOfView(height);
                // getBestImageUrl gets the item's size list, the target width singleViewWidth and
                // the plain image URL. loadImage then receives both the plain URL and the chosen
                // one.
                String sizesUrl = ImageCoverHandler.getBestImageUrl(singleMenuItem.getSizes() , singleViewWidth , singleMenuItem.getImage());

                ImageCoverHandler.loadImage(context, singleMenuItem.getImage(), sizesUrl, ((MosaicViewHolderSingleItem) holder).imageViewCover);
                // Menu items get no progress bar. Every other type shows one whose width reflects
                // the reading progress stored by RememberSpot.
                if (!"menu".equalsIgnoreCase(singleMenuItem.getType())) {
                    float percentage = (float) RememberSpot.getInstance(context).getPercentage(singleMenuItem);
                    // The product is truncated to int. For example, maxWidth 1080 and percentage
                    // 0.25 give a 270-pixel bar, and percentage 0 gives a zero-width bar.
                    int newWidth = (int) (maxWidth * percentage);
                    ((MosaicViewHolderSingleItem) holder).rememberSpot.setVisibility(View.VISIBLE);
                    ((MosaicViewHolderSingleItem) holder).rememberSpot.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
                    // When the AppConstants flag is true, the feed color is replaced with black
                    // right after being set.
                    if (AppConstants.isBloomberg()) {
                        ((MosaicViewHolderSingleItem) holder).rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
                    }

                    // New params replace those from the layout. The bar is 2 dp tall, converted to
                    // pixels, and pinned to the parent's bottom edge, so it runs along the bottom
                    // of the cover.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth, (int)AppUtils.dipToPixels(context,2));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((MosaicViewHolderSingleItem) holder).rememberSpot.setLayoutParams(layoutParams);
                } else {
                    ((MosaicViewHolderSingleItem) holder).rememberSpot.setVisibility(View.GONE);

                }
                // The title font changes only when the primary typeface loaded. Otherwise the font
                // from the previous bind or the layout stays.
                if (typeface != null)
                    ((MosaicViewHolderSingleItem) holder).textViewArticleText.setTypeface((typeface));

                ((MosaicViewHolderSingleItem) holder).textViewArticleText.setText(singleMenuItem.getTitle());
            } else {
                ((MosaicViewHolderSingleItem) holder).imageViewCover.setBackgroundColor(Color.GRAY);
            }
            // The save icon is hidden for menu, pdf, apdf, deeplink and live items, matched
            // case-insensitively. Every other type shows it, and handleSaveStatus sets its filled
            // or outline state.
            if ("menu".equalsIgnoreCase(singleMenuItem.getType()) || "pdf".equalsIgnoreCase(singleMenuItem.getType()) || "apdf".equalsIgnoreCase(singleMenuItem.getType()) || "deeplink".equalsIgnoreCase(singleMenuItem.getType()) || "live".equalsIgnoreCase(singleMenuItem.getType())) {
                ((MosaicViewHolderSingleItem) holder).imageViewSave.setVisibility(View.GONE);
            } else {
                ((MosaicViewHolderSingleItem) holder).imageViewSave.setVisibility(View.VISIBLE);
                handleSaveStatus(singleMenuItem, (MosaicViewHolderSingleItem) holder);
            }

            // The play overlay shows only for vid. showView always makes it visible first, so
            // every other type must hide it again here.
            if ("vid".equalsIgnoreCase(singleMenuItem.getType())) {
                ((MosaicViewHolderSingleItem) holder).imageViewMosaicSinglePlayVideo.setVisibility(View.VISIBLE);
            } else {
                ((MosaicViewHolderSingleItem) holder).imageViewMosaicSinglePlayVideo.setVisibility(View.GONE);
            }

        } else if (holder instanceof MosaicViewHolderDoubleItem) {
            // A paired row uses both articles, so getArticle2 must hold a Menu for view type 2, or
            // the cast or the calls below fail.
            Menu menuItem1 = (Menu) mosaicModel.getArticle1();
            Menu menuItem2 = (Menu) mosaicModel.getArticle2();
            // The last argument picks the half: true changes the first cover and its icons, false
            // the second.
            checkForOffline(holder,menuItem1.getIdentifier(), menuItem1.getType(), true);
            checkForOffline(holder,menuItem2.getIdentifier(), menuItem2.getType(), false);
            // Each half is bound independently, so a header in one half leaves the other half's
            // full binding intact.
            if (!"header".equalsIgnoreCase(menuItem1.getType())) {

                // The first half uses the unsuffixed download, offline badge, downloading label
                // and progress bar views. The second half uses those with suffix 1.
                handleDownloadingForFirst((MosaicViewHolderDoubleItem) holder, menuItem1);
                String urlImage = ImageCoverHandler.getBestImageUrl(menuItem1.getSizes() , singleViewWidth , menuItem1.getImage());
                ImageCoverHandler.loadImage(context, menuItem1.getImage(), urlImage, ((MosaicViewHolderDoubleItem) holder).imageViewCover1);
                if (!"menu".equalsIgnoreCase(menuItem1.getType())) {
                    float percentage = (float) RememberSpot.getInstance(context).getPercentage(menuItem1);

                    // Integer division runs before the float multiply. For example, maxWidth 1081
                    // gives 540, and 540 times 0.5 gives a 270-pixel bar, so each half scales
                    // against half the screen.
                    int newWidth = (int) (maxWidth / 2 * percentage);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setVisibility(View.VISIBLE);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
                    // The AppConstants flag also tints this half's save and share icons black with
                    // MULTIPLY, which showView applies as well.
                    if (AppConstants.isBloomberg()) {
                        ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setBackgroundColor(Color.parseColor("#000000"));
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setColorFilter(Color.BLACK,  PorterDuff.Mode.MULTIPLY);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setColorFilter(Color.BLACK,  PorterDuff.Mode.MULTIPLY);
                    }

                    // Same 2 dp, bottom-aligned bar as single rows, sized to this half's width.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth, (int)AppUtils.dipToPixels(context,2));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setLayoutParams(layoutParams);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot1.setVisibility(View.GONE);

                }
                // The play overlay is shown only for vid and hidden otherwise, undoing showView's
                // default.
                if ("vid".equalsIgnoreCase(menuItem1.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo1.setVisibility(View.VISIBLE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo1.setVisibility(View.GONE);
                }
                if (typeface != null)
                    ((MosaicViewHolderDoubleItem) holder).textViewArticleText1.setTypeface((typeface));

                ((MosaicViewHolderDoubleItem) holder).textViewArticleText1.setText(menuItem1.getTitle());
                // Same hidden-save type set as single rows. The inline block below repeats
                // handleSaveStatus for this half's icon.
                if ("menu".equalsIgnoreCase(menuItem1.getType()) || "pdf".equalsIgnoreCase(menuItem1.getType()) || "apdf".equalsIgnoreCase(menuItem1.getType()) || "deeplink".equalsIgnoreCase(menuItem1.getType()) || "live".equalsIgnoreCase(menuItem1.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setVisibility(View.GONE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setVisibility(View.VISIBLE);
                    // The filled icon appears only when the identifier is in a non-empty save
                    // list. A null list, an empty list or a missing identifier all give the
                    // outline icon.
                    if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {

                        if (CachingManager.getSaveList().contains(menuItem1.getIdentifier())) {
                            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave1, true, R.drawable.img_save_filled_icon, context);
                        } else {
                            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave1, false, R.drawable.img_save_white, context);
                        }
                    } else {
                        CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave1, false, R.drawable.img_save_white, context);
                    }
                }
            }
            // The second half goes through the same steps as the first, using views with suffix 2
            // or 1.
            if (!"header".equalsIgnoreCase(menuItem2.getType())) {
                // Uses progressBar1, imageViewDownload1, offlineAvail1 and downloading1 along with
                // the second save and share icons.
                handleDownloadingForSecond((MosaicViewHolderDoubleItem) holder, menuItem2);
                String urlImage = ImageCoverHandler.getBestImageUrl(menuItem2.getSizes() , singleViewWidth , menuItem2.getImage());
                ImageCoverHandler.loadImage(context, menuItem2.getImage(), urlImage, ((MosaicViewHolderDoubleItem) holder).imageViewCover2);
                if (!"menu".equalsIgnoreCase(menuItem2.getType())) {
                    float percentage = (float) RememberSpot.getInstance(context).getPercentage(menuItem2);

                    // Same truncating half-width calculation as for the first half.
                    int newWidth = (int) (maxWidth / 2 * percentage);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setVisibility(View.VISIBLE);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
                    if (AppConstants.isBloomberg()) {
                        ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setBackgroundColor(Color.parseColor("#000000"));
                        ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setColorFilter(Color.BLACK,  PorterDuff.Mode.MULTIPLY);
                        ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setColorFilter(Color.BLACK,  PorterDuff.Mode.MULTIPLY);
                    }
                    // Bar params for the second half: 2 dp tall, at the bottom edge.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth, (int)AppUtils.dipToPixels(context,2));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setLayoutParams(layoutParams);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).rememberSpot2.setVisibility(View.GONE);

                }
                // The play overlay for the second half, shown only for vid.
                if ("vid".equalsIgnoreCase(menuItem2.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo2.setVisibility(View.VISIBLE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewMosaicDoublePlayVideo2.setVisibility(View.GONE);
                }
                if (typeface != null)
                    ((MosaicViewHolderDoubleItem) holder).textViewArticleText2.setTypeface((typeface));

                ((MosaicViewHolderDoubleItem) holder).textViewArticleText2.setText(menuItem2.getTitle());
                // Same hidden-save type set, matched case-insensitively.
                if ("menu".equalsIgnoreCase(menuItem2.getType()) || "pdf".equalsIgnoreCase(menuItem2.getType()) || "apdf".equalsIgnoreCase(menuItem2.getType())  || "deeplink".equalsIgnoreCase(menuItem2.getType()) || "live".equalsIgnoreCase(menuItem2.getType())) {
                    ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setVisibility(View.GONE);
                } else {
                    ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setVisibility(View.VISIBLE);
                    // Save icon state for the second article, read from the current save list.
                    if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {

                        if (CachingManager.getSaveList().contains(menuItem2.getIdentifier())) {
                            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave2,true,R.drawable.img_save_filled_icon,context);
                        } else {
                            CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave2,false,R.drawable.img_save_white,context);
                        }
                    } else {
                        CachingManager.setSaveOrUnSavedIcon(((MosaicViewHolderDoubleItem) holder).imageViewSave2,false,R.drawable.img_save_white,context);
                    }
                }
            }

        } else if(holder instanceof DfpAdViewHolder){
            // The ad view's tag carries an Integer index, starting at 0 from the holder
            // constructor. displayDfpAd receives it and returns a new index, which is stored back
            // as the tag, so the next bind of this same view passes the updated value. The cast
            // requires the tag to stay an Integer.
            int adIndex = 0;
            DfpAdViewHolder view = ((DfpAdViewHolder)holder);
            Object tag = view.publisherAdView.getTag();
            adIndex = AppUtils.displayDfpAd(view.publisherAdView, (Integer) tag , null, null);
            view.publisherAdView.setTag(adIndex);
        }else if(holder instanceof AdViewHolder){
            ((AdViewHolder) holder).itemView.setVisibility(View.GONE);
        }
        else {
            // Header rows show only the first article's title. Their layout has no image or icons.
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            Menu menu = (Menu) mosaicModelList.get(position).getArticle1();
            customViewHolder.textViewHeader.setText(menu.getTitle());
        }
    }


    @Override
    public int getItemCount() {
        // Counts rows, not menus. A paired row shows two entries of menus but counts as one item.
        return mosaicModelList.size();
    }

    /**
     * Holder for every view type other than 1, 2, 6 and 7, showing a single header title.
     */
    public class CustomViewHolder extends MainViewHolder {

        public TextView textViewHeader;

        public CustomViewHolder(View itemView) {
            super(itemView);
            textViewHeader = (TextView) itemView.findViewById(R.id.textViewHeader);

        }

    }
    /**
     * Holds one PublisherAdView whose tag tracks the ad index passed between binds.
     */
    public class DfpAdViewHolder extends MainViewHolder {
        PublisherAdView publisherAdView;
        public DfpAdViewHolder(View itemView) {
            super(itemView);
            publisherAdView = (PublisherAdView) itemView.findViewById(R.id.publisherAdView);
            // Sets the initial index before the first bind reads the tag.
            publisherAdView.setTag(0);
        }
    }


    /**
     * Has no child views. Binding hides its itemView, so rows of view type 6 show nothing.
     */
    public class AdViewHolder extends MainViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base, so onCreateViewHolder can return any row kind and binding can branch with
     * instanceof.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holder for a paired row. One listener serves both covers, both save icons, both share icons,
     * both offline badges and both download icons, and onClick branches on the view id.
     */
    public class MosaicViewHolderDoubleItem extends MainViewHolder implements View.OnClickListener {

        public TextView textViewArticleText1;
        public ImageView imageViewCover1;
        public ImageView imageViewMosaicDoublePlayVideo1;
        public ImageView imageViewSave1;
        public ImageView imageViewShare1;

        public TextView textViewArticleText2;
        public ImageView imageViewCover2;
        public ImageView imageViewMosaicDoublePlayVideo2;
        public ImageView imageViewSave2;
        public ImageView imageViewShare2;

        public ImageView imageViewGradient1;
        public TextView textViewHeader1;
        public ImageView imageViewGradient2;
        public TextView textViewHeader2;

        /**
         * The two cover containers are the tap targets for opening each article, and
         * checkForOffline dims them and toggles their clickability.
         */
        public RelativeLayout relativeLayoutimageViewCove1, relativeLayoutimageViewCove2;
        /**
         * Unsuffixed download views serve the first half. The following fields with suffix 1 serve
         * the second half.
         */
        private ImageView imageViewDownload;
        private LinearLayout offlineAvail;
        private TextView downloading;
        private ProgressBar progressBar;
        private ImageView imageViewDownload1;
        private LinearLayout offlineAvail1;
        private TextView downloading1;
        private ProgressBar progressBar1;
        public View rememberSpot1, rememberSpot2;

        public MosaicViewHolderDoubleItem(View itemView) {
            super(itemView);
            textViewArticleText1 = (TextView) itemView.findViewById(R.id.textViewArticleText1);
            imageViewCover1 = (ImageView) itemView.findViewById(R.id.imageViewCover1);
            imageViewMosaicDoublePlayVideo1 = (ImageView) itemView.findViewById(R.id.imageViewMosaicDoublePlayVideo1);
            imageViewSave1 = (ImageView) itemView.findViewById(R.id.imageViewSave1);
            imageViewShare1 = (ImageView) itemView.findViewById(R.id.imageViewShare1);

            textViewArticleText2 = (TextView) itemView.findViewById(R.id.textViewArticleText2);
            // The second cover is looked up by the id imageViewCove2.
            imageViewCover2 = (ImageView) itemView.findViewById(R.id.imageViewCove2);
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
            progressBar  = (ProgressBar) itemView.findViewById(R.id.progressBar);
            imageViewDownload1  = (ImageView) itemView.findViewById(R.id.imageViewDownload1);
            offlineAvail1 = (LinearLayout) itemView.findViewById(R.id.offlineAvail1);
            downloading1 = (TextView) itemView.findViewById(R.id.downloading1);
            progressBar1  = (ProgressBar) itemView.findViewById(R.id.progressBar1);

            // itemView itself gets no listener, so a tap outside the registered children of a
            // paired row does nothing.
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
            // Initial bar colors. Binding sets them again for every non-menu item.
            rememberSpot1.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
            if (AppConstants.isBloomberg()) {
                rememberSpot1.setBackgroundColor(Color.parseColor("#000000"));
            }
            rememberSpot2.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
            if (AppConstants.isBloomberg()) {
                rememberSpot2.setBackgroundColor(Color.parseColor("#000000"));
            }
            // Each new holder refreshes the adapter-wide maxWidth from the current display size,
            // so the width used at bind time is the one read by the most recent holder
            // constructor.
            setScreenWidth();
        }

        @Override
        public void onClick(View v) {
            // The adapter position selects the row. Each case then uses getPosition for the first
            // article or getSecondPosition for the second, indexing into menus.
            int position = getAdapterPosition();
            MosaicArticleModel mosaicArticleModel = mosaicModelList.get(position);
            Menu menuItem;
            switch (v.getId()) {
                // First cover: deeplink items go to MainActivity. Register-type custom URL items
                // need a logged-in user or open the login screen. All others pass to
                // handelItemClick, which opens only items without a custom URL.
                case R.id.relativeLayoutimageViewCove1:
                    position = mosaicArticleModel.getPosition();
                    menuItem = (Menu) menus.get(mosaicArticleModel.getPosition());
                    if ("deeplink".equals(menuItem.getType())) {
                        ((MainActivity)context).deepLinkHandlingForHPub(menuItem,position,context);
                    }else {
                        // For a register-type custom URL, an authenticated user goes straight to
                        // selectItemForDoubleItem, even though the item has a custom URL.
                        if (((MainActivity) activity).isRegisterTypeCustomUrl(menuItem)) {
                            if (PersistentManager.isUserAuthenticationDone())
                                selectItemForDoubleItem(menuItem, position);
                            else
                                AppUtils.launchLoginActivity((MainActivity)activity,true);
                        } else
                            handelItemClick(menuItem, position);
                    }
                    break;
                // Second cover: the same routing as the first cover, using the second position.
                case R.id.relativeLayoutimageViewCove2:
                    position = mosaicArticleModel.getSecondPosition();
                    menuItem = (Menu) menus.get(position);
                    if ("deeplink".equals(menuItem.getType())) {
                        ((MainActivity)context).deepLinkHandlingForHPub(menuItem,position,context);
                    }else{
                        if (((MainActivity) activity).isRegisterTypeCustomUrl(menuItem)) {
                        if (PersistentManager.isUserAuthenticationDone())
                            selectItemForDoubleItem(menuItem, position);
                        else
                            AppUtils.launchLoginActivity((MainActivity)activity,true);
                    } else
                        handelItemClick(menuItem, position);
                }
                    break;

                // First save icon: the lock is judged on the item itself when it is a menu,
                // otherwise on its parent. An unlocked item then needs internet and a login before
                // the save toggles.
                case R.id.imageViewSave1:
                    position = mosaicArticleModel.getPosition();
                    menuItem = (Menu) menus.get(mosaicArticleModel.getPosition());
                    Menu menuItemParent = AppFeedManager.getParent(menuItem.getIdentifier());
                    // For example, an article whose parent menu is locked shows the locked-save
                    // message, whatever the article's own state.
                    boolean isLockedItem = "menu".equalsIgnoreCase(menuItem.getType())?((MainActivity) activity).isLocked(menuItem):((MainActivity) activity).isLocked(menuItemParent);
                    if (!isLockedItem) {
                        if (AppUtils.isInternetAvailableOnDevice()) {
                            if (PersistentManager.isUserAuthenticationDone()) {
                                handleSaveAction(menuItem);
                            } else {
                                ((MainActivity) activity).launchLoginActivity(position, "shave_click", menuItem.getIdentifier(), "");
                            }
                        } else {
                            UiUtil.showAlertDialog(((MainActivity) context), context.getString(R.string.no_internet_msg), false);
                        }
                    } else {
                        UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
                    }
                    break;
                // Second save icon: the lock is judged as for the first. An unlocked item toggles
                // when the user is logged in and otherwise opens login with the second position.
                case R.id.imageViewSave2:
                    position = mosaicArticleModel.getSecondPosition();
                    menuItem = (Menu) menus.get(position);
                    menuItemParent = AppFeedManager.getParent(menuItem.getIdentifier());
                    boolean isLockedItemParent = "menu".equalsIgnoreCase(menuItem.getType())?((MainActivity) activity).isLocked(menuItem):((MainActivity) activity).isLocked(menuItemParent);
                    if (!isLockedItemParent) {
                        if (PersistentManager.isUserAuthenticationDone()) {
                            handleSaveAction(menuItem);
                        } else {
                            ((MainActivity) activity).launchLoginActivity(position, "shave_click", menuItem.getIdentifier(), "");
                        }
                    } else {
                        UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
                    }
                    break;
                // First share icon: only the parent's lock is checked. A menu shares the app with
                // its title, and any other type shares the article itself.
                case R.id.imageViewShare1:
                    menuItem = (Menu) menus.get(mosaicArticleModel.getPosition());
                    menuItemParent = AppFeedManager.getParent(menuItem.getIdentifier());

                    if (!((MainActivity) activity).isLocked(menuItemParent)) {
                        if ("menu".equalsIgnoreCase(menuItem.getType())) {
                            AppUtils.shareApp(context, menuItem.getTitle());
                        } else {
                            AppUtils.shareArticle(menuItem, context);
                        }

                    } else {
                        UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_share_msg), false);
                    }
                    break;
                // Second share icon: the same rule, using the second position.
                case R.id.imageViewShare2:
                    position = mosaicArticleModel.getSecondPosition();
                    menuItem = (Menu) menus.get(position);
                    menuItemParent = AppFeedManager.getParent(menuItem.getIdentifier());

                    if (!((MainActivity) activity).isLocked(menuItemParent)) {
                        if ("menu".equalsIgnoreCase(menuItem.getType())) {
                            AppUtils.shareApp(context, menuItem.getTitle());
                        } else {
                            AppUtils.shareArticle(menuItem, context);
                        }

                    } else {
                        UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_share_msg), false);
                    }
                    break;

                // pdf and apdf items map to Pdfs/<id>.pdf and every other type to the Hpubs/<id>
                // folder. For id "a1" of type pdf, for example, the path is Pdfs/a1.pdf.
                // showDialog also gets the first half's badge and download icon to update.
                case R.id.offlineAvail:
                    menuItem = (Menu) menus.get(mosaicArticleModel.getPosition());
                    File file = !"pdf".equalsIgnoreCase(menuItem.getType()) && !"apdf".equalsIgnoreCase(menuItem.getType())?FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menuItem.getIdentifier()):FileManager.getFolderOnExternalDirectory("Pdfs" + "/" + menuItem.getIdentifier() +".pdf");
                    AppUtils.showDialog(file , offlineAvail , imageViewDownload , menuItem.getTitle(), context);
                    break;
                // Starts the download and at once swaps the icon for the downloading label. The
                // next bind resets these views through handleDownloadIcon.
                case R.id.imageViewDownload:
                     menuItem = (Menu) menus.get(mosaicArticleModel.getPosition());
                     AppUtils.handleDownLoadAction(menuItem,context);
                    imageViewDownload.setVisibility(View.GONE);
                    downloading.setVisibility(View.VISIBLE);
                    break;
                // Offline badge of the second half: same path rule, with the views suffixed 1.
                case R.id.offlineAvail1:
                    position = mosaicArticleModel.getSecondPosition();
                    menuItem = (Menu) menus.get(position);
                    file = !"pdf".equalsIgnoreCase(menuItem.getType()) && !"apdf".equalsIgnoreCase(menuItem.getType())?FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menuItem.getIdentifier()):FileManager.getFolderOnExternalDirectory("Pdfs" + "/" + menuItem.getIdentifier() +".pdf");
                    AppUtils.showDialog(file , offlineAvail1 , imageViewDownload1 , menuItem.getTitle(), context);
                    break;
                // Download of the second half: same as above, with the views suffixed 1.
                case R.id.imageViewDownload1:
                    position = mosaicArticleModel.getSecondPosition();
                    menuItem = (Menu) menus.get(position);
                    AppUtils.handleDownLoadAction(menuItem,context);
                    imageViewDownload1.setVisibility(View.GONE);
                    downloading1.setVisibility(View.VISIBLE);
                    break;

            }


        }
    }

    /**
     * Holder for a single row. The whole itemView is a listener, so taps outside the registered
     * children reach the default case and open the item.
     */
    public class MosaicViewHolderSingleItem extends MainViewHolder implements View.OnClickListener {

        public TextView textViewArticleText;
        public ImageView imageViewCover;
        public ImageView imageViewMosaicSinglePlayVideo;
        public ImageView imageViewSave;
        public ImageView imageViewShare;

        public ImageView imageViewGradient;
        public TextView textViewHeader;
        private ImageView imageViewDownload;
        private LinearLayout offlineAvail;
        private TextView downloading;
        private ProgressBar progressBar;
        public View rememberSpot;
        public RelativeLayout relaytiveLayoutRootContainerSingleItem;

        public MosaicViewHolderSingleItem(View itemView) {
            super(itemView);
            textViewArticleText = (TextView) itemView.findViewById(R.id.textViewArticleText);
            imageViewCover = (ImageView) itemView.findViewById(R.id.imageViewCover);
            imageViewMosaicSinglePlayVideo = (ImageView) itemView.findViewById(R.id.imageViewMosaicSinglePlayVideo);

            imageViewSave = (ImageView) itemView.findViewById(R.id.imageViewSave);
            imageViewShare = (ImageView) itemView.findViewById(R.id.imageViewShare);
            imageViewGradient = (ImageView) itemView.findViewById(R.id.imageViewGradient);
            textViewHeader = (TextView) itemView.findViewById(R.id.textViewHeader);
            // The download icon uses the id imageViewCardItemDownload, which is the id matched in
            // onClick.
            imageViewDownload = (ImageView) itemView.findViewById(R.id.imageViewCardItemDownload);
            offlineAvail = (LinearLayout) itemView.findViewById(R.id.offlineAvail);
            downloading = (TextView) itemView.findViewById(R.id.downloading);
            progressBar  = (ProgressBar) itemView.findViewById(R.id.progressBar);
            relaytiveLayoutRootContainerSingleItem = (RelativeLayout) itemView.findViewById(R.id.relaytiveLayoutRootContainerSingleItem);

            itemView.setOnClickListener(this);
            imageViewSave.setOnClickListener(this);
            imageViewShare.setOnClickListener(this);
            imageViewDownload.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            // The bar view is found here and colored with the feed's secondary color, or black
            // under the AppConstants flag. Binding then resizes it.
            rememberSpot = itemView.findViewById(R.id.rememberSpot);
            rememberSpot.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
            if (AppConstants.isBloomberg()) {
                rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
            }
            // Refreshes the adapter-wide maxWidth, as the paired holder does.
            setScreenWidth();
        }

        @Override
        public void onClick(View v) {
            // Adapter position gives the row, the row's getPosition gives the index into menus,
            // and every case acts on that one item.
            int position1 = getAdapterPosition();
            MosaicArticleModel mosaicArticleModel = mosaicModelList.get(position1);
            int position = mosaicArticleModel.getPosition();
            Menu menuItem = (Menu) menus.get(position);


            switch (v.getId()) {
                // Starts the download and shows the downloading label in place of the icon.
                case R.id.imageViewCardItemDownload: {
                    AppUtils.handleDownLoadAction(menuItem,context);
                    downloading.setVisibility(View.VISIBLE);
                    imageViewDownload.setVisibility(View.GONE);
                    break;
                }
                // Same Pdfs or Hpubs path choice as the paired holder, passed to showDialog with
                // this row's badge and icon.
                case R.id.offlineAvail: {
                    File file = !"pdf".equalsIgnoreCase(menuItem.getType()) && !"apdf".equalsIgnoreCase(menuItem.getType())?FileManager.getFolderOnExternalDirectory("Hpubs" + "/" + menuItem.getIdentifier()):FileManager.getFolderOnExternalDirectory("Pdfs" + "/" + menuItem.getIdentifier() +".pdf");
                    AppUtils.showDialog(file , offlineAvail , imageViewDownload , menuItem.getTitle(), context);
                    break;
                }
                // The save flow goes through onSavedIconClickEvent, which checks metering before
                // the lock.
                case R.id.imageViewSave:
                    onSavedIconClickEvent(menuItem,position);
                    break;

                // Sharing is left entirely to MainActivity.shareFeature, with no lock check here.
                case R.id.imageViewShare:
                    ((MainActivity) context).shareFeature(menuItem,context);
                    break;
                // itemView and any other registered view without its own case open the item
                // through onRowClickedEvent.
                default:
                    onRowClickedEvent(menuItem,position);
                    break;
            }


        }
    }


    private int getHeightOfView(int height){
        // Truncates to int. For example, 1000 gives 700, and 999 gives 699 because 699.3 is cut
        // down.
        return (int) (height * 0.7);
    }

    /**
     * Routes by type to MainActivity.handleClickEvent with code 10, 20, 30 or 40 and the tag
     * "row_click". Menus are handled here, and any other type does nothing. gallery, video, hpub,
     * menu, vid, fake and image match case-sensitively, while article, pdf, apdf and live ignore
     * case.
     */
    private void selectItem(Menu currDeeplinkMenu, int position) {
        if ("gallery".equals(currDeeplinkMenu.getType()) || "article".equalsIgnoreCase(currDeeplinkMenu.getType()) || "video".equals(currDeeplinkMenu.getType()) || "hpub".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) context, null, position,10, "", false, false,false,menus,"row_click",false);
        } else if ("pdf".equalsIgnoreCase(currDeeplinkMenu.getType()) || "apdf".equalsIgnoreCase(currDeeplinkMenu.getType())){
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) context, null, position, 20, "", false, false,false,menus,"row_click",false);

        }
        else if ("menu".equals(currDeeplinkMenu.getType())) {

            // A last-viewed menu is stored in AppConstants.currDeeplinkMenu and its saved URL
            // opened, ending the call. When no URL is saved, the menu opens normally below.
            if (currDeeplinkMenu.isLastViewed()) {
                AppConstants.currDeeplinkMenu = currDeeplinkMenu;
                String url = AppUtils.getLastViewedUrl(activity, currDeeplinkMenu.getIdentifier());
                if (url != null) {
                    AppUtils.handleDeeplink((MainActivity) activity, url);
                    return;
                }
            }
            String title = currDeeplinkMenu.getTitle();
            String layout = currDeeplinkMenu.getLayout();

            // A menu with children replaces the fragment with a list of those children, using the
            // menu's title and layout and the adapter's sectionIdentifier.
            ArrayList<Menu> childMenus = AppFeedManager.getMenus(currDeeplinkMenu.getIdentifier());
            if (childMenus != null && !childMenus.isEmpty()) {
                ((BaseFragment)mosaicFragment.getParentFragment()).replaceFragment(title, sectionIdentifier, childMenus, layout);
            } else {
                // A menu without children opens only when its layout is "module", matched
                // case-insensitively. The other replaceFragment overload receives the menu and
                // activity as well.
                if ("module".equalsIgnoreCase(currDeeplinkMenu.getLayout())) {
                    ((BaseFragment)mosaicFragment.getParentFragment()).replaceFragment(title ,sectionIdentifier,childMenus,layout,currDeeplinkMenu,(MainActivity)activity);

                }
            }

        } else if ("vid".equals(currDeeplinkMenu.getType()) || "live".equalsIgnoreCase(currDeeplinkMenu.getType()) || "fake".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) context, null, position, 30, "", false,false,false,menus,"row_click",false);

        } else if ("image".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) activity).handleClickEvent(currDeeplinkMenu.getIdentifier(), (MainActivity) context, null, position, 40, "", false,false,false,menus,"row_click",false);
        }
    }

    // Opens an item of a double row, checking metering or expiry first
    private void selectItemForDoubleItem(Menu currDeeplinkMenu, int position) {
        // Title and layout are read up front. Only the menu branch uses them.
        String title = currDeeplinkMenu.getTitle();
        String layout = currDeeplinkMenu.getLayout();
        // The parent's expiry decides access for gallery-like, vid and image items when metering
        // is absent. pdf and apdf check the item's own expiry instead.
        Menu numberOneParent = AppFeedManager.getParent(currDeeplinkMenu.getIdentifier());
        boolean isNumberOneLocked = ((MainActivity) context).isExpired(numberOneParent);

        if ("gallery".equals(currDeeplinkMenu.getType())|| "article".equalsIgnoreCase(currDeeplinkMenu.getType()) || "video".equals(currDeeplinkMenu.getType()) || "hpub".equals(currDeeplinkMenu.getType())) {
            // With metering, an unlocked item launches at once. A locked item launches only when
            // isMeteringConditionVerify returns true, and otherwise this method does nothing
            // further.
            if (MeteringManager.isMeteringExist()) {
                boolean isLockedArticle = ((MainActivity) context).isLocked(currDeeplinkMenu);
                if (isLockedArticle && ((MainActivity) activity).isMeteringConditionVerify()) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 10, "", false, false);
                } else if (!isLockedArticle) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 10, "", false, false);
                }
            } else {
                // Without metering, an expired parent shows the locked message in place of
                // launching.
                if (!isNumberOneLocked) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 10, "", false, false);
                } else {
                    UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_msg), false);
                }
            }
        } else if (("pdf".equalsIgnoreCase(currDeeplinkMenu.getType()) || "apdf".equalsIgnoreCase(currDeeplinkMenu.getType()))) {
            // pdf and apdf items ignore metering and check only their own expiry before launching
            // with code 20.
            boolean isLocked = ((MainActivity) context).isExpired(currDeeplinkMenu);
            if (!isLocked) {
                ((MainActivity) context).launchActivityWithKey(menus, position, 20, "", false, false);
            } else {
                UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_msg), false);
            }
        }
        else if ("menu".equals(currDeeplinkMenu.getType())) {
            // Same last-viewed shortcut as selectItem. A null saved URL falls through to child
            // lookup.
            if (currDeeplinkMenu.isLastViewed()) {
                AppConstants.currDeeplinkMenu = currDeeplinkMenu;
                String url = AppUtils.getLastViewedUrl(activity, currDeeplinkMenu.getIdentifier());
                if (url != null) {
                    AppUtils.handleDeeplink((MainActivity) activity, url);
                    return;
                }
            }
            // Children, when present, replace the fragment as in selectItem.
            ArrayList<Menu> childMenus = AppFeedManager.getMenus(currDeeplinkMenu.getIdentifier());
            if (childMenus != null && !childMenus.isEmpty()) {
                ((BaseFragment)mosaicFragment.getParentFragment()).replaceFragment(title, sectionIdentifier, childMenus, layout);
            } else {
                // As in selectItem, an empty menu opens only when its layout is "module".
                if ("module".equalsIgnoreCase(currDeeplinkMenu.getLayout())) {
                    ((BaseFragment)mosaicFragment.getParentFragment()).replaceFragment(title ,sectionIdentifier,childMenus,layout,currDeeplinkMenu,(MainActivity)context);
                }
            }

        } else if ("vid".equals(currDeeplinkMenu.getType()) || "live".equalsIgnoreCase(currDeeplinkMenu.getType()) || "fake".equalsIgnoreCase(currDeeplinkMenu.getType())) {
            // vid, live and fake follow the same metering or parent-expiry rule, launching with
            // code 30. Here fake matches case-insensitively.
            if (MeteringManager.isMeteringExist()) {
                boolean isLockedArticle = ((MainActivity) context).isLocked(currDeeplinkMenu);
                if (isLockedArticle && ((MainActivity) activity).isMeteringConditionVerify()) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 30, "", false, false);
                } else if (!isLockedArticle) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 30, "", false, false);
                }
            } else {
                if (!isNumberOneLocked) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 30, "", false, false);
                } else {
                    UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_msg), false);
                }
            }
        } else if ("image".equals(currDeeplinkMenu.getType())) {
            // image follows the same rule, launching with code 40.
            if (MeteringManager.isMeteringExist()) {
                boolean isLockedArticle = ((MainActivity) context).isLocked(currDeeplinkMenu);
                if (isLockedArticle && ((MainActivity) activity).isMeteringConditionVerify()) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 40, "", false, false);
                } else if (!isLockedArticle) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 40, "", false, false);
                }
            } else {
                if (!isNumberOneLocked) {
                    ((MainActivity) context).launchActivityWithKey(menus, position, 40, "", false, false);
                } else {
                    UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_msg), false);
                }
            }
        }


    }


    /**
     * Acts only when the item has no custom URL. An item with a custom URL reaching here is
     * ignored.
     */
    private void handelItemClick(Menu currDeeplinkMenu,int position){

        if(currDeeplinkMenu.getCustomUrl()==null)
            selectItemForDoubleItem(currDeeplinkMenu,position);
    }

    /**
     * Single-row tap routing: deeplink goes to MainActivity, and an item without a custom URL goes
     * to selectItem. An item with a custom URL reaches finalEndCaseHandling, passing a metering
     * check first when metering exists.
     */
    public void onRowClickedEvent(Menu currDeeplinkMenu, int position) {
        if ("deeplink".equals(currDeeplinkMenu.getType())) {
            ((MainActivity) context).deepLinkHandlingForHPub(currDeeplinkMenu, position, context);
        } else if (currDeeplinkMenu.getCustomUrl() == null) {
            selectItem(currDeeplinkMenu, position);
        } else if (MeteringManager.isMeteringExist()) {
            boolean isLockedArticle = ((MainActivity) activity).isLocked(currDeeplinkMenu);
            // This overload of isMeteringConditionVerify gets the identifier, position and an
            // event type. A locked item whose check fails is dropped.
            if (isLockedArticle && ((MainActivity) activity).isMeteringConditionVerify(currDeeplinkMenu.getIdentifier(),position,"","deep_link_other_event_type","",false)) {
                finalEndCaseHandling(currDeeplinkMenu);
            } else if (!isLockedArticle) {
                finalEndCaseHandling(currDeeplinkMenu);
            }
        } else {
            finalEndCaseHandling(currDeeplinkMenu);
        }
    }

    /**
     * Opens a custom-URL item in one of three ways: resume a remembered URL, require login for
     * register-type items, or open the custom URL and mark it as viewed.
     */
    public void finalEndCaseHandling(Menu currDeeplinkMenu) {
        // Both the item's last-viewed setting and the stored flag from AppUtils.isLastView must
        // hold. When no saved URL exists, the custom URL is used instead.
        if (currDeeplinkMenu.isLastViewed()&& AppUtils.isLastView(((MainActivity) activity),currDeeplinkMenu.getIdentifier())) {
            AppConstants.currDeeplinkMenu = currDeeplinkMenu;
            String url = AppUtils.getLastViewedUrl(activity, currDeeplinkMenu.getIdentifier());
            if (url == null) {
                url = currDeeplinkMenu.getCustomUrl();
            }
            AppUtils.handleDeeplink((MainActivity) activity, url);
        } else if (((MainActivity) activity).isRegisterTypeCustomUrl(currDeeplinkMenu)) {
            if (PersistentManager.isUserAuthenticationDone()) {
                // The position is recomputed from the identifier through
                // getPositionByIdentifierForItemNAd rather than taken from the caller.
                selectItem(currDeeplinkMenu, AppUtils.getPositionByIdentifierForItemNAd(menus, currDeeplinkMenu.getIdentifier()));
            } else
                AppUtils.launchLoginActivity((MainActivity)activity,true);
        } else {
            // The menu is stored in AppConstants.currDeeplinkMenu before the deeplink opens, as in
            // the other deeplink paths.
            AppConstants.currDeeplinkMenu = currDeeplinkMenu;
            AppUtils.handleDeeplink((MainActivity) activity, currDeeplinkMenu.getCustomUrl());
            if (currDeeplinkMenu.isLastViewed()) {
                // Preferences file "LastViewed" in mode 0, which is MODE_PRIVATE. The item's
                // identifier is set to true, and commit writes synchronously, so the next tap's
                // isLastView check can see the flag.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("LastViewed", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(currDeeplinkMenu.getIdentifier(), true);
                editor.commit();
            }
        }
    }

    private void handleDownloading(MosaicViewHolderSingleItem holder,Menu menuItem){
        // Passes the single row's progress bar, share, save, download, offline badge and
        // downloading views to AppUtils.handleDownloadIcon.
        AppUtils.handleDownloadIcon( menuItem,holder.progressBar,holder.imageViewShare,holder.imageViewSave,holder.imageViewDownload,holder.offlineAvail,holder.downloading,activity);
    }

    private void handleDownloadingForFirst(MosaicViewHolderDoubleItem holder,Menu menuItem){
        // The first half pairs its own share and save icons with the unsuffixed download set.
        AppUtils.handleDownloadIcon( menuItem,holder.progressBar,holder.imageViewShare1,holder.imageViewSave1,holder.imageViewDownload,holder.offlineAvail,holder.downloading,activity);
    }

    private void handleDownloadingForSecond(MosaicViewHolderDoubleItem holder,Menu menuItem){
        // The second half pairs its share and save icons with the download set suffixed 1.
        AppUtils.handleDownloadIcon( menuItem,holder.progressBar1,holder.imageViewShare2,holder.imageViewSave2,holder.imageViewDownload1,holder.offlineAvail1,holder.downloading1,activity);
    }

    /**
     * Dims an item to alpha 0.5 and makes its tap targets unclickable when it cannot be opened, or
     * restores alpha 1.0 and clickability. For a paired holder, isFirstItem selects the half.
     */
    public void checkForOffline(MainViewHolder item,String identifier,String type,boolean isFirstItem ){

        boolean isItemPDF  = false;
        boolean isHPubAVailLocally = false;
        boolean isPdfAvailable = false;
        boolean isSaveAble = false;

        // A pdf or apdf item counts as available when Pdfs/<id>.pdf exists or the device is
        // online. Being online alone is enough.
        if("pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type) ) {
            isItemPDF = true;
            String FilePath  = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
            File file = new File(FilePath, "/"+ identifier +".pdf");
            if(file.exists()){
                isPdfAvailable = true;
            }
            if(AppUtils.isInternetAvailableOnDevice()){
                isPdfAvailable = true;
            }
        }
        // Non-pdf items stay enabled when the parent's Hpubs folder holds any files, so a
        // downloaded parent keeps its children usable offline.
        Menu parentMenu = AppFeedManager.getParent(identifier);

        // The local hpub check runs only while offline. When online, the internet condition below
        // already enables the item.
        if("hpub".equalsIgnoreCase(type) && !AppUtils.isInternetAvailableOnDevice()){
            if(AppUtils.isHpubAvailLocally(identifier)) {
                isHPubAVailLocally = true;
            }
        }

        // Items in the save list stay enabled offline.
        if(CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(identifier)){
            isSaveAble = true;
        }

        // For a single row, the whole itemView plus the save and share icons are toggled, and the
        // root container is dimmed.
        if(item instanceof MosaicViewHolderSingleItem){
            MosaicViewHolderSingleItem holder = (MosaicViewHolderSingleItem)item;
            if(isItemPDF){
                if(isPdfAvailable){
                    holder.relaytiveLayoutRootContainerSingleItem.setAlpha(1.0f);
                    holder.itemView.setClickable(true);
                    holder.imageViewSave.setClickable(true);
                    holder.imageViewShare.setClickable(true);
                }else{
                    holder.relaytiveLayoutRootContainerSingleItem.setAlpha(0.5f);
                    holder.itemView.setClickable(false);
                    holder.imageViewSave.setClickable(false);
                    holder.imageViewShare.setClickable(false);
                }

            }else{
                // A non-empty listing of Hpubs/<parentId> enables the item. Otherwise it is
                // enabled when online, saved, a menu, or an hpub stored locally.
                if(parentMenu != null && FileManager.getFolderOnExternalDirectory("Hpubs"+ "/" + parentMenu.getIdentifier()).listFiles().length != 0){
                    holder.relaytiveLayoutRootContainerSingleItem.setAlpha(1.0f);
                    holder.itemView.setClickable(true);
                    holder.imageViewSave.setClickable(true);
                    holder.imageViewShare.setClickable(true);
                }else if(AppUtils.isInternetAvailableOnDevice() || isSaveAble ||  "menu".equalsIgnoreCase(type) || isHPubAVailLocally){
                    holder.relaytiveLayoutRootContainerSingleItem.setAlpha(1.0f);
                    holder.itemView.setClickable(true);
                    holder.imageViewSave.setClickable(true);
                    holder.imageViewShare.setClickable(true);
                }else{
                    holder.relaytiveLayoutRootContainerSingleItem.setAlpha(0.5f);
                    holder.itemView.setClickable(false);
                    holder.imageViewSave.setClickable(false);
                    holder.imageViewShare.setClickable(false);
                }
            }


        }else{
            // Every holder other than a single row is treated as paired. Binding calls this only
            // from the single and paired branches.
            MosaicViewHolderDoubleItem holder = (MosaicViewHolderDoubleItem)item;
            // The first half toggles its cover container, save icon and share icon, but not
            // itemView.
            if(isFirstItem){
                if(isItemPDF){
                    if(isPdfAvailable){
                        holder.relativeLayoutimageViewCove1.setClickable(true);
                        holder.relativeLayoutimageViewCove1.setAlpha(1.0f);
                        holder.imageViewSave1.setClickable(true);
                        holder.imageViewShare1.setClickable(true);
                    }else{
                        holder.relativeLayoutimageViewCove1.setAlpha(0.5f);
                        holder.imageViewSave1.setClickable(false);
                        holder.imageViewShare1.setClickable(false);
                        holder.relativeLayoutimageViewCove1.setClickable(false);
                    }
                }else {
                    if(parentMenu != null && FileManager.getFolderOnExternalDirectory("Hpubs"+ "/" + parentMenu.getIdentifier()).listFiles().length != 0){
                        holder.relativeLayoutimageViewCove1.setClickable(true);
                        holder.relativeLayoutimageViewCove1.setAlpha(1.0f);
                        holder.imageViewSave1.setClickable(true);
                        holder.imageViewShare1.setClickable(true);
                    }
                    else if(AppUtils.isInternetAvailableOnDevice() || isSaveAble || "menu".equalsIgnoreCase(type) || isHPubAVailLocally){
                        holder.relativeLayoutimageViewCove1.setClickable(true);
                        holder.relativeLayoutimageViewCove1.setAlpha(1.0f);
                        holder.imageViewSave1.setClickable(true);
                        holder.imageViewShare1.setClickable(true);
                    }else{
                        holder.relativeLayoutimageViewCove1.setAlpha(0.5f);
                        holder.imageViewSave1.setClickable(false);
                        holder.imageViewShare1.setClickable(false);
                        holder.relativeLayoutimageViewCove1.setClickable(false);
                    }
                }

            }else{
                // The second half also makes itemView clickable when enabled, and leaves it
                // unchanged when disabled.
                if(isItemPDF){
                    if(isPdfAvailable){
                        holder.relativeLayoutimageViewCove2.setAlpha(1.0f);
                        holder.itemView.setClickable(true);
                        holder.imageViewSave2.setClickable(true);
                        holder.imageViewShare2.setClickable(true);
                        holder.relativeLayoutimageViewCove2.setClickable(true);
                    }else{
                        holder.relativeLayoutimageViewCove2.setAlpha(0.5f);
                        holder.imageViewSave2.setClickable(false);
                        holder.imageViewShare2.setClickable(false);
                        holder.relativeLayoutimageViewCove2.setClickable(false);
                    }
                }else{
                    if(parentMenu != null && FileManager.getFolderOnExternalDirectory("Hpubs"+ "/" + parentMenu.getIdentifier()).listFiles().length != 0){
                        holder.relativeLayoutimageViewCove2.setAlpha(1.0f);
                        holder.itemView.setClickable(true);
                        holder.imageViewSave2.setClickable(true);
                        holder.imageViewShare2.setClickable(true);
                        holder.relativeLayoutimageViewCove2.setClickable(true);
                    }
                    else if(AppUtils.isInternetAvailableOnDevice() || isSaveAble ||  "menu".equalsIgnoreCase(type) || isHPubAVailLocally){
                        holder.relativeLayoutimageViewCove2.setAlpha(1.0f);
                        holder.itemView.setClickable(true);
                        holder.imageViewSave2.setClickable(true);
                        holder.imageViewShare2.setClickable(true);
                        holder.relativeLayoutimageViewCove2.setClickable(true);
                    }else{
                        holder.relativeLayoutimageViewCove2.setAlpha(0.5f);
                        holder.imageViewSave2.setClickable(false);
                        holder.imageViewShare2.setClickable(false);
                        holder.relativeLayoutimageViewCove2.setClickable(false);
                    }
                }
            }


        }

    }
    /**
     * Save flow for single rows. When metering exists it takes over from the lock check: the item
     * needs internet, a login and MeteringManager's permission for saving.
     */
    public void onSavedIconClickEvent(Menu menuItem, int position) {
        final Menu menuItemParent = AppFeedManager.getParent(menuItem.getIdentifier());
        // A menu is judged by its own lock and any other type by its parent's. This is used only
        // when metering is absent.
        boolean isLockedItem = "menu".equalsIgnoreCase(menuItem.getType())?((MainActivity) activity).isLocked(menuItem):((MainActivity) activity).isLocked(menuItemParent);
        if(MeteringManager.isMeteringExist()){
            if (AppUtils.isInternetAvailableOnDevice()) {
                if (PersistentManager.isUserAuthenticationDone()) {
                    if(MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true,menuItem.getIdentifier()))
                        handleSaveAction(menuItem);
                    else
                        UiUtil.showAlertDialog(activity,context.getString(R.string.feed_locked_save_msg),false);
                } else {
                    ((MainActivity) context).launchLoginActivity(position, "shave_click", menuItem.getIdentifier(), "");
                }
            } else {
                UiUtil.showAlertDialog(((MainActivity) context), context.getString(R.string.no_internet_msg), false);
            }

        }else if(!isLockedItem) {
            // Without metering, an unlocked item needs internet and a login. Otherwise the user
            // sees the no-internet message or the login screen.
            if (AppUtils.isInternetAvailableOnDevice()) {
                if (PersistentManager.isUserAuthenticationDone()) {
                    handleSaveAction(menuItem);

                } else {
                    ((MainActivity) context).launchLoginActivity(position, "shave_click", menuItem.getIdentifier(), "");
                }
            } else {
                UiUtil.showAlertDialog(((MainActivity) context), context.getString(R.string.no_internet_msg), false);
            }
        } else {
            // A locked item shows the locked-save message without touching the network.
            UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
        }
    }

    /**
     * Toggles the item in the save list. An item not yet saved is added, and an hpub additionally
     * starts a zip download. A saved item is removed. A null or empty list always leads to an add.
     */
    private void handleSaveAction(Menu menuItem){
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {

            if (!CachingManager.getSaveList().contains(menuItem.getIdentifier())) {
                if("hpub".equalsIgnoreCase(menuItem.getType())) {
                    // The zip download runs on AsyncTask.THREAD_POOL_EXECUTOR, so it does not wait
                    // behind the serial executor used by the save task's execute.
                    new DownloadZipAynkTask(menuItem.getSourceUrl(), menuItem.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // The save task is given the identifier and code 1 here, and code 2 on removal.
                HandleSaveAsynkTask handleSaveAsynkTask = new HandleSaveAsynkTask(menuItem.getIdentifier(), 1);
                handleSaveAsynkTask.execute();
                AppUtils.addSaveitem(menuItem);
                // notifyDataSetChanged rebinds every row, so all save icons, single and paired,
                // re-read the updated list.
                notifyDataSetChanged();
                // Logs a "Content" event through MParticleHandler with action "Save" and the
                // item's content URL. Removal logs "Archive".
                MParticleHandler.logEventToMParticleServer("Content", "Save", menuItem.getContentUrl());
            } else {
                HandleSaveAsynkTask handleSaveAsynkTask = new HandleSaveAsynkTask(menuItem.getIdentifier(), 2);
                handleSaveAsynkTask.execute();
                AppUtils.removeSaveitem(menuItem);
                notifyDataSetChanged();
                MParticleHandler.logEventToMParticleServer("Content", "Archive", menuItem.getContentUrl());
            }
        } else {
                // With a null or empty list, the item is added without checking membership.
                HandleSaveAsynkTask handleSaveAsynkTask = new HandleSaveAsynkTask(menuItem.getIdentifier(), 1);
                handleSaveAsynkTask.execute();
                AppUtils.addSaveitem(menuItem);
                notifyDataSetChanged();
            MParticleHandler.logEventToMParticleServer("Content", "Save", menuItem.getContentUrl());
        }
    }

    /**
     * Shows the filled save icon when the identifier is in a non-empty save list, and the outline
     * icon otherwise, including for a null list.
     */
    private void handleSaveStatus(Menu singleMenuItem,MosaicViewHolderSingleItem singleViewHolder){

        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {

            if (CachingManager.getSaveList().contains(singleMenuItem.getIdentifier())) {
                CachingManager.setSaveOrUnSavedIcon(singleViewHolder.imageViewSave,true,R.drawable.img_save_filled_icon,context);
            } else {
                CachingManager.setSaveOrUnSavedIcon(singleViewHolder.imageViewSave,false,R.drawable.img_save_white,context);
            }
        } else {
            CachingManager.setSaveOrUnSavedIcon(singleViewHolder.imageViewSave,false,R.drawable.img_save_white,context);
        }
    }
    private void setScreenWidth()
    {
        // Display.getSize fills the Point with the display size in pixels, and its x value becomes
        // maxWidth for every row bound afterwards.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        maxWidth = width;
    }
    /**
     * Resets a recycled article holder to defaults: placeholder covers, visible save, share, play,
     * title and gradient views, and hidden header text. Binding then hides what each item does not
     * need.
     */
    private void showView(MainViewHolder holder){

        if (holder instanceof MosaicViewHolderSingleItem) {
           ((MosaicViewHolderSingleItem) holder).imageViewCover.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_placeholder));
            ((MosaicViewHolderSingleItem) holder).imageViewShare.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).imageViewSave.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).imageViewMosaicSinglePlayVideo.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).textViewArticleText.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).imageViewGradient.setVisibility(View.VISIBLE);
            ((MosaicViewHolderSingleItem) holder).textViewHeader.setVisibility(View.GONE);
            // Under the AppConstants flag, the single row's share and save icons are tinted black
            // with MULTIPLY on every bind.
            if(AppConstants.isBloomberg()) {
                ((MosaicViewHolderSingleItem) holder).imageViewShare.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                ((MosaicViewHolderSingleItem) holder).imageViewSave.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            }
        } else if(holder instanceof MosaicViewHolderDoubleItem) {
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
            // The same black tint for all four icons of a paired row.
            if(AppConstants.isBloomberg()){
                ((MosaicViewHolderDoubleItem) holder).imageViewSave1.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
                ((MosaicViewHolderDoubleItem) holder).imageViewShare1.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
                ((MosaicViewHolderDoubleItem) holder).imageViewSave2.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
                ((MosaicViewHolderDoubleItem) holder).imageViewShare2.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
            }
        }
    }

}
