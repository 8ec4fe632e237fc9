package core2.maz.com.core2.ui.themes.grid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import core2.maz.com.core2.data.api.responsemodel.Book;
import core2.maz.com.core2.data.cache.ApplicationCache;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MenuAccess;
import core2.maz.com.core2.data.model.SplitterBean;
import core2.maz.com.core2.data.model.Subscriptions;
import core2.maz.com.core2.data.model.ViewModel;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.BloombergExistingSubscriberActivity;
import core2.maz.com.core2.ui.activities.CoverActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.PrintSubActivity;
import core2.maz.com.core2.ui.activities.SubscriptionActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.webview.WebViewActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid fragment adapter used to populate featured and non featured grid
 */

public class GridFragmentAdapter extends RecyclerView.Adapter<GridFragmentAdapter.MainViewHolder> {

    private final int SINGLE_VIEW_TYPE = 1;
    private final int REGULAR_VIEW_TYPE = 2;
    private Context context;
    /**
     * Pixel size of a regular tile's image. RegularViewHolder sizes the image, the progress bar
     * and, on tablets, the text column from these values, and the description line budget is
     * computed from height.
     */
    private int width;
    private int height;
    /**
     * With 0, the lock, purchase and download views apply to every item; with any other value only
     * items whose type is pdf get them, and all other items have those views hidden.
     */
    private int contentType;
    private GridLayoutManager gridLayoutManager;
    private GridFragment gridFragment;
    /**
     * Shared instance handed out by getInstanse; it is a separate object from the adapters built
     * with the full constructor.
     */
    static GridFragmentAdapter adapter;
    private int singleHeight;
    /**
     * Used as an index into the cached feed's sections list in handleWebDeeplink, and passed on as
     * the section value when replaceFragment opens a child menu.
     */
    private int sectionIdentifier;
    /**
     * Pixel width of the featured image, paired with singleHeight; it is also the target width
     * handed to getBestImageUrl for regular tiles.
     */
    private int getSingleWidth;
    /**
     * Full item list given to the constructor. Click handlers look up indices in it with indexOf,
     * and it is the list passed to WebViewActivity together with newPosition.
     */
    ArrayList<Menu> oldList = new ArrayList<>();
    /**
     * The filtered list that is actually shown: item count, binding, callImageClickHandle and most
     * click lookups index this list, not oldList.
     */
    private ArrayList<Menu> list;
    /**
     * Index of the last clicked menu in oldList, written by regularViewClickEvent and
     * singleViewClickEvent just before handleImageClick reads it; it is -1 when the menu is not in
     * oldList.
     */
    private int newPosition;
    /**
     * Description line limit measured on a tablet regular tile after layout; -1 until the first
     * measurement, after which every regular bind applies it straight away.
     */
    private int regularMaxLines = -1;
    private RecyclerView recyclerView;

    /**
     * Leaves context, sizes and both lists unset; getInstanse uses it.
     */
    public GridFragmentAdapter() {
    }

    /**
     * Widths and heights are pixel values, because they are written straight into LayoutParams by
     * the holder constructors.
     */
    public GridFragmentAdapter(Context context, int width, int height,
                               int getSingleWidth, int singleHeight,
                               ArrayList<Menu> oldList, int sectionIdentifier,
                               GridFragment gridFragment,
                               int contentType, GridLayoutManager gridLayoutManager, RecyclerView recyclerView) {
        this.width = width;
        this.height = height;
        this.context = context;
        this.sectionIdentifier = sectionIdentifier;
        this.singleHeight = singleHeight;
        this.getSingleWidth = getSingleWidth;
        this.oldList = oldList;
        this.gridFragment = gridFragment;
        this.contentType = contentType;
        this.gridLayoutManager = gridLayoutManager;
        this.recyclerView = recyclerView;
        // All RecyclerView positions refer to this derived list, so a position from
        // getAdapterPosition is not an index into oldList; the click handlers convert with indexOf
        // where oldList is needed.
        list = AppUtils.getListWithoutExtraType(oldList);
        // RecyclerView only allows setHasStableIds before the adapter has observers, so the call
        // belongs in the constructor; the ids come from getItemId.
        this.setHasStableIds(true);
    }

    /**
     * On the first call, lazily creates the shared adapter with the no-argument constructor, then
     * returns that same object on every later call; that instance has no context, sizes or list.
     */
    public static GridFragmentAdapter getInstanse() {
        if (adapter == null) {
            adapter = new GridFragmentAdapter();
        }
        return adapter;
    }

    /**
     * Common base type so the adapter can be typed on a single holder class; onBindViewHolder uses
     * instanceof to tell the featured holder from the regular one.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MainViewHolder holder;
        // the view type is the position, so only the first item is featured
        if (viewType == 0) {
            // Inflating with a null root means the item root's XML layout_ attributes yield no
            // layout params here; the holder constructors instead size their child views
            // explicitly in pixels.
            View view = LayoutInflater.from(context).inflate(R.layout.grid_single_item, null);
            holder = new SingleViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_layout_items, null);
            holder = new RegularViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder viewHolder, int i) {
        // i indexes the filtered list, matching the count from getItemCount.
        Menu menu = list.get(i);
        Book bk = null;
        // Only items with an hpub URL get a Book, read from their Hpubs/<identifier> folder on
        // external storage. Other items are bound with bk null, which sends the download-state
        // logic to the switch on the item type.
        if (menu.getHpubUrl() != null) {
            File jsonFile = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
            bk = AppUtils.getBookforSingle(jsonFile.getAbsolutePath());
        }
        if (viewHolder instanceof RegularViewHolder) {
            ((RegularViewHolder) viewHolder).populateNonFeaturedDetail(menu, bk);
        } else if (viewHolder instanceof SingleViewHolder) {
            SingleViewHolder holder = (SingleViewHolder) viewHolder;
            ((SingleViewHolder) viewHolder).populateFeaturedDetail(menu, bk, holder);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when AppUtils.isEmpty reports the list as empty; the size check is a second
        // guard for the same case.
        if (AppUtils.isEmpty(list) || list.size() <= 0) {
            return 0;
        }
        return list.size();
    }

    /**
     * The id is the position itself, so an item's id only stays stable while the list order and
     * filtering stay the same.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position gets its own view type, so RecyclerView reuses a holder only for the same
     * position; onCreateViewHolder builds the featured layout for type 0 and the regular layout
     * for every other type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * ViewHolder for featured menu.
     * xml views are injected by butterknife mapping.
     */
    public class SingleViewHolder extends MainViewHolder implements View.OnClickListener {

        @BindView(R.id.gridImageSingleItem)
        MazImageView imageView;
        @BindView(R.id.gridTitle)
        TextView title;
        @BindView(R.id.subtitles)
        TextView subTitle;
        @BindView(R.id.description)
        TextView description;
        /**
         * Metering banner: left label, a count or reset text in the middle, and a right label,
         * filled by handleViewCount.
         */
        @BindView(R.id.time_view_layout)
        RelativeLayout time_view_layout;
        @BindView(R.id.tv_time_view_left)
        TextView tv_time_view_left;
        @BindView(R.id.tv_time_view_price_text)
        TextView tv_time_view_price_text;
        @BindView(R.id.textViewTimeCounter)
        TextView textViewTimeCounter;
        @BindView(R.id.tv_time_view_right)
        TextView tv_time_view_right;
        /**
         * Second subscription row, filled by populateFeaturedSubscriptionSecondDetail; its price
         * button is one of the click targets.
         */
        @BindView(R.id.tv_subscriptionSecond_left)
        TextView tv_subscriptionSecond_left;
        @BindView(R.id.tv_subscriptionSecond_price_text)
        TextView tv_subscriptionSecond_price_text;
        @BindView(R.id.tv_subscriptionSecond_right)
        TextView tv_subscriptionSecond_right;
        @BindView(R.id.subscriptionSecondLayout)
        RelativeLayout subscriptionSecondLayout;
        /**
         * The download icon, the in-progress label and the offline badge together express the
         * download state; bind and onClick switch between them.
         */
        @BindView(R.id.download)
        ImageView download;
        @BindView(R.id.progressBar)
        ProgressBar progressBar;

        @BindView(R.id.offlineAvail)
        LinearLayout offlineAvailContainer;

        /**
         * Price buttons for the first subscription row and the in-app purchase row; their
         * surrounding containers are subsContainer and iapContainer.
         */
        @BindView(R.id.textViewSubsPrice)
        TextView subsPrice;

        @BindView(R.id.textViewInAppPrice)
        TextView iapPrice;

        @BindView(R.id.textViewSubsLeftLabel)
        TextView subsLabel;

        @BindView(R.id.textViewInAppLabel)
        TextView iapLabel;

        @BindView(R.id.textViewSubsRightLabel)
        TextView subsRightLabel;


        @BindView(R.id.textViewIapRightLabel)
        TextView iapRightLabel;

        @BindView(R.id.relativeLayoutInAppContainer)
        RelativeLayout iapContainer;

        @BindView(R.id.relativeLayoutSubsContainer)
        RelativeLayout subsContainer;
        @BindView(R.id.downloading)
        TextView downloading;
        /**
         * Wrapper around the purchase rows, hidden in binds where the item is unlocked or where
         * contentType rules purchase views out.
         */
        @BindView(R.id.CtaContainer)
        RelativeLayout CtaContainer;

