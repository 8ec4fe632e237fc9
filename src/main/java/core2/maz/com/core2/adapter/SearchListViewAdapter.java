/*
 * Shows search results as RecyclerView rows, each with a title, an optional thumbnail, a video
 * play badge and save and share buttons. The constructor keeps the result list, the query and the
 * host screen, which is cast to SearchActivity, and loads typefaces from assets once.
 * onBindViewHolder fills a row, dims it when offline unless the item is saved, and sets the save
 * icon from CachingManager's save list; a layout listener then sizes the thumbnail to the row's
 * height. Taps go from ArticleViewHolder to onSavedIconClickEvent, which applies metering, lock
 * and login rules before handleSaveAction toggles the saved state, or to onRowClickedEvent, which
 * hands the item to the activity.
 */
package core2.maz.com.core2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.activities.SearchActivity;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;

import java.util.ArrayList;

public class SearchListViewAdapter extends RecyclerView.Adapter<SearchListViewAdapter.MyViewHolder> {
    /**
     * The single view type; getItemViewType returns it for every position.
     */
    private static final int ARTICLE = 2;
    /**
     * Target width passed to ImageCoverHandler.getBestImageUrl when it picks among the item's
     * image sizes.
     */
    private static final int listImageWidth = 150;
    private Activity activity;
    /**
     * Package-private and read by the inner holders, whose constructor converts dips with it, so
     * the constructor sets it before any holder can be created.
     */
    Context context;
    private PurchaseHelper helper;
    /**
     * Rows index straight into this list, and bound or tapped entries are cast to Menu.
     */
    private ArrayList<ItemNAd> menus;
    private Typeface typeface;
    private  String fontName;
    /**
     * Search text, sent with the analytics event on every row tap.
     */
    private String lastQuery;
    private String headerFontName, headerColorName;
    private Typeface headerTypeFace;