        public SingleViewHolder(View layout) {
            super(layout);
            // ButterKnife fills the @BindView fields from the inflated layout, so it must run
            // before any field is touched below.
            ButterKnife.bind(this, layout);
            // Sizes the featured image to getSingleWidth by singleHeight pixels; the same size is
            // used later for image loading and for the description line budget.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = getSingleWidth;
            params.height = singleHeight;
            imageView.setLayoutParams(params);

            // The progress bar is 20 dp wider than the image and 2 dp tall. For example, a 600 px
            // image with 20 dp converting to 40 px gives a 640 px wide bar.
            int p = Math.round(AppUtils.dipToPixels(context, 20));
            int p1 = Math.round(AppUtils.dipToPixels(context, 2));
            int prog_width = getSingleWidth + p;
            ViewGroup.LayoutParams para = progressBar.getLayoutParams();
            para.width = prog_width;
            para.height = p1;
            progressBar.setLayoutParams(para);
            progressBar.setTag(getAdapterPosition());
            download.setTag(getAdapterPosition());

            // These six click targets all route to this holder's onClick, which tells them apart
            // by view id.
            offlineAvailContainer.setOnClickListener(this);
            imageView.setOnClickListener(this);
            download.setOnClickListener(this);
            iapPrice.setOnClickListener(this);
            subsPrice.setOnClickListener(this);
            tv_subscriptionSecond_price_text.setOnClickListener(this);

            // Colours are applied once per holder rather than per bind. Labels use the feed's
            // primary colour, the counter uses fixed black, and price buttons use MainActivity's
            // CTA colours and stroke.
            textViewTimeCounter.setTextColor(CachingManager.getColor("#000000"));
            textViewTimeCounter.setTypeface(Typeface.DEFAULT_BOLD);

            tv_time_view_left.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            tv_time_view_left.setTypeface(Typeface.DEFAULT_BOLD);

            tv_time_view_right.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            tv_time_view_right.setTypeface(Typeface.DEFAULT_BOLD);

            tv_time_view_price_text.setTextColor(((MainActivity) context).getCtaTextColor());
            tv_time_view_price_text.setTypeface(Typeface.DEFAULT_BOLD);

            iapLabel.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            AppUtils.setCTAColorForTap(iapPrice);
            iapRightLabel.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            iapPrice.setTextColor(((MainActivity) context).getCtaBackGroundColor());
            ((MainActivity) context).setStrokeColor(iapPrice);
            iapPrice.setTypeface(Typeface.DEFAULT_BOLD);

            subsLabel.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            AppUtils.setCTAColorForTap(subsPrice);
            subsPrice.setTextColor(((MainActivity) context).getCtaBackGroundColor());
            subsRightLabel.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            ((MainActivity) context).setStrokeColor(subsPrice);
            subsPrice.setTypeface(Typeface.DEFAULT_BOLD);

            tv_subscriptionSecond_left.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            AppUtils.setCTAColorForTap(tv_subscriptionSecond_price_text);
            tv_subscriptionSecond_right.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            ((MainActivity) context).setStrokeColor(tv_subscriptionSecond_price_text);
            tv_subscriptionSecond_price_text.setTypeface(Typeface.DEFAULT_BOLD);

        }

        /**
         * Chooses the banner wording by comparing the viewed count with the free-view allowance.
         * With 5 free views, 0 viewed uses the full text showing 5, and 2 viewed uses the
         * remaining text showing 3. Five or more viewed, or an allowance of 0, falls through to
         * the complete text.
         */
        private void handleViewCount(ViewModel models, Context context) {
            SplitterBean splitterBean = null;
            if (MeteringManager.getViewedCount() == 0 && models.getFreeViews() > 0) {
                splitterBean = ((MainActivity)context).getFullTextData();
                time_view_layout.setVisibility(View.VISIBLE);
                tv_time_view_price_text.setVisibility(View.VISIBLE);
                tv_time_view_price_text.setText(String.valueOf(models.getFreeViews()));
            } else if (MeteringManager.getViewedCount() > 0 && MeteringManager.getViewedCount() < models.getFreeViews()) {
                splitterBean = ((MainActivity)context).getRemainingTextData();
                time_view_layout.setVisibility(View.VISIBLE);
                tv_time_view_price_text.setVisibility(View.VISIBLE);
                int count = MeteringManager.getViewedCount();
                int result = models.getFreeViews() - count;
                // The branch condition makes result at least 1; for example, 5 free views minus 2
                // viewed shows 3.
                if (result > 0) {
                    tv_time_view_price_text.setText(String.valueOf(result));
                }
            } else {
                splitterBean = ((MainActivity)context).getCompleteTextData();
                tv_time_view_price_text.setVisibility(View.VISIBLE);
                time_view_layout.setVisibility(View.VISIBLE);
                // With no reset period only the complete text is shown; otherwise MainActivity's
                // reset date for that period is appended after a space.
                if (models.getResetAfter() == 0) {
                    tv_time_view_price_text.setText(splitterBean.getValue());
                } else {
                    tv_time_view_price_text.setText(splitterBean.getValue()+" "+((MainActivity)context).getResetAfterDate(context, models.getResetAfter()));
                }
            }


            // Empty parts leave a label as it was, so the GONE state and empty text that
            // populateFeaturedDetail sets beforehand stay in place.
            if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                tv_time_view_left.setVisibility(View.VISIBLE);
                tv_time_view_left.setText(splitterBean.getLeftContentPart());
            }

            if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                tv_time_view_right.setVisibility(View.VISIBLE);
                tv_time_view_right.setText(splitterBean.getRightContentPart());
            }

        }

        /**
         * Fits the featured description into singleHeight after layout. The dp reserve starts at
         * 41, adds 30 when the title is visible and adds 24 when the subtitle is visible, giving
         * 41, 71, 65 or 95. For example, 95 dp taken as 190 px, with singleHeight 600 and a 40 px
         * line height, gives (600 - 190) / 40 = 10.25, cut to 10 lines.
         */
        private void setMaxLinesForDesc() {
            int padding_desc = 41;
            // The visibility checks depend on populateFeaturedDetail having set title and subtitle
            // visibility for this item before calling this method.
            if (title.getVisibility() == View.VISIBLE) {
                padding_desc = (padding_desc + 30);
            }
            if (subTitle.getVisibility() == View.VISIBLE) {
                padding_desc = padding_desc + 12 * 2;
            }

            final int finalPToMinus = padding_desc;
            // Line height and line count are only reliable after layout, so the calculation waits
            // for the next global layout pass.
            description.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing itself first limits each registration to one run; each bind
                            // registers a fresh listener.
                            description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int minusFromHeight = Math.round(AppUtils.dipToPixels(context, finalPToMinus));
                            float lineHeight = description.getLineHeight();
                            int maxLines = (int) ((singleHeight - minusFromHeight) / lineHeight);
                            // Skips setMaxLines when the line count already matches, which avoids
                            // requesting another layout.
                            if (description.getLineCount() != maxLines) {
                                description.setMaxLines(maxLines);
                            }
                        }
                    });
        }

        /**
         * Populates the featured item.
         *
         * @param menu
         */
        private void
        populateFeaturedDetail(Menu menu, Book bk, SingleViewHolder holder) {
            // Title and subtitle visibility must be settled before setMaxLinesForDesc runs,
            // because its reserve depends on them.
            if (!TextUtils.isEmpty(menu.getTitle())) {
                title.setVisibility(View.VISIBLE);
                title.setText(menu.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(menu.getSubtitle())) {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(menu.getSubtitle());
            } else {
                subTitle.setVisibility(View.GONE);
            }
            String imageUrl = menu.getImage();
            // Picks a URL from the item's size variants for the featured width, with the plain
            // image URL passed along; loadImage then draws it at getSingleWidth by singleHeight.
            String url = ImageCoverHandler.getBestImageUrl(menu.getSizes(), getSingleWidth, imageUrl);
            ImageCoverHandler.loadImage(menu.getImage(), url, imageView, getSingleWidth, singleHeight);

            setMaxLinesForDesc();

            description.setEllipsize(TextUtils.TruncateAt.END);
            description.setText(menu.getSummary());


            // Purchase and download views apply when contentType is 0 or the item is a pdf
            // (compared without case, and null-safe); all other items only have the CTA block and
            // the download icon hidden.
            if (contentType == 0 || "pdf".equalsIgnoreCase(menu.getType())) {
                String chapType;
                // Locked path: every purchase and metering view and its text is cleared first,
                // because handleViewCount and the row populators only ever turn labels on.
                if (((MainActivity) context).mPurchaseHelper.isLocked(menu)) {
                    download.setVisibility(View.GONE);
                    downloading.setVisibility(View.GONE);
                    subsContainer.setVisibility(View.GONE);
                    iapContainer.setVisibility(View.GONE);
                    textViewTimeCounter.setVisibility(View.GONE);
                    time_view_layout.setVisibility(View.GONE);
                    tv_time_view_left.setVisibility(View.GONE);
                    tv_time_view_price_text.setVisibility(View.GONE);
                    tv_time_view_right.setVisibility(View.GONE);
                    tv_time_view_left.setText("");
                    tv_time_view_price_text.setText("");
                    tv_time_view_right.setText("");
                    // With metering, the banner and the second subscription row come from the
                    // feed's metering model; without metering, AppUtils shows the timed counter in
                    // textViewTimeCounter instead.
                    if (MeteringManager.isMeteringExist()) {
                        handleViewCount(ApplicationCache.getInstance().getFeed().getCtaModel().getMetering(), context);
                        populateFeaturedSubscriptionSecondDetail(menu, holder);
                    } else {
                        AppUtils.showCounterForLockedFeed(menu, textViewTimeCounter, context);
                    }

                    // Special items hide the first subscription row and show only the in-app row.
                    // Other items show the in-app row when AppFeedManager reports one, and the
                    // first subscription row when no subscription is active and the feed has a
                    // best-value subscription.
                    if (menu.isSpecial()) {
                        subsContainer.setVisibility(View.GONE);
                        iapContainer.setVisibility(View.VISIBLE);
                        populateFeaturedIapDetail(menu, holder);
                    } else {
                        Subscriptions allAccess = AppUtils.getBestValue(CachingManager.getAppFeed().getSubscriptions());
                        boolean isIapAvail = AppFeedManager.isIapAvail(menu);
                        if (isIapAvail) {
                            iapContainer.setVisibility(View.VISIBLE);
                            populateFeaturedIapDetail(menu, holder);
                        } else {
                            iapContainer.setVisibility(View.GONE);
                        }
                        if (!MainActivity.isActiveSubscription && allAccess != null) {
                            subsContainer.setVisibility(View.VISIBLE);
                            populateFeaturedSubscriptionFirstDetail(isIapAvail, holder, menu);
                        }
                    }
                } else {

                    // Unlocked path: the CTA block is hidden, and the code below decides which of
                    // the download icon, the in-progress label and the offline badge to show.
                    CtaContainer.setVisibility(View.GONE);
                    // A book counts as downloaded when its first chapter file exists under
                    // Hpubs/<identifier>/. Otherwise a progressMap entry means a download is
                    // running, and otherwise the icon follows isShowDownload. get(0) needs at
                    // least one chapter.
                    if (bk != null && bk.getChapters() != null) {
                        chapType = bk.getChapters().get(0).getUrl();
                        File index_html = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
                        File file = new File(index_html.getAbsoluteFile() + "/" + chapType);
                        if (file.exists()) {
                            offlineAvailContainer.setVisibility(View.VISIBLE);
                            download.setVisibility(View.GONE);
                            downloading.setVisibility(View.GONE);
                        } else if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                            offlineAvailContainer.setVisibility(View.GONE);
                            download.setVisibility(View.GONE);
                            downloading.setVisibility(View.VISIBLE);
                        } else {
                            downloading.setVisibility(View.GONE);
                            offlineAvailContainer.setVisibility(View.GONE);
                            if (menu.isShowDownload()) {
                                download.setVisibility(View.VISIBLE);
                            } else {
                                download.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Switching on a String throws NullPointerException when the value is
                        // null, so items reaching this switch need a type. pdf and apdf share one
                        // case that also looks for a local copy at Pdfs/<identifier>.pdf.
                        switch (menu.getType()) {
                            case "pdf":
                            case "apdf":
                                if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                    downloading.setVisibility(View.VISIBLE);
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    download.setVisibility(View.GONE);
                                } else {
                                    downloading.setVisibility(View.GONE);
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    if (menu.isShowDownload()) {
                                        download.setVisibility(View.VISIBLE);
                                    } else {
                                        download.setVisibility(View.GONE);
                                    }
                                }
                                File pdfFile = FileManager.getFolderOnExternalDirectory("Pdfs/");
                                File file_pdf = new File(pdfFile.getAbsolutePath(), menu.getIdentifier() + ".pdf");
                                // The local pdf overrides the states set just above unless a
                                // download for it is still listed in progressMap.
                                if (file_pdf.exists() && !AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                    offlineAvailContainer.setVisibility(View.VISIBLE);
                                    download.setVisibility(View.GONE);
                                    downloading.setVisibility(View.GONE);
                                }
                                break;
                            case "menu":
                                // A menu item that has an hpub URL but no Book yet shows only the
                                // in-progress or download state; without a URL, all three views
                                // are hidden.
                                if (menu.getHpubUrl() != null) {
                                    if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        download.setVisibility(View.GONE);
                                        downloading.setVisibility(View.VISIBLE);
                                    } else {
                                        downloading.setVisibility(View.GONE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        if (menu.isShowDownload()) {
                                            download.setVisibility(View.VISIBLE);
                                        } else {
                                            download.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    download.setVisibility(View.GONE);
                                    downloading.setVisibility(View.GONE);
                                }
                                break;

                            // Other types only hide the icon; the in-progress label and the
                            // offline badge keep whatever state they had.
                            default:
                                download.setVisibility(View.GONE);
                                break;
                        }
                    }
                }

                // Syncs the bar with the static progressMap shared through AppFeedManager. A value
                // above 99 counts as finished, so 100 clears the entry and shows the offline
                // badge, while 99 leaves the bar at 99 and the entry in place.
                if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                    progressBar.setProgress(AppFeedManager.progressMap.get(menu.getIdentifier()));
                    if (progressBar.getProgress() > 99) {
                        // Removing the entry during bind also lowers the entry count that onClick
                        // compares against 5 before starting another download.
                        AppFeedManager.progressMap.remove(menu.getIdentifier());
                        progressBar.setProgress(0);
                        offlineAvailContainer.setVisibility(View.VISIBLE);
                        download.setVisibility(View.GONE);
                        downloading.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setProgress(0);
                }
                // Runs after both the locked and the unlocked branches, so for metered feeds these
                // four views end up hidden whatever was set above; the second subscription row is
                // not touched here.
                if (MeteringManager.isMeteringExist()) {
                    textViewTimeCounter.setVisibility(View.GONE);
                    time_view_layout.setVisibility(View.GONE);
                    iapContainer.setVisibility(View.GONE);
                    subsContainer.setVisibility(View.GONE);
                }
            } else {
                CtaContainer.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the second subscription row from MainActivity's sub2 type. An active subscription,
         * an active print subscription or the stored print all-access flag hides the row, and so
         * does an empty type. default uses the feed's best-value subscription. print shows Free
         * and subscribe shows Login unless the CTA model supplies a button title. Any other value
         * is looked up as a subscription identifier.
         */
        private void populateFeaturedSubscriptionSecondDetail(Menu menu, SingleViewHolder holder) {
            if (MainActivity.isActiveSubscription||((MainActivity) context).isActivePrintSubscription()||PersistentManager.getPrintSubAllAccessValue()) {
                holder.subscriptionSecondLayout.setVisibility(View.GONE);
                return;
            }
            String subHeaderType = ((MainActivity)context).getSub2Type();
            if (TextUtils.isEmpty(subHeaderType)) {
                holder.subscriptionSecondLayout.setVisibility(View.GONE);
            } else {
                if (menu != null) {
                    holder.tv_subscriptionSecond_price_text.setTag(menu);
                }
                holder.subscriptionSecondLayout.setVisibility(View.VISIBLE);
                Feed feed = CachingManager.getAppFeed();
                if ("default".equals(subHeaderType)) {
                    Subscriptions allAccess = AppUtils.getBestValue(feed.getSubscriptions());
                    if (allAccess != null) {
                        holder.tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle())) {
                            holder.tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + allAccess.getIap().getPrice());
                        } else {
                            holder.tv_subscriptionSecond_price_text.setText(feed.getCtaModel().getSub2ButtonTitle());
                        }
                    } else {
                        holder.tv_subscriptionSecond_price_text.setVisibility(View.GONE);
                    }
                    // Runs after the text above is set and can replace it with the CTA button
                    // title or with a local price from the cached price list.
                    displayLocalPricesForSecondSubcriptionRow(allAccess, holder);
                } else if ("print".equals(subHeaderType)) {
                    holder.tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                    holder.tv_subscriptionSecond_price_text.setText(TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle())
                            ? "Free" : feed.getCtaModel().getSub2ButtonTitle());
                } else if ("subscribe".equalsIgnoreCase(subHeaderType)) {
                    holder.tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                    holder.tv_subscriptionSecond_price_text.setText(TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle())
                            ? "Login" : feed.getCtaModel().getSub2ButtonTitle());
                } else {
                    Subscriptions subscriptions = AppUtils.getSubscritpionOnTheBasisOfIdentifier(feed.getSubscriptions(), subHeaderType);
                    if (subscriptions != null) {
                        holder.tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle())) {
                            holder.tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscriptions.getIap().getPrice());
                        } else {
                            holder.tv_subscriptionSecond_price_text.setText(feed.getCtaModel().getSub2ButtonTitle());
                        }
                    } else {
                        holder.tv_subscriptionSecond_price_text.setVisibility(View.GONE);
                    }
                    displayLocalPricesForSecondSubcriptionRow(subscriptions, holder);
                }
                // The labels around the button come from MainActivity's split sub2 text; empty
                // parts leave a label untouched.
                SplitterBean result = ((MainActivity)context).getSub2Text();
                if (!TextUtils.isEmpty(result.getLeftContentPart())) {
                    holder.tv_subscriptionSecond_left.setVisibility(View.VISIBLE);
                    holder.tv_subscriptionSecond_left.setText(result.getLeftContentPart());
                }

                if (!TextUtils.isEmpty(result.getRightContentPart())) {
                    holder.tv_subscriptionSecond_right.setVisibility(View.VISIBLE);
                    holder.tv_subscriptionSecond_right.setText(result.getRightContentPart());
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The menu is resolved from the filtered list at the current adapter position, and
            // expiry is computed up front even though only the download case reads isExpired.
            Menu menu = list.get(getAdapterPosition());
            boolean isExpired = ((MainActivity)context).isExpired(menu);
            switch (v.getId()) {
                case R.id.gridImageSingleItem:
                    // The position passed here is used only by the deeplink branch of
                    // singleViewClickEvent; the other branch replaces it with the menu's index in
                    // list.
                    singleViewClickEvent(menu, newPosition);
                    break;
                // In-app purchase of this item: the price is saved for analytics, then the
                // purchase helper starts an inapp flow with the item's product identifier.
                case R.id.textViewInAppPrice:
                    ((MainActivity)context).saveInAppPurchaseInfoToSendGA(v, menu.getMenuAccess().getIap().getPrice());
                    ((MainActivity)context).mPurchaseHelper.startPurchaseProcess(((MainActivity)context), menu.getMenuAccess().getIap().getIdentifier(), "inapp");
                    break;
                // The first subscription button acts on MainActivity's sub1 type. print opens an
                // existing-subscriber screen or PrintSubActivity, chosen by a build check in
                // AppConstants. default buys the feed's best-value subscription, and subscribe
                // opens SubscriptionActivity for a result with request code 60. Any other value is
                // itself used as the subscription product identifier.
                case R.id.textViewSubsPrice:
                    String subscriptionType = ((MainActivity)context).getSub1Type();
                    if ("print".equals(subscriptionType)) {
                        if(AppConstants.isBloomberg()) {
                            ((MainActivity)context).launchActivity(context, BloombergExistingSubscriberActivity.class, null);

                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("headerTitle", "Print");
                            ((MainActivity)context).launchActivity(context, PrintSubActivity.class, bundle);
                        }
                        return;
                    }
                    if ("default".equals(subscriptionType)) {
                        Feed feed = CachingManager.getAppFeed();
                        // populateFeaturedSubscriptionFirstDetail hides this button when
                        // getBestValue returns null, and a GONE view receives no taps, so
                        // allAccess is expected to be non-null when this runs.
                        Subscriptions allAccess = AppUtils.getBestValue(feed.getSubscriptions());
                        ((MainActivity)context).saveSubscriptionInfoToSendGA(v, allAccess.getIap().getPrice());
                        ((MainActivity)context).mPurchaseHelper.startPurchaseProcess(((MainActivity)context), allAccess.getIap().getIdentifier(), "subs");
                    } else if ("subscribe".equalsIgnoreCase(subscriptionType)) {
                        ((MainActivity)context).launchActivityForResult(((MainActivity)context), SubscriptionActivity.class, null, 60);
                    } else {
                        ((MainActivity)context).saveSubscriptionInfoToSendGA(v, GoogleAnalyaticHandler.getSubscriptionPrice(subscriptionType));
                        ((MainActivity)context).mPurchaseHelper.startPurchaseProcess(((MainActivity)context), subscriptionType, "subs");
                    }
                    break;

                // Same routing as the first subscription button, driven by the sub2 type instead.
                case R.id.tv_subscriptionSecond_price_text:
                    String sub2Type = ((MainActivity)context).getSub2Type();
                    if ("print".equals(sub2Type)) {
                        if(AppConstants.isBloomberg()) {
                            ((MainActivity)context).launchActivity(context, BloombergExistingSubscriberActivity.class, null);

                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("headerTitle", "Print");
                            ((MainActivity)context).launchActivity(context, PrintSubActivity.class, bundle);
                        }
                        return;
                    }
                    if ("default".equals(sub2Type)) {
                        Feed feed = CachingManager.getAppFeed();
                        Subscriptions allAccess = AppUtils.getBestValue(feed.getSubscriptions());
                        ((MainActivity)context).saveSubscriptionInfoToSendGA(v, allAccess.getIap().getPrice());
                        ((MainActivity)context).mPurchaseHelper.startPurchaseProcess(((MainActivity)context), allAccess.getIap().getIdentifier(), "subs");
                    } else if ("subscribe".equalsIgnoreCase(sub2Type)) {
                        ((MainActivity)context).launchActivityForResult(((MainActivity)context), SubscriptionActivity.class, null, 60);
                    } else {
                        ((MainActivity)context).saveSubscriptionInfoToSendGA(v, GoogleAnalyaticHandler.getSubscriptionPrice(sub2Type));
                        ((MainActivity)context).mPurchaseHelper.startPurchaseProcess(((MainActivity)context), sub2Type, "subs");
                    }
                    break;
                case R.id.download:
                    // A download needs a connection and an unexpired item, and is refused with a
                    // toast while progressMap holds five or more entries; for example, with five
                    // running, a sixth tap only shows the toast.
                    if (AppUtils.isInternetAvailableOnDevice()) {
                        if (!isExpired) {
                            if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                                Toast.makeText(context.getApplicationContext(), "Please wait for downloads to finish", Toast.LENGTH_SHORT).show();
                            } else {
                                // The views switch to the in-progress state before the task
                                // starts, without waiting for progressMap to gain an entry.
                                downloading.setVisibility(View.VISIBLE);
                                download.setVisibility(View.GONE);
                                String url = null;
                                try {
                                    // Non-pdf items download their hpub URL and pdfs their content
                                    // URL, each with AppFeedManager's signature appended; the pdf
                                    // comparison here is an exact, case-sensitive match.
                                    if (!list.get(getAdapterPosition()).getType().equals("pdf"))
                                        url = list.get(getAdapterPosition()).getHpubUrl() + AppFeedManager.getSignature();
                                    else
                                        url = list.get(getAdapterPosition()).getContentUrl() + AppFeedManager.getSignature();
                                    GoogleAnalyaticHandler.logEventToGA("Downloads", "Download", menu.getTitle());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The task gets the item's identifier, the same value bind uses as
                                // the progressMap key and as the folder or file name under Hpubs/
                                // and Pdfs/.
                                new DownloadZipAynkTask(url, list.get(getAdapterPosition()).getIdentifier(), false).execute();
                            }
                        } else {
                            UiUtil.showAlertDialog((MainActivity)context, context.getString(R.string.feed_locked_download_msg), false);
                        }
                    } else {
                        UiUtil.showAlertDialog((MainActivity)context, context.getString(R.string.no_internet_msg), false);
                    }
                    break;

                // Deleting an offline copy targets Pdfs/<identifier>.pdf for pdfs and the whole
                // Hpubs/<identifier> folder otherwise, and only after the user confirms in
                // showDialog.
                case R.id.offlineAvail:
                    File fileToDelete;
                    if (menu.getType().equalsIgnoreCase("pdf")) {
                        fileToDelete = FileManager.getFolderOnExternalDirectory("Pdfs/" + list.get(getAdapterPosition()).getIdentifier() + ".pdf");
                    } else {
                        fileToDelete = FileManager.getFolderOnExternalDirectory("Hpubs/" + list.get(getAdapterPosition()).getIdentifier());
                    }
                    showDialog(fileToDelete, offlineAvailContainer, download, menu);
                    break;
            }
        }
    }

    /**
     * Holder for every position after the first: a smaller tile whose image and progress bar are
     * sized from width and height. Only on tablets does it also get a fixed-height text column
     * with subtitle and description.
     */
    public class RegularViewHolder extends MainViewHolder implements View.OnClickListener {
        @BindView(R.id.gridImage)
        MazImageView imageView;
        @BindView(R.id.gridTitle)
        TextView gridTitle;
        @BindView(R.id.subtitle)
        TextView subTitle;
        @BindView(R.id.description)
        TextView description;
        /**
         * In-app price button and its lock label, filled in the locked branch of
         * populateNonFeaturedDetail.
         */
        @BindView(R.id.textViewIapPrice)
        TextView iapButton;
        @BindView(R.id.iapText)
        TextView iapLockText;
        @BindView(R.id.textViewSubsPrice)
        TextView subsButton;
        @BindView(R.id.subsText)
        TextView subsLockText;
        /**
         * Shows the timed free-access text or LOCKED for locked items; it is hidden under
         * metering, where the time_view_layout banner takes its place.
         */
        @BindView(R.id.textFreeAccess)
        TextView textViewTimeRemaining;
        @BindView(R.id.iapContainer)
        LinearLayout iapContainer;
        @BindView(R.id.subsContainer)
        LinearLayout subsContainer;
        @BindView(R.id.progressBar)
        ProgressBar progressBar;
        /**
         * The download icon, the offline badge and the in-progress label below together express
         * the download state; bind and onClick switch between them.
         */
        @BindView(R.id.download)
        ImageView downloadIcon;
        @BindView(R.id.linearLayout)
        LinearLayout linearLayout;
        @BindView(R.id.offlineAvail)
        LinearLayout offlineAvailContainer;

        @BindView(R.id.downloading)
        TextView downloading_for_offline;


        @BindView(R.id.time_view_layout)
        RelativeLayout time_view_layout;
        @BindView(R.id.tv_time_view_left)
        TextView tv_time_view_left;
        @BindView(R.id.tv_time_view_price_text)
        TextView tv_time_view_price_text;
        @BindView(R.id.tv_time_view_right)
        TextView tv_time_view_right;

        public RegularViewHolder(View layout) {
            super(layout);
            ButterKnife.bind(this, layout);
            // The image is sized to width by height pixels, the same size passed to loadImage
            // during bind.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);

            // On phones the bar is 20 dp wider than the image; on other devices it matches the
            // image width. It is always 2 dp tall.
            int padding = Math.round(AppUtils.dipToPixels(context, 20));
            int pb_height = Math.round(AppUtils.dipToPixels(context, 2));
            int pb_width = width;
            if (AppUtils.isSmartPhone(context)) {
                pb_width = width + padding;
            }
            ViewGroup.LayoutParams para = progressBar.getLayoutParams();
            para.width = pb_width;
            para.height = pb_height;
            progressBar.setLayoutParams(para);

            // On tablets the text column is forced to the image height, which the description line
            // budget in populateNonFeaturedDetail relies on.
            if (!AppUtils.isSmartPhone(context)) {
                ViewGroup.LayoutParams linearLayoutParams = linearLayout.getLayoutParams();
                linearLayoutParams.height = height;
                linearLayout.setLayoutParams(linearLayoutParams);
            }

            iapButton.setOnClickListener(this);
            subsButton.setOnClickListener(this);
            downloadIcon.setOnClickListener(this);
            imageView.setOnClickListener(this);
            offlineAvailContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is unbound
            // or its item has been removed, and the list may have shrunk since binding, so such
            // taps are ignored.
            if (list == null || getAdapterPosition() == -1 || getAdapterPosition() >= list.size()) {
                return;
            }
            Menu menu = list.get(getAdapterPosition());
            boolean isExpired = ((MainActivity)context).isExpired(menu);
            File file;
            switch (view.getId()) {
                case R.id.gridImage:
                    // The list index is passed straight through; regularViewClickEvent adds the
                    // oldList index itself.
                    regularViewClickEvent(menu, getAdapterPosition());
                    break;
                // This button always uses the feed's best-value subscription, regardless of the
                // sub1 type that decided whether the row is shown.
                case R.id.textViewSubsPrice:
                    Feed feed = CachingManager.getAppFeed();
                    Subscriptions subscriptions = AppUtils.getBestValue(feed.getSubscriptions());
                    ((MainActivity)context).saveSubscriptionInfoToSendGA(view, subscriptions.getIap().getPrice());
                    ((MainActivity)context).mPurchaseHelper.startPurchaseProcess(((MainActivity)context), subscriptions.getIap().getIdentifier(), "inapp");
                    break;
                case R.id.textViewIapPrice:
                    ((MainActivity)context).saveInAppPurchaseInfoToSendGA(view, menu.getMenuAccess().getIap().getPrice());
                    ((MainActivity)context).mPurchaseHelper.startPurchaseProcess(((MainActivity)context), menu.getMenuAccess().getIap().getIdentifier(), "inapp");
                    break;
                case R.id.offlineAvail:
                    if (menu.getType().equalsIgnoreCase("pdf")) {
                        file = FileManager.getFolderOnExternalDirectory("Pdfs/" + list.get(getAdapterPosition()).getIdentifier() + ".pdf");
                    } else {
                        file = FileManager.getFolderOnExternalDirectory("Hpubs/" + list.get(getAdapterPosition()).getIdentifier());
                    }
                    showDialog(file, offlineAvailContainer, downloadIcon, menu);
                    break;
                case R.id.download:
                    // deeplink items hand the tap to MainActivity instead of downloading; other
                    // types go through the same connection, expiry and five-download checks as the
                    // featured tile.
                    if (menu.getType().equals("deeplink")) {
                        ((MainActivity)context).deepLinkHandlingForHPub(menu, getAdapterPosition(), context);
                    } else {
                        if (AppUtils.isInternetAvailableOnDevice()) {
                            if (!isExpired) {
                                if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                                    Toast.makeText(context.getApplicationContext(), "Please wait for downloads to finish", Toast.LENGTH_SHORT).show();
                                } else {
                                    downloadIcon.setVisibility(View.GONE);
                                    downloading_for_offline.setVisibility(View.VISIBLE);
                                    String url = null;
                                    try {
                                        if (!list.get(getAdapterPosition()).getType().equalsIgnoreCase("pdf")) {
                                            url = list.get(getAdapterPosition()).getHpubUrl() + AppFeedManager.getSignature();
                                        } else {
                                            url = list.get(getAdapterPosition()).getContentUrl() + AppFeedManager.getSignature();
                                        }
                                        GoogleAnalyaticHandler.logEventToGA("Downloads", "Download", menu.getTitle());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // executeOnExecutor with the task's THREAD_POOL_EXECUTOR runs
                                    // it on that pool instead of going through plain execute(),
                                    // which the featured tile uses.
                                    new DownloadZipAynkTask(url, list.get(getAdapterPosition()).getIdentifier(), false).executeOnExecutor(DownloadZipAynkTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                UiUtil.showAlertDialog((MainActivity)context, context.getString(R.string.feed_locked_download_msg), false);
                            }
                        } else {
                            UiUtil.showAlertDialog((MainActivity)context, context.getString(R.string.no_internet_msg), false);
                            return;
                        }
                    }
                    break;
            }
        }

        /**
         * Same three cases as the featured banner. In the complete case, though, the choice
         * depends on the split text: without a delimiter the plain value is shown, and with one
         * only MainActivity's reset date is shown. For example, 3 free views with 3 viewed lands
         * in that case.
         */
        private void handleViewCount(ViewModel models, Context context) {
            SplitterBean splitterBean = null;
            if (MeteringManager.getViewedCount() == 0 && models.getFreeViews() > 0) {
                splitterBean = ((MainActivity)context).getFullTextData();
                time_view_layout.setVisibility(View.VISIBLE);
                tv_time_view_price_text.setVisibility(View.VISIBLE);
                tv_time_view_price_text.setText(String.valueOf(models.getFreeViews()));
            } else if (MeteringManager.getViewedCount() > 0 && MeteringManager.getViewedCount() < models.getFreeViews()) {
                splitterBean = ((MainActivity)context).getRemainingTextData();
                time_view_layout.setVisibility(View.VISIBLE);
                tv_time_view_price_text.setVisibility(View.VISIBLE);
                int count = MeteringManager.getViewedCount();
                int result = models.getFreeViews() - count;
                if (result > 0) {
                    tv_time_view_price_text.setText(String.valueOf(result));
                }
            } else {
                splitterBean = ((MainActivity)context).getCompleteTextData();
                tv_time_view_price_text.setVisibility(View.VISIBLE);
                time_view_layout.setVisibility(View.VISIBLE);
                if(!splitterBean.isDelimeterAvailable()) {
                    tv_time_view_price_text.setText(splitterBean.getValue());
                }else {
                    tv_time_view_price_text.setText(((MainActivity)context).getResetAfterDate(context, models.getResetAfter()));
                }
            }


            if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                tv_time_view_left.setVisibility(View.VISIBLE);
                tv_time_view_left.setText(splitterBean.getLeftContentPart());
            }

            if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                tv_time_view_right.setVisibility(View.VISIBLE);
                tv_time_view_right.setText(splitterBean.getRightContentPart());
            }

        }

        /**
         * Replaces the dollar text with the localized string from CachingManager's price list,
         * keyed by the item's in-app product identifier. Nothing changes when the store flag in
         * AppConstants is set, when the item has no product, or when the list is empty or lacks
         * the key.
         */
        private void displayLocalPrice(Menu menu, TextView textView) {
            if (!AppConstants.isAmazon && menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null) {
                if (CachingManager.getPriceList() != null && CachingManager.getPriceList().size() > 0) {
                    String localePrice = CachingManager.getPriceList().get(menu.getMenuAccess().getIap().getIdentifier());
                    if (localePrice != null) {
                        textView.setText(localePrice);
                    }
                }
            }
        }

        /**
         * Populates a non featured grid item.
         *
         * @param menu
         */
        private void populateNonFeaturedDetail(Menu menu, Book bk) {
            // Unlike the featured holder, which sets colours once in its constructor, this holder
            // reapplies label and CTA colours on every bind.
            iapLockText.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            AppUtils.setCTAColorForTap(iapButton);
            iapButton.setTextColor(((MainActivity) context).getCtaBackGroundColor());
            ((MainActivity) context).setStrokeColor(iapButton);
            subsLockText.setTextColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
            AppUtils.setCTAColorForTap(subsButton);
            subsButton.setTextColor(((MainActivity) context).getCtaBackGroundColor());
            ((MainActivity) context).setStrokeColor(subsButton);
            // When the item reports its own size and differs from the tile in both dimensions, the
            // two aspect ratios are compared. A 300x400 tile gives 0.75 and a square image 1.0, so
            // 0.75 / 1.0 = 0.75 is outside 0.9 to 1.1 and the image is center-cropped. A 310x400
            // image gives about 0.97 and keeps the layout's scale type.
            if (!AppUtils.isEmpty(menu) && menu.getWidth() > 0 && menu.getHeight() > 0 && width != menu.getWidth() && height != menu.getHeight()) {
                double gridRatio = ((float) width / (float) height);
                double imgRatio = ((float) menu.getWidth() / (float) menu.getHeight());
                double toalRatio = (gridRatio / imgRatio);
                if (toalRatio > 1.1 || toalRatio < 0.9) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            String img_url = ImageCoverHandler.getBestImageUrl(menu.getSizes(), getSingleWidth, menu.getImage());
            ImageCoverHandler.loadImage(menu.getImage(), img_url, imageView, width, height);
            if (!TextUtils.isEmpty(menu.getTitle())) {
                gridTitle.setVisibility(View.VISIBLE);
                gridTitle.setText(menu.getTitle());
            } else {
                gridTitle.setVisibility(View.GONE);
            }
            // Subtitle and description are only filled on tablets; on phones these views keep
            // whatever the layout gives them.
            if (!AppUtils.isSmartPhone(context)) {
                if (!TextUtils.isEmpty(menu.getSubtitle())) {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(menu.getSubtitle());
                } else {
                    subTitle.setVisibility(View.GONE);
                }

                description.setText(menu.getSummary());
                // Applies the limit measured on an earlier tile straight away; the listener below
                // recomputes it after this tile's layout.
                if (regularMaxLines != -1) {
                    description.setMaxLines(regularMaxLines);
                }
                // Same dp reserve as the featured description: 41, plus 30 with a visible title,
                // plus 24 with a visible subtitle.
                int padding_desc = 41;
                if (gridTitle.getVisibility() == View.VISIBLE) {
                    padding_desc = (padding_desc + 30);
                }
                if (subTitle.getVisibility() == View.VISIBLE) {
                    padding_desc = padding_desc + 12 * 2;
                }

                final int finalPToMinus = padding_desc;

                description.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int minusFromHeight = Math.round(AppUtils.dipToPixels(context, finalPToMinus));
                                float lineHeight = description.getLineHeight();
                                // Written to the shared field, so later regular binds start from
                                // this tile's value. For example, height 400 px, a 71 dp reserve
                                // taken as 142 px and a 30 px line height give (400 - 142) / 30 =
                                // 8.6, stored as 8.
                                regularMaxLines = (int) ((height - minusFromHeight) / lineHeight);
                                if (description.getLineCount() != regularMaxLines) {
                                    description.setMaxLines(regularMaxLines);
                                }
                            }
                        });

                description.setEllipsize(TextUtils.TruncateAt.END);
            }
            // With contentType 0 the type is not read here; otherwise equalsIgnoreCase is called
            // on it, so items need a non-null type to reach the pdf test.
            if (contentType == 0 || menu.getType().equalsIgnoreCase("pdf")) {
                String chapType;
                // Locked path: the metering banner and its texts are cleared first, because
                // handleViewCount only ever turns labels on.
                if (((MainActivity) context).mPurchaseHelper.isLocked(menu)) {
                    textViewTimeRemaining.setVisibility(View.GONE);
                    time_view_layout.setVisibility(View.GONE);
                    tv_time_view_left.setVisibility(View.GONE);
                    tv_time_view_price_text.setVisibility(View.GONE);
                    tv_time_view_right.setVisibility(View.GONE);
                    tv_time_view_left.setText("");
                    tv_time_view_price_text.setText("");
                    tv_time_view_right.setText("");

                    // Items with their own in-app product show the unlock row with the label and a
                    // dollar price, which a local price can replace; download, in-progress and
                    // offline views are hidden.
                    if (menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null) {

                        iapContainer.setVisibility(View.VISIBLE);
                        subsContainer.setVisibility(View.GONE);
                        textViewTimeRemaining.setVisibility(View.VISIBLE);
                        iapButton.setTag(menu);
                        iapLockText.setText("Unlock " + menu.getLabel());
                        iapButton.setText("$ " + menu.getMenuAccess().getIap().getPrice());
                        displayLocalPrice(menu, iapButton);
                        downloadIcon.setVisibility(View.GONE);
                        downloading_for_offline.setVisibility(View.GONE);
                        offlineAvailContainer.setVisibility(View.GONE);
                        textViewTimeRemaining.setVisibility(View.GONE);
                        // Under metering, the banner shows free views left and the time text stays
                        // hidden. Without metering, a timed item gets its text from
                        // showCounterForLockedFeedGrid and an untimed item shows LOCKED in the
                        // #717171 colour.
                        if(MeteringManager.isMeteringExist()){
                            textViewTimeRemaining.setVisibility(View.GONE);
                            handleViewCount(ApplicationCache.getInstance().getFeed().getCtaModel().getMetering(), context);
                        }else {
                            if (menu.getMenuAccess() != null) {
                                if (menu.getMenuAccess().getTimed() != 0) {
                                    textViewTimeRemaining.setVisibility(View.VISIBLE);
                                    showCounterForLockedFeedGrid(menu, textViewTimeRemaining,context);
                                } else {
                                    textViewTimeRemaining.setVisibility(View.VISIBLE);
                                    textViewTimeRemaining.setText("LOCKED");
                                    textViewTimeRemaining.setTextColor(Color.parseColor("#717171"));
                                }
                            }
                        }

                    } else {
                        // Without an item product, the subscription row is offered only when the
                        // feed lists subscriptions, no print subscription is active and a sub1
                        // type is set. The time text is made visible only when the row is shown,
                        // though the text below is set either way.
                        if (CachingManager.getAppFeed().getSubscriptions() != null && !CachingManager.getAppFeed().getSubscriptions().isEmpty()) {
                            iapContainer.setVisibility(View.GONE);
                            downloadIcon.setVisibility(View.GONE);
                            String subHeaderType = ((MainActivity)context).getSub1Type();
                            if (((MainActivity)context).isActivePrintSubscription()) {
                                subsContainer.setVisibility(View.GONE);
                            } else {
                                if (TextUtils.isEmpty(subHeaderType)) {
                                    subsContainer.setVisibility(View.GONE);
                                } else {
                                    subsButton.setTag(menu);
                                    Subscriptions allAccess = AppUtils.getBestValue(CachingManager.getAppFeed().getSubscriptions());
                                    subsContainer.setVisibility(View.VISIBLE);
                                    textViewTimeRemaining.setVisibility(View.VISIBLE);
                                    subsLockText.setText("Subscribe");
                                    subsButton.setText("$ " + allAccess.getIap().getPrice());
                                    displayLocalPrice(menu, subsButton);
                                }
                            }
                            if(MeteringManager.isMeteringExist()){
                                textViewTimeRemaining.setVisibility(View.GONE);
                                handleViewCount(ApplicationCache.getInstance().getFeed().getCtaModel().getMetering(), context);
                            }else {
                                if (menu.getMenuAccess() != null) {
                                    if (menu.getMenuAccess().getTimed() != 0) {
                                        // getTimed divided by 60 with integer division is shown as
                                        // minutes: 300 gives 5 Minutes of free access, and 90
                                        // gives 1.
                                        int time = menu.getMenuAccess().getTimed() / 60;
                                        textViewTimeRemaining.setText(time + " Minutes of free access");
                                    } else {
                                        textViewTimeRemaining.setText("LOCKED");
                                        textViewTimeRemaining.setTextColor(Color.parseColor("#717171"));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Unlocked path: purchase and timer views are hidden and the bar is reset
                    // before the download state is worked out.
                    iapContainer.setVisibility(View.GONE);
                    subsContainer.setVisibility(View.GONE);
                    textViewTimeRemaining.setVisibility(View.GONE);
                    time_view_layout.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    // Same rule as the featured tile: a book counts as downloaded when its first
                    // chapter file exists, and get(0) needs at least one chapter.
                    if (bk != null && bk.getChapters() != null) {
                        chapType = bk.getChapters().get(0).getUrl();
                        File index_html = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
                        File file = new File(index_html.getAbsoluteFile() + "/" + chapType);
                        if (file.exists()) {
                            offlineAvailContainer.setVisibility(View.VISIBLE);
                            downloadIcon.setVisibility(View.GONE);
                            downloading_for_offline.setVisibility(View.GONE);
                        } else if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                            downloading_for_offline.setVisibility(View.VISIBLE);
                            offlineAvailContainer.setVisibility(View.GONE);
                            downloadIcon.setVisibility(View.GONE);
                        } else {
                            downloading_for_offline.setVisibility(View.GONE);
                            offlineAvailContainer.setVisibility(View.GONE);
                            if (menu.isShowDownload()) {
                                downloadIcon.setVisibility(View.VISIBLE);
                            } else {
                                downloadIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Unlike the featured switch, there is no apdf case here, so apdf items
                        // fall to default and only lose the icon; a null type would make this
                        // switch throw NullPointerException.
                        switch (menu.getType()) {
                            case "pdf":
                                // When progressMap is empty no download runs, so the idle state is
                                // shown, unless the local file check that follows finds the pdf.
                                if (!AppFeedManager.progressMap.isEmpty()) {
                                    if (AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                        downloading_for_offline.setVisibility(View.VISIBLE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        downloadIcon.setVisibility(View.GONE);
                                    } else {
                                        downloading_for_offline.setVisibility(View.GONE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        if (menu.isShowDownload()) {
                                            downloadIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            downloadIcon.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    downloading_for_offline.setVisibility(View.GONE);
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    downloadIcon.setVisibility(menu.isShowDownload() ? View.VISIBLE : View.GONE);
                                }
                                // A local pdf overrides the states above unless a download of it
                                // is still listed in progressMap.
                                File returnPath = FileManager.getFolderOnExternalDirectory("Pdfs/");
                                File file_pdf = new File(returnPath.getAbsolutePath(), menu.getIdentifier() + ".pdf");
                                if (file_pdf.exists() && !AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                    offlineAvailContainer.setVisibility(View.VISIBLE);
                                    downloadIcon.setVisibility(View.GONE);
                                    downloading_for_offline.setVisibility(View.GONE);
                                }
                                break;
                            case "menu":
                                // menu items with an hpub URL show the in-progress or download
                                // state; without a URL, all three download views are hidden.
                                if (menu.getHpubUrl() != null) {
                                    if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                        downloading_for_offline.setVisibility(View.VISIBLE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        downloadIcon.setVisibility(View.GONE);
                                    } else {
                                        downloading_for_offline.setVisibility(View.GONE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        if (menu.isShowDownload()) {
                                            downloadIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            downloadIcon.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    downloading_for_offline.setVisibility(View.GONE);
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    downloadIcon.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                downloadIcon.setVisibility(View.GONE);
                                break;
                        }
                    }

                    // Same progress rule as the featured tile: a value above 99 removes the entry,
                    // resets the bar and shows the offline badge.
                    if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                        progressBar.setProgress(AppFeedManager.progressMap.get(menu.getIdentifier()));
                        if (progressBar.getProgress() > 99) {
                            AppFeedManager.progressMap.remove(menu.getIdentifier());
                            progressBar.setProgress(0);
                            offlineAvailContainer.setVisibility(View.VISIBLE);
                            downloadIcon.setVisibility(View.GONE);
                            downloading_for_offline.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setProgress(0);
                    }


                }

            } else {
                // Items outside the contentType and pdf rule show no purchase, timer, offline or
                // download views.
                iapContainer.setVisibility(View.GONE);
                subsContainer.setVisibility(View.GONE);
                textViewTimeRemaining.setVisibility(View.GONE);
                offlineAvailContainer.setVisibility(View.GONE);
                time_view_layout.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Populates the in-app purchase row of a featured item.
     *
     * @param menu
     */
    public void populateFeaturedIapDetail(Menu menu, SingleViewHolder holder) {

        // The row is hidden unless the menu has an access block with an in-app product. It is also
        // hidden when the purchase helper's database lookup returns a non-empty string for that
        // product identifier.
        if (menu == null || (menu != null && menu.getMenuAccess() == null) || (menu != null && menu.getMenuAccess() != null && menu.getMenuAccess().getIap() == null))
            holder.iapContainer.setVisibility(View.GONE);
        else {
            if (!TextUtils.isEmpty(((MainActivity)context).mPurchaseHelper.checkDatabase(menu.getMenuAccess().getIap().getIdentifier()))) {
                holder.iapContainer.setVisibility(View.GONE);
            } else {

                holder.iapContainer.setVisibility(View.VISIBLE);
                holder.iapPrice.setVisibility(View.VISIBLE);

                if (menu != null) {
                    holder.iapPrice.setTag(menu);
                }

                // The default text is the currency symbol from AppConstants plus the feed price;
                // the price-list lookup below can replace it with a localized string.
                holder.iapPrice.setText(AppConstants.CURRENCY_SYMBOL + menu.getMenuAccess().getIap().getPrice());
                // The labels come from MainActivity's split locked text, and empty parts leave a
                // label as it was.
                SplitterBean splitterBean = ((MainActivity)context).getLockedText();
                if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                    holder.iapLabel.setVisibility(View.VISIBLE);
                    holder.iapLabel.setText(splitterBean.getLeftContentPart());
                }
                if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                    holder.iapRightLabel.setVisibility(View.VISIBLE);
                    holder.iapRightLabel.setText(splitterBean.getRightContentPart());
                }
                if (!AppConstants.isAmazon && menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null) {
                    if (CachingManager.getPriceList() != null && CachingManager.getPriceList().size() > 0) {
                        String localePrice = CachingManager.getPriceList().get(menu.getMenuAccess().getIap().getIdentifier());
                        if (localePrice != null) {
                            holder.iapPrice.setVisibility(View.VISIBLE);
                            holder.iapPrice.setText(localePrice);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors the second-row logic for the sub1 type: an active subscription, a print subscription
     * or the print all-access flag hides the row, and an empty type hides it too. default, print,
     * subscribe and identifier types then set the button text, with the CTA model's sub1 title
     * taking precedence where present.
     */
    public void populateFeaturedSubscriptionFirstDetail(boolean isIapAvail, SingleViewHolder holder, Menu menu) {
        if (MainActivity.isActiveSubscription||((MainActivity)context).isActivePrintSubscription()||PersistentManager.getPrintSubAllAccessValue()) {
            holder.subsContainer.setVisibility(View.GONE);
            return;
        }
        String subHeaderType = ((MainActivity)context).getSub1Type();
        if (TextUtils.isEmpty(subHeaderType)) {
            holder.subsContainer.setVisibility(View.GONE);
        } else {
            if (menu != null) {
                holder.subsPrice.setTag(menu);
            }
            Feed feed = CachingManager.getAppFeed();
            holder.subsContainer.setVisibility(View.VISIBLE);
            if ("default".equals(subHeaderType)) {
                Subscriptions allAccess = AppUtils.getBestValue(feed.getSubscriptions());
                if (allAccess != null) {
                    holder.subsPrice.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle())) {
                        holder.subsPrice.setText(AppConstants.CURRENCY_SYMBOL + allAccess.getIap().getPrice());
                    } else {
                        holder.subsPrice.setText(feed.getCtaModel().getSub1ButtonTitle());
                    }
                } else {
                    holder.subsPrice.setVisibility(View.GONE);
                }
                // Has the last word on the default button text once the subscription is known; see
                // displayLocalPricesForFirstSubcriptionRow for the order of precedence.
                displayLocalPricesForFirstSubcriptionRow(allAccess, holder);
            } else if ("print".equals(subHeaderType)) {
                holder.subsPrice.setVisibility(View.VISIBLE);
                holder.subsPrice.setText(TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle())
                        ? "Free" : feed.getCtaModel().getSub1ButtonTitle());
            } else if ("subscribe".equalsIgnoreCase(subHeaderType)) {
                holder.subsPrice.setVisibility(View.VISIBLE);
                holder.subsPrice.setText(TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle())
                        ? "Login" : feed.getCtaModel().getSub1ButtonTitle());
            } else {
                Subscriptions subscriptions = AppUtils.getSubscritpionOnTheBasisOfIdentifier(feed.getSubscriptions(), subHeaderType);
                if (subscriptions != null) {
                    holder.subsPrice.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle())) {
                        holder.subsPrice.setText(AppConstants.CURRENCY_SYMBOL + subscriptions.getIap().getPrice());
                    } else {
                        holder.subsPrice.setText(feed.getCtaModel().getSub1ButtonTitle());
                    }
                } else {
                    holder.subsPrice.setVisibility(View.GONE);
                }
                displayLocalPricesForFirstSubcriptionRow(subscriptions, holder);
            }
            // The label text differs when an in-app row is also offered: getLockedSub1Text is used
            // then, and getSub1Text otherwise.
            SplitterBean result = null;
            if (isIapAvail) {
                result = ((MainActivity)context).getLockedSub1Text();
            } else {
                result = ((MainActivity)context).getSub1Text();
            }
            if (!TextUtils.isEmpty(result.getLeftContentPart())) {
                holder.subsLabel.setVisibility(View.VISIBLE);
                holder.subsLabel.setText(result.getLeftContentPart());
            }
            if (!TextUtils.isEmpty(result.getRightContentPart())) {
                holder.subsRightLabel.setVisibility(View.VISIBLE);
                holder.subsRightLabel.setText(result.getRightContentPart());
            }
        }
    }

    /**
     * Final step for the first subscription button when the store flag in AppConstants is off and
     * a subscription with a product is known. The CTA sub1 title wins, then the price-list string
     * for the product identifier, then the currency symbol plus the price. For example, with no
     * title and a list entry for the product, that entry is shown.
     */
    private void displayLocalPricesForFirstSubcriptionRow(Subscriptions allAccess, SingleViewHolder holder) {
        if (!AppConstants.isAmazon && CachingManager.getPriceList() != null && CachingManager.getPriceList() != null && allAccess != null && allAccess.getIap() != null) {
            if(!TextUtils.isEmpty(CachingManager.getAppFeed().getCtaModel().getSub1ButtonTitle())) {
                holder.subsPrice.setText(CachingManager.getAppFeed().getCtaModel().getSub1ButtonTitle());
            }else {
                String localePrice = CachingManager.getPriceList().get(allAccess.getIap().getIdentifier());
                if (localePrice != null && allAccess != null) {
                    holder.subsPrice.setVisibility(View.VISIBLE);
                    holder.subsPrice.setText(localePrice);
                } else {
                    holder.subsPrice.setText(AppConstants.CURRENCY_SYMBOL + allAccess.getIap().getPrice());
                }
            }

        }
    }

    /**
     * Same precedence as the first row, using the sub2 button title: title, then the local price
     * from the list, then the currency symbol plus the price.
     */
    private void displayLocalPricesForSecondSubcriptionRow(Subscriptions allAccess, SingleViewHolder holder) {
        if (!AppConstants.isAmazon && CachingManager.getPriceList() != null && CachingManager.getPriceList() != null && allAccess != null && allAccess.getIap() != null) {
                if(!TextUtils.isEmpty(CachingManager.getAppFeed().getCtaModel().getSub2ButtonTitle())) {
                    holder.tv_subscriptionSecond_price_text.setText(CachingManager.getAppFeed().getCtaModel().getSub2ButtonTitle());
                }else {
                    String localePrice = CachingManager.getPriceList().get(allAccess.getIap().getIdentifier());
                    if (localePrice != null && allAccess != null) {
                        holder.tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                        holder.tv_subscriptionSecond_price_text.setText(localePrice);
                    } else {
                        holder.tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + allAccess.getIap().getPrice());
                    }
                }
        }
    }

    /**
     * Confirms before deleting. On Ok, AppUtils.deleteRecursive removes the file or folder, the
     * badge is hidden and the download icon shown at once without a rebind, and the deletion is
     * logged for analytics; Cancel only closes the dialog.
     */
    private void showDialog(final File path, final View offlineContainer, final View download, final Menu menu) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml(context.getString(R.string.confirm_offline_title)));
        builder.setMessage(context.getString(R.string.confirm_offline_message));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.deleteRecursive(path);
                offlineContainer.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                GoogleAnalyaticHandler.logEventToGA("Downloads", "Delete Download", menu.getTitle());
            }
        }).setNegativeButton("Cancel", null);
        builder.show();

    }

    /**
     * Keeps a per-item state string in PersistentManager. An empty string or 0 means not started,
     * Locked means untimed, and Expired means time has run out. Any other value is read as a
     * number compared against getTimed() * 1000: equal means the full free time is still shown,
     * different and non-zero is shown as remaining, and 0 shows LOCKED.
     */
    public  void showCounterForLockedFeedGrid(Menu menu,  TextView textViewTime, Context context) {
        String timeItem = PersistentManager.getFeedUnLockedTime(menu.getIdentifier());
        MenuAccess access = menu.getMenuAccess();
        // equals is called on the stored value directly, so PersistentManager must return a
        // non-null string here.
        if (timeItem.equals("") || timeItem.equals("0")) {
            if (access != null) {
                // For example, getTimed() 300 stores 300000. A value of 0 or less hides the text
                // and records Locked, so later binds go straight to that case.
                long timed = (access.getTimed() * 1000);
                if (timed > 0) {
                    PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), String.valueOf(timed));
                    // Only the text before the first colon of the formatted value is kept,
                    // followed by the minutes wording.
                    String presentTime = AppUtils.convertSecondsToMinutes(timed, "%d : %d");
                    textViewTime.setVisibility(View.VISIBLE);
                    if(timed==60000) {
                        textViewTime.setText(presentTime.split(":")[0] + "Minutes of free access.");
                    } else {
                        textViewTime.setText(presentTime.split(":")[0] + "Minutes of free access.");
                    }
                } else {
                    textViewTime.setVisibility(View.GONE);
                    PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), "Locked");
                }
            }
        } else {
            if (timeItem.equals("Expired")) {
                textViewTime.setVisibility(View.VISIBLE);
                textViewTime.setText("LOCKED");
                textViewTime.setTextColor(Color.parseColor("#717171"));
            } else {
                if (timeItem.equals("Locked")) {
                    textViewTime.setVisibility(View.GONE);
                } else {
                    textViewTime.setVisibility(View.VISIBLE);
                    // Long.valueOf throws NumberFormatException for non-numeric text, so apart
                    // from Expired and Locked the stored value must be a number.
                    long timed = Long.valueOf(timeItem);
                    textViewTime.setVisibility(View.VISIBLE);
                    if (timed != 0) {
                        // Reads access.getTimed(), so items reaching this branch must carry a
                        // MenuAccess.
                        long maintimed = access.getTimed() * 1000;
                        if (timed == maintimed && timed != 0) {
                            String presentTime = AppUtils.convertSecondsToMinutes(timed, "%d : %d");
                            if(timed==60000) {
                                textViewTime.setText(presentTime.split(":")[0] + "Minutes of free access.");
                            } else {
                                textViewTime.setText(presentTime.split(":")[0] + "Minutes of free access.");
                            }
                        } else {
                            // A value that differs from the full allowance is formatted by the
                            // single-argument convertSecondsToMinutes and shown as remaining in
                            // black.
                            String presentTime = AppUtils.convertSecondsToMinutes(timed);
                            textViewTime.setText(presentTime + " remaining");
                            textViewTime.setTextColor(Color.BLACK);
                        }
                    } else {
                        textViewTime.setVisibility(View.VISIBLE);
                        textViewTime.setText("LOCKED");
                        textViewTime.setTextColor(Color.parseColor("#717171"));
                        // Recording Expired sends the next bind to the LOCKED branch without
                        // parsing a number.
                        PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), "Expired");
                    }
                }
            }

        }

    }

    /**
     * All click event handled in this section
     */

    public void regularViewClickEvent(Menu menu, int position) {
        // Expiry only matters when the device is online and the feed is unmetered; offline opening
        // does not check it.
        boolean isExpired = ((MainActivity)context).isExpired(menu);
        // newPosition becomes the menu's index in oldList, which handleImageClick later passes to
        // WebViewActivity.
        newPosition = oldList.indexOf(menu);
        // The parent's Hpubs folder counts as the offline copy, except for menu items, which use
        // their own folder.
        Menu m = AppFeedManager.getParent(menu.getIdentifier());
        boolean isOffline = false;
        if (menu != null && menu.getType() != null) {
            if (menu.getType().equalsIgnoreCase("menu")) {
                m = menu;
            }
            String returnPath = FileManager.getFolderOnExternalDirectory("Hpubs/" + m.getIdentifier()).getAbsolutePath();
            File file = new File(returnPath + "/book.json");

            // An hpub counts as offline when book.json exists and its folder holds more than one
            // entry; a folder containing only book.json is not enough.
            if (file.exists() && FileManager.getFolderOnExternalDirectory("Hpubs/" + m.getIdentifier()).listFiles().length > 1) {
                isOffline = true;
            }
            if (menu.getType().equalsIgnoreCase("pdf")) {
                String returnPath1 = FileManager.getFolderOnExternalDirectory("Pdfs/").getAbsolutePath();
                File file_pdf = new File(returnPath1, menu.getIdentifier() + ".pdf");
                if (file_pdf.exists()) {
                    isOffline = true;
                }
            }
        }
        // Online, metered feeds always go ahead with the metering flag and leave access checks to
        // handleImageClick, while unmetered expired items get the locked alert. Offline, only
        // items with a local copy open.
        if (AppUtils.isInternetAvailableOnDevice()) {
            if(MeteringManager.isMeteringExist()) {
                callImageClickHandle(position, menu, true);
            }else if (!isExpired) {
                callImageClickHandle(position, menu, false);
            } else {
                UiUtil.showAlertDialog((MainActivity)context, context.getString(R.string.feed_locked_msg), false);
            }
        } else {
            if (isOffline) {
                if(MeteringManager.isMeteringExist()) {
                    callImageClickHandle(position, menu, true);
                }else {
                    callImageClickHandle(position, menu, false);
                }

            } else {
                UiUtil.showAlertDialog((MainActivity)context, context.getString(R.string.no_internet_msg), false);
            }
        }
    }

    public void singleViewClickEvent(Menu menu, int position) {
        boolean isExpired = ((MainActivity)context).isExpired(menu);
        // deeplink items go straight to MainActivity with the position passed in, skipping the
        // offline and expiry checks.
        if (menu.getType().equals("deeplink")) {
            ((MainActivity)context).deepLinkHandlingForHPub(menu, position, context);
        } else {
            newPosition = oldList.indexOf(menu);
            // From here the position is the index in list, which callImageClickHandle reads.
            position = list.indexOf(menu);
            Menu m = AppFeedManager.getParent(menu.getIdentifier());
            boolean isOffline = false;

            // Same offline detection as regularViewClickEvent: the parent's or the menu's own
            // Hpubs folder, or a local pdf.
            if (menu != null && menu.getType() != null) {
                if (menu.getType().equalsIgnoreCase("menu")) {
                    m = menu;
                }
                String returnPath = FileManager.getFolderOnExternalDirectory("Hpubs/" + m.getIdentifier()).getAbsolutePath();
                File file = new File(returnPath + "/book.json");

                if (file.exists() && FileManager.getFolderOnExternalDirectory("Hpubs/" + m.getIdentifier()).listFiles().length > 1) {
                    isOffline = true;
                }
                if (menu.getType().equalsIgnoreCase("pdf")) {
                    String returnPath1 = FileManager.getFolderOnExternalDirectory("Pdfs/").getAbsolutePath();
                    File file_pdf = new File(returnPath1, menu.getIdentifier() + ".pdf");
                    if (file_pdf.exists()) {
                        isOffline = true;
                    }
                }
            }

            if (AppUtils.isInternetAvailableOnDevice()) {
                if(MeteringManager.isMeteringExist()) {
                    callImageClickHandle(position, menu,true);
                }else if (!isExpired) {
                    callImageClickHandle(position, menu,false);
                } else {
                    UiUtil.showAlertDialog((MainActivity)context, context.getString(R.string.feed_locked_msg), false);
                }
            } else {
                if (isOffline) {
                    if(MeteringManager.isMeteringExist()) {
                        callImageClickHandle(position, menu,true);
                    }else {
                        callImageClickHandle(position, menu,false);
                    }
                } else {
                    UiUtil.showAlertDialog((MainActivity)context, context.getString(R.string.no_internet_msg), false);
                }

            }
        }
    }

    /**
     * Chooses how to open list[pos], so pos must be a valid index into list. With no custom URL
     * the item is handled as normal content. A URL containing http: or https: opens externally
     * through handleWebDeeplink unless a last-viewed URL is stored for the item. Everything else,
     * including web URLs with a stored last-viewed URL, goes to handleDeepLinkClick.
     */
    private void callImageClickHandle(int pos, Menu menu,boolean isMeteringExist) {
        if (list.get(pos).getCustomUrl() == null) {
            handleImageClick(pos,isMeteringExist);
        } else if ((list.get(pos).getCustomUrl().contains("http:") || list.get(pos).getCustomUrl().contains("https:"))
                && AppUtils.getLastViewedUrl((MainActivity) context, menu.getIdentifier()) == null) {
            handleWebDeeplink(menu, menu.getCustomUrl());
        } else {
            handleDeepLinkClick(pos);
        }
    }

    /**
     * Opens WebViewActivity with the menu, a position and a list as extras; the callers pass
     * newPosition and oldList, so the position indexes the full list.
     */
    private void callWebviewActivity(Menu menu, int position, ArrayList<Menu> menus) {
        Intent webViewAcitivty = new Intent(context, WebViewActivity.class);
        webViewAcitivty.putExtra("menu", menu);
        webViewAcitivty.putExtra("position", position);
        webViewAcitivty.putExtra("menus", menus);
        webViewAcitivty.setAction(Intent.ACTION_VIEW);
        context.startActivity(webViewAcitivty);
    }

    private void handleImageClick(int pos, boolean isMeteringExist) {
        Menu menu = list.get(pos);
        String title = menu.getTitle();
        String layout = menu.getLayout();
        ArrayList<Menu> menus;
        String reFrash =AppUtils.getLastViewedUrl((MainActivity)context, menu.getIdentifier());
        Menu parent = AppFeedManager.getParent(menu.getIdentifier());
        boolean isExpired = false;
        // Expiry here is taken from the item's parent, not the item itself, and it gates only the
        // unmetered branch for article-like types.
        isExpired = ((MainActivity)context).isExpired(parent);
        // Article-like types are gallery, article (in any case), video and hpub.
        if ("gallery".equals(menu.getType()) || "article".equalsIgnoreCase(menu.getType()) || "video".equals(menu.getType()) || "hpub".equals(menu.getType())) {
            if(isMeteringExist) {
                boolean isExpire = ((MainActivity)context).isExpired(list.get(pos));
                // With metering, an expired item opens only when MainActivity's metering check
                // passes for this row click, while an unexpired item opens directly. Subscribers
                // get WebViewActivity with the full list. Everyone else gets a
                // MeteringManager-filtered list, opened at the item's index within it through
                // launchActivity with code 10.
                if (isExpire && ((MainActivity)context).isMeteringConditionVerify(menu.getIdentifier(),pos, menu.getType(),"row_click","",false)) {
                    if(((MainActivity)context).mPurchaseHelper.isAnySubcriptionPurchasedByUser()) {
                        callWebviewActivity(menu,newPosition, oldList);
                    }else {
                        ArrayList<Menu> filterMenus = MeteringManager.getPostListOfMenuItem(list, pos);
                        int position = MeteringManager.getPositionForMenu(filterMenus, menu.getIdentifier());
                        ((MainActivity) context).launchActivity(menu.getIdentifier(), filterMenus,position,10,"",false,false,true);
                    }
                }else if(!isExpire) {
                    if(((MainActivity)context).mPurchaseHelper.isAnySubcriptionPurchasedByUser()) {
                        callWebviewActivity(menu,newPosition, oldList);
                    }else {
                        ArrayList<Menu> filterMenus = MeteringManager.getPostListOfMenuItem(list, pos);
                        int position = MeteringManager.getPositionForMenu(filterMenus, menu.getIdentifier());
                        ((MainActivity) context).launchActivity(menu.getIdentifier(), filterMenus,position,10,"",false,false,true);
                    }
                }
            } else if (!isExpired) {
                callWebviewActivity(menu,newPosition, oldList);
            }
        } else if ("menu".equals(menu.getType())) {
            // A last-viewed menu with a stored URL resumes through the deep-link handler and
            // returns; without a stored URL it falls through to normal opening.
            if (menu.isLastViewed()) {
                AppConstants.currDeeplinkMenu = menu;
                reFrash = AppUtils.getLastViewedUrl((MainActivity)context, menu.getIdentifier());
                if (reFrash != null) {
                    AppUtils.handleDeeplink((MainActivity)context, reFrash);
                    return;
                }
            }
            // Menus without an hpub are opened in place by the parent BaseFragment with their
            // children; a module layout uses the overload that also takes the menu and the
            // activity.
            if (menu.getHpubUrl() == null) {
                menus = AppFeedManager.getMenus(menu.getIdentifier());
                if (menu.getLayout().equalsIgnoreCase("module")) {
                    ((BaseFragment)gridFragment.getParentFragment()).replaceFragment(title, sectionIdentifier, menus, layout, menu, (MainActivity)context);
                } else {
                    ((BaseFragment)gridFragment.getParentFragment()).replaceFragment(title, sectionIdentifier, menus, layout, menu.getIdentifier());
                }
            } else {
                // An hpub menu opens only when it is unexpired and has at least one child. With
                // book.json on disk, the first child opens in WebViewActivity; otherwise
                // CoverActivity shows the cover. Both start for a result with 5001 from the
                // fragment's activity.
                if (!((MainActivity)gridFragment.getActivity()).isExpired(menu)) {
                    menus = AppFeedManager.getMenus(menu.getIdentifier());
                    String title1 = menu.getTitle();
                    String layout1 = menu.getLayout();
                    if (menus != null && !menus.isEmpty()) {
                        String returnPath = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()).getAbsolutePath();
                        File file = new File(returnPath + "/book.json");
                        if (file.exists()) {
                            Intent webViewActivity = new Intent(context, WebViewActivity.class);
                            webViewActivity.putExtra("menu", menus.get(0));
                            webViewActivity.putExtra("position", 0);
                            webViewActivity.putExtra("menus", menus);
                            webViewActivity.setAction(Intent.ACTION_VIEW);
                            webViewActivity.putExtra("isComingFromDeepLink", true);
                            gridFragment.getActivity().startActivityForResult(webViewActivity,5001);
                        } else {
                            Intent coverActivity = new Intent(context, CoverActivity.class);
                            coverActivity.putExtra("menu", menu);
                            coverActivity.putExtra("menu1", menus.get(0));
                            coverActivity.putExtra("position", 0);
                            coverActivity.putExtra("isComingFromDeepLink", true);
                            gridFragment.getActivity().startActivityForResult(coverActivity,5001);
                        }
                    }
                } else {
                    UiUtil.showAlertDialog(gridFragment.getActivity(), gridFragment.getActivity().getString(R.string.feed_locked_msg), false);
                }

            }
        } else if ("pdf".equalsIgnoreCase(menu.getType())) {
           ((MainActivity)context).handleClickEvent(menu.getIdentifier(),((MainActivity)context),list,pos, 20, "", false,false,true,null,"row_click",true);
        } else if ("vid".equals(menu.getType())) {
            ((MainActivity)context).handleClickEvent(menu.getIdentifier(),((MainActivity)context),list,pos, 30, "", false,false,true,null,"row_click",true);
        } else if ("image".equals(menu.getType())) {
            ((MainActivity)context).handleClickEvent(menu.getIdentifier(),((MainActivity)context),list,pos, 40, "", false,false,true,null,"row_click",true);
        }
    }

    private void handleWebDeeplink(final Menu menu, String url) {
        // Before leaving the app for a last-viewed menu with children, a return link is saved. It
        // is built from the section identifier, the menu identifier and the first child's
        // identifier as the item parameter.
        if (menu.isLastViewed() && !AppUtils.isEmpty(AppFeedManager.getMenus(menu.getIdentifier()))) {
            String lastUrl = "";
            // sectionIdentifier is used as a list index here, so it must lie within the feed's
            // sections list.
            String sectionId = ((Menu) CachingManager.getAppFeed().getSections().get(sectionIdentifier)).getIdentifier();
            ArrayList<Menu> menus = AppFeedManager.getMenus(menu.getIdentifier());
            // The menu has at least one child here, and its first child becomes the item
            // parameter.
            String menuId = menus.get(0).getIdentifier();
            lastUrl = "exampleapp://item/" + sectionId + "/" + menu.getIdentifier() + "?item=" + menuId;
            SharedPreferences.Editor editor = context.getSharedPreferences("LastViewed", Context.MODE_PRIVATE).edit();
            editor.putBoolean(menu.getIdentifier(), true);
            editor.putString(menu.getIdentifier() + "url", lastUrl);
            // commit writes the preferences synchronously and returns only when done, before the
            // external activity is started.
            editor.commit();
        }
        // ACTION_VIEW hands the custom URL to whatever activity handles it; startActivity throws
        // ActivityNotFoundException if none is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    private void handleDeepLinkClick(final int pos) {
        Menu menu = list.get(pos);
        // A resumable last-viewed item reopens its stored URL, falling back to the custom URL. A
        // register-type custom URL requires login when user sync is on and authentication is not
        // done, and otherwise opens like normal content. Anything else follows the custom URL and,
        // for last-viewed items, records a viewed flag.
        if (menu.isLastViewed() && AppUtils.isLastView((MainActivity)context, menu.getIdentifier())) {
            AppConstants.currDeeplinkMenu = menu;
            String customUrl = AppUtils.getLastViewedUrl((MainActivity)context, menu.getIdentifier());
            if (customUrl == null) {
                customUrl = menu.getCustomUrl();
            }
            // The chosen URL is written back into the menu, so later reads of getCustomUrl return
            // the resumed address.
            menu.setCustomUrl(customUrl);
            AppConstants.currDeeplinkMenu = menu;
            AppUtils.handleDeeplink((MainActivity)context, customUrl);

        } else if (((MainActivity)context).isRegisterTypeCustomUrl(menu)) {
            if (!PersistentManager.isUserAuthenticationDone()&& AppUtils.isUserSyncOn()) {
                AppUtils.launchLoginActivity((MainActivity)context, true, false);
            } else {
                boolean isMeteringExist = MeteringManager.isMeteringExist();
                handleImageClick(pos,isMeteringExist);
            }
        } else {
            AppConstants.currDeeplinkMenu = menu;
            AppUtils.handleDeeplink((MainActivity)context, menu.getCustomUrl());
            // Only the boolean flag is stored here, without a URL, unlike handleWebDeeplink, which
            // also saves a return link.
            if(menu.isLastViewed()) {
                SharedPreferences.Editor editor = context.getSharedPreferences("LastViewed", Context.MODE_PRIVATE).edit();
                editor.putBoolean(menu.getIdentifier(), true);
                editor.commit();
            }
        }
    }
}