    /**
     * Base holder type; onCreateViewHolder always returns the ArticleViewHolder subclass, which
     * onBindViewHolder and the click paths cast to.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View view) {
            super(view);
        }
    }

    public class ArticleViewHolder extends MyViewHolder implements View.OnClickListener {
        private RelativeLayout bgLayout;
        public TextView textViewArticleText;
        public RelativeLayout innerLayout;
        public ImageView imageViewArticle, imageViewListPlayVideo, imageViewSave,imageViewShare;
        public RelativeLayout relativeLayoutPlayVideoIconContainer,outerLayout;

        /**
         * Finds the row's views once and routes taps on the save icon, the share icon and the
         * whole row to onClick.
         */
        public ArticleViewHolder(View view) {
            super(view);
            textViewArticleText = (TextView) view.findViewById(R.id.textViewArticleText);
            imageViewArticle = (ImageView) view.findViewById(R.id.imageViewArticle);
            imageViewListPlayVideo = (ImageView) view.findViewById(R.id.imageViewListPlayVideo);
            imageViewSave = (ImageView) view.findViewById(R.id.imageViewSave);
            imageViewShare = (ImageView)view.findViewById(R.id.imageViewShare);
            innerLayout = (RelativeLayout) view.findViewById(R.id.innerLayout);
            outerLayout = (RelativeLayout)view.findViewById(R.id.outerLayout);
            relativeLayoutPlayVideoIconContainer = (RelativeLayout) view.findViewById(R.id.relativeLayoutPlayVideoIconContainer);
            imageViewSave.setOnClickListener(this);
            imageViewShare.setOnClickListener(this);
            View bbLine = view.findViewById(R.id.bbLine);
            bbLine.setVisibility(View.GONE);
            bgLayout = (RelativeLayout) view.findViewById(R.id.listViewLayoutBG);
            bgLayout.setPadding(0, 0, 0, (int) AppUtils.dipToPixels(context, 7));
            ImageView imageBack = (ImageView) view.findViewById(R.id.imageBack);
            // For Bloomberg branding the row loses its 7dp bottom padding, shows the separator
            // line and tints the back, share and save icons black with a multiply filter;
            // otherwise the line stays hidden and the padding stays.
            if (AppConstants.isBloomberg())
            {
                bgLayout.setPadding(0, 0, 0, 0);
                bbLine.setVisibility(View.VISIBLE);

                imageBack.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
                imageViewShare.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
                imageViewSave.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                bbLine.setVisibility(View.GONE);
                bgLayout.setPadding(0, 0, 0, (int) AppUtils.dipToPixels(context, 7));
            }
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The entry at the holder's current position is cast to Menu, so a tapped row must
            // hold a Menu and not an ad entry.
            final int position = getAdapterPosition();
            Menu menu = ((Menu) menus.get(position));
            // The save and share icons have their own cases; any other view id, which here means
            // the row itself, counts as a row tap.
            switch (v.getId()) {
                case R.id.imageViewSave:
                    onSavedIconClickEvent(menu, position);
                    break;
                case R.id.imageViewShare:
                    ((SearchActivity) context).shareFeature(menu, context);
                    break;
                default:
                    onRowClickedEvent(menu, position);
                    break;

            }
        }
    }

    /**
     * Lock state comes from the item's parent via AppFeedManager.getParent for any type other than
     * "menu", and from the item itself for "menu"; it is only consulted when no metering is
     * configured.
     */
    public void onSavedIconClickEvent(Menu menu, int just) {
        boolean isLocked = false;
        if (!"menu".equalsIgnoreCase(menu.getType())) {
            isLocked = isLocked(AppFeedManager.getParent(menu.getIdentifier()));
        } else {
            isLocked = isLocked(menu);
        }
        // With metering, lock state is ignored: saving needs internet, then a signed-in user
        // (otherwise login opens through SearchActivity with this position and identifier), then
        // MeteringManager approval for the identifier; each failed step shows its own alert.
        if (MeteringManager.isMeteringExist()) {
            if (AppUtils.isInternetAvailableOnDevice()) {
                if (PersistentManager.isUserAuthenticationDone()) {
                    if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menu.getIdentifier())) {
                        handleSaveAction(menu, just);
                    } else {
                        UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
                    }
                } else {
                    ((SearchActivity)context).launchLoginActivity(just, "shave_click", menu.getIdentifier(),"");
                }
            } else {
                UiUtil.showAlertDialog(activity, context.getString(R.string.no_internet_msg), false);
            }
        } else {
            // Without metering, a locked item only shows the locked alert; an unlocked one saves
            // for a signed-in user and otherwise opens login.
            if (!isLocked) {
                if (PersistentManager.isUserAuthenticationDone()) {
                    handleSaveAction(menu, just);
                } else {
                    AppUtils.launchLoginActivity(activity, false, false);
                }

            } else {
                UiUtil.showAlertDialog(activity, context.getString(R.string.feed_locked_save_msg), false);
            }

        }
    }
    /**
     * Logs the query, then passes the item to SearchActivity.handleClickEvent with a code chosen
     * by type: 10 for gallery, article, video and hpub, 20 for pdf and apdf, 40 for image, 30 for
     * vid and live. Any other type, "menu" included, only logs. "article", "pdf", "apdf" and
     * "live" match regardless of case; the rest must match exactly.
     */
    public void onRowClickedEvent(Menu menu, final int rowClickPosition) {
        GoogleAnalyaticHandler.logEventToGA("Content","SearchQuery",lastQuery);
        if ("gallery".equals(menu.getType()) || "article".equalsIgnoreCase(menu.getType()) || "video".equals(menu.getType()) || "hpub".equals(menu.getType())) {
            ((SearchActivity) activity).handleClickEvent(menu.getIdentifier(), ((SearchActivity)context), null, rowClickPosition, 10, "isSearch", true, false, false, menus, "row_click", false);
        } else if ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
            ((SearchActivity) activity).handleClickEvent(menu.getIdentifier(), ((SearchActivity)context), null, rowClickPosition, 20,"isSearch", true, false, false, menus, "row_click", false);
        } else if ("image".equals(menu.getType())) {
            ((SearchActivity) activity).handleClickEvent(menu.getIdentifier(), ((SearchActivity)context), null, rowClickPosition, 40,"isSearch", true, false, false, menus, "row_click", false);
        } else if ("vid".equals(menu.getType()) || "live".equalsIgnoreCase(menu.getType())) {
            ((SearchActivity) activity).handleClickEvent(menu.getIdentifier(), ((SearchActivity)context), null, rowClickPosition, 30,"isSearch", true, false, false, menus, "row_click", false);
        }
    }


    /**
     * The context is cast to Activity here, and the click paths cast it to SearchActivity.
     */
    public SearchListViewAdapter(ArrayList<ItemNAd> objectList, Context mContext,String query) {
        this.menus = objectList;
        this.context = mContext;
        this.activity = (Activity) this.context;
        this.helper = PurchaseHelper.getInstance();
        this.lastQuery = query;

        // Fonts load only for a non-empty list; with a null or empty list both typefaces stay
        // null, so rows keep the TextView's default font.
        if(objectList != null && !objectList.isEmpty()) {
           fontName = context.getResources().getString(R.string.kPrimaryAppFontName);
           headerColorName = context.getResources().getString(R.string.kFeedItemHeaderColor);
           headerFontName = context.getResources().getString(R.string.kFeedItemHeaderFontName);
           // The header font is created first, so if it throws, the primary typeface is never
           // created and stays null as well.
           try {
              if (headerFontName != null && !headerFontName.isEmpty()) {
                  headerTypeFace = Typeface.createFromAsset(context.getAssets(), headerFontName);
              }

              if (fontName != null && !fontName.isEmpty()) {
                  typeface = Typeface.createFromAsset(context.getAssets(), fontName);
              }
           }
           catch (Exception e)
           {
            //no font in assets
           }
        }
    }


    /**
     * Defers to the PurchaseHelper singleton taken in the constructor.
     */
    public boolean isLocked(Menu menuItem) {
        return helper.isLocked(menuItem);
    }

    public boolean isExpired(Menu menuItem) {

        return AppUtils.isExpired(menuItem, helper);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (holder != null) {
            // Ad entries (isDfpAd) leave menu null, so binding stops before any view is touched.
            ItemNAd itemNAd = menus.get(position);
            Menu menu=null;
            if(!itemNAd.isDfpAd()) {
                menu = (Menu) menus.get(position);
            }
            if (menu == null) {
                return;
            }
            // Offline dimming is applied before the save icon is set, and the two steps touch
            // different properties.
            checkForOffline(((ArticleViewHolder)holder), menu.getIdentifier(), menu.getType());
            // Types "menu", "pdf" and "apdf" (any case) hide the save icon; every other type shows
            // it, filled or hollow by save state.
            if ("menu".equalsIgnoreCase(menu.getType()) || "pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                ((ArticleViewHolder) holder).imageViewSave.setVisibility(View.GONE);
            } else {
                ((ArticleViewHolder) holder).imageViewSave.setVisibility(View.VISIBLE);
                handleSaveStatus(menu, ((ArticleViewHolder) holder));
            }
            final ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            if (typeface != null) {
                articleViewHolder.textViewArticleText.setTypeface(typeface);
            }

            String str = menu.getTitle();
            articleViewHolder.textViewArticleText.setText(str);

            // The row's height is 0 until it is laid out, so the thumbnail is sized from inside
            // this listener rather than straight away.
            articleViewHolder.innerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // called after layout, so the row height is known here; once, as sizing the image
                    // lays the row out again
                    articleViewHolder.innerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = articleViewHolder.innerLayout.getHeight();
                    setDynamicHeightOfImage(articleViewHolder, height);
                }
            });
            AppUtils.getHeightAndWidth(menu.getWidth(), menu.getHeight());
            if (menu.getImage() != null) {
                articleViewHolder.imageViewArticle.setVisibility(View.VISIBLE);
                // Chooses the item's stored size that best fits the 150px list width; the main
                // image URL is passed too and goes to loadImage with the chosen URL.
                String imgToUse = ImageCoverHandler.getBestImageUrl(menu.getSizes(), listImageWidth, menu.getImage());
                ImageCoverHandler.loadImage(menu.getImage(), imgToUse, (MazImageView) articleViewHolder.imageViewArticle);
            } else {

                articleViewHolder.imageViewArticle.setVisibility(View.GONE);
            }
            // Only type "vid" (any case) shows the play badge; "video" and "live" do not.
            if ("vid".equalsIgnoreCase(menu.getType())) {
                articleViewHolder.imageViewListPlayVideo.setVisibility(View.VISIBLE);
            } else {
                articleViewHolder.imageViewListPlayVideo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A row is disabled when the device is offline, the id is not in the save list and the type is
     * not "menu": half alpha, with the row and both buttons unclickable. For example, an unsaved
     * article seen offline is dimmed to 0.5, while a saved one stays at 1. type must not be null.
     */
    public void checkForOffline(ArticleViewHolder articleViewHolder, String id, String type) {
        // A null or empty save list counts as not saved.
        boolean saved = (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) && CachingManager.getSaveList().contains(id);
        if (!AppUtils.isInternetAvailableOnDevice()  && !saved && !type.equalsIgnoreCase("menu")) {
            articleViewHolder.outerLayout.setAlpha(0.5f);
            articleViewHolder.itemView.setClickable(false);
            articleViewHolder.imageViewSave.setClickable(false);
            articleViewHolder.imageViewShare.setClickable(false);
        } else {
            articleViewHolder.outerLayout.setAlpha(1);
            articleViewHolder.itemView.setClickable(true);
            articleViewHolder.imageViewSave.setClickable(true);
            articleViewHolder.imageViewShare.setClickable(true);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates list_view_items against the parent without attaching it; viewType is not
        // consulted because every row uses the same layout.
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_items, parent, false);
        return new ArticleViewHolder(v1);
    }

    @Override
    public int getItemViewType(int position) {
        return ARTICLE;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return this.menus != null ? this.menus.size() : 0;
    }
    /**
     * Toggles saving: an id missing from the save list is added (task code 1,
     * AppUtils.addSaveitem, "Save" event), and one already present is removed (code 2,
     * removeSaveitem, "Archive" event). The event label is the current section title and the item
     * title joined by "|".
     */
    private void handleSaveAction(Menu menuItem, int rowClickPosition) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (!CachingManager.getSaveList().contains(menuItem.getIdentifier())) {
                new HandleSaveAsynkTask(menuItem.getIdentifier(), 1).execute();
                AppUtils.addSaveitem(menuItem);
                // Passing the item as payload rebinds just this row, so handleSaveStatus redraws
                // its icon.
                notifyItemChanged(rowClickPosition,menuItem);
                GoogleAnalyaticHandler.logEventToGA("Content", "Save",AppFeedManager.sectionTitle+"|"+menuItem.getTitle());
            } else {
                new HandleSaveAsynkTask(menuItem.getIdentifier(), 2).execute();
                AppUtils.removeSaveitem(menuItem);
                notifyItemChanged(rowClickPosition,menuItem);
                GoogleAnalyaticHandler.logEventToGA("Content", "Archive",AppFeedManager.sectionTitle+"|"+menuItem.getTitle());
            }

        } else {
            // A null or empty save list always means add, and every row is refreshed instead of
            // one.
            new HandleSaveAsynkTask(menuItem.getIdentifier(), 1).execute();
            AppUtils.addSaveitem(menuItem);
            notifyDataSetChanged();
            GoogleAnalyaticHandler.logEventToGA("Content", "Save",AppFeedManager.sectionTitle+"|"+menuItem.getTitle());
        }

    }
    /**
     * Shows the filled icon only when the identifier is in a non-empty save list, and the hollow
     * icon otherwise.
     */
    private void handleSaveStatus(Menu menuItem, ArticleViewHolder viewHolder) {

        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (CachingManager.getSaveList().contains(menuItem.getIdentifier())) {
                CachingManager.setSaveOrUnSavedIcon(viewHolder.imageViewSave, true, R.drawable.save_inner_holo_white, context);
            } else {
                CachingManager.setSaveOrUnSavedIcon(viewHolder.imageViewSave, false, R.drawable.saved_hollow_icon_white, context);
            }
        } else {
            CachingManager.setSaveOrUnSavedIcon(viewHolder.imageViewSave, false, R.drawable.saved_hollow_icon_white, context);
        }

    }
    /**
     * Width comes from the list_view_image_width dimension and height from the measured row. One
     * LayoutParams object is shared by the image and the play-icon container, so the badge covers
     * the same box; the placeholder background and CENTER_CROP fill it while the picture loads.
     */
    private void setDynamicHeightOfImage(ArticleViewHolder articleViewHolder, int customHeight) {
        int width = (int) (context.getResources().getDimension(R.dimen.list_view_image_width));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, customHeight);
        articleViewHolder.imageViewArticle.setLayoutParams(layoutParams);
        articleViewHolder.relativeLayoutPlayVideoIconContainer.setLayoutParams(layoutParams);
        articleViewHolder.imageViewArticle.setBackground(ContextCompat.getDrawable(context, R.drawable.img_placeholder));
        articleViewHolder.imageViewArticle.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
