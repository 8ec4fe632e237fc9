/*
 * Binds a list of mixed feed items to four row layouts, choosing the layout per position in
 * getItemViewType and filling it in onBindViewHolder. Article rows get fonts, an image, a play
 * badge and save and share icons shown or hidden by item type; in sections they also get an
 * offline check that dims and disables rows whose content is not on the device. Taps go through
 * ArticleViewHolder.onClick, either to the owning RecyclerFragment or, in saved mode, to this
 * adapter's own open and unsave methods. The menus list is shared with the click handlers and is
 * changed in place when a saved item is removed, so positions must be read at tap time.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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
import core2.maz.com.core2.features.audioplayer.audioutils.GlobalPlayerManager;
import core2.maz.com.core2.features.autocache.AutoCacheUtils;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.SaveFragment;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the list theme: a small image beside the title, with save, share and download
 * icons. Rows are headers, articles, hidden ad placeholders or DFP ads (view type 4). In a section
 * the taps go to the RecyclerFragment; from the saved list (isComingFromSave) the adapter opens
 * items itself and the save icon removes the item.
 */
public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.MainViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; anything not
     * ARTICLE, AD or DFP_AD, which in practice is CUSTOM_FEED, gets the header layout.
     */
    private final int CUSTOM_FEED = 1;
    private final int ARTICLE = 2;
    private final int AD = 3;
    private final int DFP_AD = 4;
    /**
     * Backing list shared with the click handlers; onSavedIconClickEvent removes from it directly,
     * so it must be a mutable list.
     */
    private ArrayList<ItemNAd> menus;
    private Context context;
    private Activity activity;
    private Fragment fragment;
    private int sectionIdentifier;
    private boolean isComingFromSave;
    /**
     * Primary and header fonts, header colour and caps flag stay null or false when the context is
     * empty or the font lookups throw, and binding then keeps the layout's own styling.
     */
    private Typeface typeface;
    private Typeface headerTypeFace;
    private String headerColorName;
    private boolean isHeaderCaps;

    public ListViewAdapter(ArrayList<ItemNAd> menus, Context context, Fragment fragment, int sectionIdentifier, boolean isComingFromSave) {
        this.menus = menus;
        this.context = context;
        // The context is cast to Activity here, so passing a non-Activity context fails with
        // ClassCastException at construction.
        this.activity = (Activity) context;
        this.fragment = fragment;
        this.sectionIdentifier = sectionIdentifier;
        this.isComingFromSave = isComingFromSave;
        if (!AppUtils.isEmpty(context)) {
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
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ARTICLE) {
            return new ArticleViewHolder(inflater.inflate(R.layout.list_view_items, parent, false));
        } else if (viewType == AD) {
            return new AdViewHolder(inflater.inflate(R.layout.ad, parent, false));
        } else if (viewType == DFP_AD) {
            return new DfpAdViewHolder(inflater.inflate(R.layout.dfp_ad_layout, parent, false));
        }
        return new CustomViewHolder(inflater.inflate(R.layout.customfeed_layout_listview, parent, false));
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // menu stays null for DFP rows; only the DfpAdViewHolder branch reaches them, because
        // getItemViewType maps every isDfpAd item to DFP_AD.
        Menu menu = null;
        if (!menus.get(position).isDfpAd()) {
            menu = (Menu) menus.get(position);
        }
        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            // The saved list skips the offline check and the download icon handling, so saved rows
            // keep whatever alpha and clickability their layout has.
            if (!isComingFromSave) {
                checkForOffline(articleViewHolder, menu.getIdentifier(), menu.getType());
                AppUtils.handleDownloadIcon(menu, articleViewHolder.progressBar, articleViewHolder.imageViewShare, articleViewHolder.imageViewSave, articleViewHolder.imageViewDownload, articleViewHolder.offlineAvail, articleViewHolder.downloading, activity);
            }
            if (typeface != null) {
                articleViewHolder.textViewArticleText.setTypeface(typeface);
            }
            articleViewHolder.textViewArticleText.setText(menu.getTitle());
            if (menu.getImage() != null) {
                articleViewHolder.imageViewArticle.setVisibility(View.VISIBLE);
                // Picks a sized image url aimed at 150 from the item's sizes, and both urls go to
                // loadImage.
                String bestImage = ImageCoverHandler.getBestImageUrl(menu.getSizes(), 150, menu.getImage());
                ImageCoverHandler.loadImage(menu.getImage(), bestImage, articleViewHolder.imageViewArticle);
            } else {
                articleViewHolder.imageViewArticle.setVisibility(View.GONE);
            }
            // Only "vid" and "audio" items show the play badge; the visibility is set both ways
            // because holders are recycled.
            boolean isPlayable = "vid".equalsIgnoreCase(menu.getType()) || "audio".equalsIgnoreCase(menu.getType());
            articleViewHolder.imageViewListPlayVideo.setVisibility(isPlayable ? View.VISIBLE : View.GONE);
            // Menus, pdfs, deeplinks and live items cannot be saved; menus and pdfs cannot be
            // shared outside the saved list.
            String type = menu.getType();
            boolean isSavable = !("menu".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type) || "deeplink".equalsIgnoreCase(type) || "live".equalsIgnoreCase(type));
            // For example, a "pdf" item in a section hides the save icon, while the same item in
            // the saved list shows it, since isComingFromSave overrides the type.
            articleViewHolder.imageViewSave.setVisibility(isSavable || isComingFromSave ? View.VISIBLE : View.GONE);
            setSaveStatus(menu, articleViewHolder);
            // A "deeplink" or "live" item in a section can be shared but not saved; only "menu"
            // and "pdf" lose the share icon there, and "apdf" keeps it.
            boolean isSharable = isComingFromSave || !("menu".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type));
            articleViewHolder.imageViewShare.setVisibility(isSharable ? View.VISIBLE : View.GONE);
        } else if (holder instanceof CustomViewHolder) {
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            if (!AppUtils.isEmpty(headerTypeFace)) {
                customViewHolder.textViewHeader.setTypeface(headerTypeFace);
            }
            if (!AppUtils.isEmpty(headerColorName)) {
                customViewHolder.textViewHeader.setTextColor(CachingManager.getColor(headerColorName));
            }
            // Upper-casing uses the default locale and applies to header rows only.
            customViewHolder.textViewHeader.setText(isHeaderCaps ? menu.getTitle().toUpperCase() : menu.getTitle());
        } else if (holder instanceof DfpAdViewHolder) {
            DfpAdViewHolder dfpAdViewHolder = (DfpAdViewHolder) holder;
            int layoutStatus = AppUtils.displayDfpAd(dfpAdViewHolder.publisherAdView, (Integer) dfpAdViewHolder.publisherAdView.getTag(), null, null, position);
            dfpAdViewHolder.publisherAdView.setTag(layoutStatus);
        } else {
            // Rows of type AD (an "ad" item, or an "extra" item outside the saved list) are bound
            // only by hiding the item view.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return menus != null ? menus.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ItemNAd item = menus.get(position);
        if (item.isDfpAd()) {
            return DFP_AD;
        }
        Menu menu = (Menu) item;
        if ("header".equalsIgnoreCase(menu.getType())) {
            return CUSTOM_FEED;
        } else if ("ad".equalsIgnoreCase(menu.getType()) || ("extra".equalsIgnoreCase(menu.getType()) && !isComingFromSave)) {
            return AD;
        }
        return ARTICLE;
    }

    private void setSaveStatus(Menu menu, ArticleViewHolder articleViewHolder) {
        // In the saved list every row counts as saved; elsewhere it is saved only if its
        // identifier is in CachingManager's save list, and a null save list means unsaved.
        boolean isSaved = isComingFromSave || (CachingManager.getSaveList() != null && CachingManager.getSaveList().contains(menu.getIdentifier()));
        CachingManager.setSaveOrUnSavedIcon(articleViewHolder.imageViewSave, isSaved, isSaved ? R.drawable.save_inner_holo_white : R.drawable.saved_hollow_icon_white, context);
    }

    /**
     * Greys a row out while offline unless its content is on the device (a downloaded pdf, an
     * hpub, a downloaded parent section or an auto-cached or saved article). Menus stay usable.
     */
    private void checkForOffline(ArticleViewHolder articleViewHolder, String id, String type) {
        // Checks run in order and the first match wins: pdf file on disk, a non-empty hpub folder
        // for the parent, then the hpub rule, then the general rule of network, menu type or
        // auto-cache.
        Menu parent = AppFeedManager.getParent(id);
        boolean isAvailable;
        // The pdf is looked for as <id>.pdf inside the external Pdfs folder.
        if (("pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type)) && new File(FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath(), "/" + id + ".pdf").exists()) {
            isAvailable = true;
        } else if (parent != null && FileManager.getFolderOnExternalDirectory("Hpubs/" + parent.getIdentifier()).listFiles().length != 0) {
            isAvailable = true;
        } else if ("hpub".equalsIgnoreCase(type)) {
            isAvailable = AppUtils.isHpubAvailLocally(id) || AppUtils.isInternetAvailableOnDevice();
        } else {
            boolean isSave = CachingManager.getSaveList() != null && CachingManager.getSaveList().contains(id);
            // For example, offline with a type "article" item that is neither saved nor
            // auto-cached gives isAvailable false, so the row drops to half opacity and stops
            // taking taps.
            isAvailable = AppUtils.isInternetAvailableOnDevice() || "menu".equalsIgnoreCase(type) || AutoCacheUtils.isAutoCacheAvailable(AppFeedManager.getItem(id), isSave);
        }
        // Alpha and clickability are set both ways on every bind, so a recycled holder does not
        // carry over a previous row's dimmed state; the download icon and offline badge keep their
        // own clickability.
        articleViewHolder.outerLayout.setAlpha(isAvailable ? 1f : 0.5f);
        articleViewHolder.itemView.setClickable(isAvailable);
        articleViewHolder.imageViewSave.setClickable(isAvailable);
        articleViewHolder.imageViewShare.setClickable(isAvailable);
    }

    /**
     * Opens an item from the saved list by its type, with the same format codes as the themes.
     */
    public void onRowClickedEvent(Menu menu, int index) {
        int format;
        String type = menu.getType();
        // "article" and "live" match in any case, the other type names only in exact lowercase.
        if ("gallery".equals(type) || "article".equalsIgnoreCase(type) || "video".equals(type) || "hpub".equals(type) || "extra".equals(type)) {
            format = 10;
        } else if ("pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type)) {
            format = 20;
        } else if ("image".equals(type)) {
            format = 40;
        } else if ("vid".equals(type) || "live".equalsIgnoreCase(type) || "fake".equals(type)) {
            format = 30;
        } else if ("audio".equals(type)) {
            format = 70;
        } else {
            // Types with no format code, such as "menu", are ignored and nothing opens.
            return;
        }
        ((MainActivity) activity).handleClickEvent(menu.getIdentifier(), (MainActivity) activity, null, index, format, "isSave", isComingFromSave, false, false, menus, "row_click", false);
    }

    /**
     * Removes an item from the saved list, locally first and then on the server. When the list
     * becomes empty the user is sent to log in (sync on, not logged in) or the saved list is
     * refreshed.
     */
    public void onSavedIconClickEvent(Menu menu, int position) {
        // Offline taps only show a toast; nothing is removed locally or on the server.
        if (!AppUtils.isInternetAvailableOnDevice()) {
            Toast.makeText(context, "You are offline now", Toast.LENGTH_SHORT).show();
            return;
        }
        // position must be the item's current adapter position, which onClick supplies from
        // getAdapterPosition; a stale index would remove the wrong item.
        menus.remove(position);
        GlobalPlayerManager.sendRemovePlayer(context, menu.getIdentifier());
        // The whole list is redrawn so every later row's position matches the shortened list.
        notifyDataSetChanged();
        GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", menu.getTitle());
        ApiManager.callDeleteSavedArticleApi(Utils.getUserId(), menu.getIdentifier(), AppConstants.isAmazon ? "amazon_mobile" : "android_mobile", Utils.getAuthToken());
        AppUtils.removeSaveitem(menu);
        if (menus.isEmpty()) {
            // With the list empty the player is also told to drop its entry for an empty id.
            GlobalPlayerManager.sendRemovePlayer(context, "");
            if (!PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn()) {
                AppUtils.launchLoginActivity(activity, false, true);
            } else {
                ((SaveFragment) fragment).refreshAdapter();
            }
        }
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View view) {
            super(view);
        }
    }

    /**
     * An inner, non-static holder, so onClick reads the adapter's current menus, fragment and mode
     * on each tap.
     */
    public class ArticleViewHolder extends MainViewHolder implements View.OnClickListener {
        TextView textViewArticleText;
        MazImageView imageViewArticle;
        ImageView imageViewListPlayVideo, imageViewSave, imageViewShare, imageViewDownload;
        RelativeLayout outerLayout;
        LinearLayout offlineAvail;
        TextView downloading;
        ProgressBar progressBar;

        public ArticleViewHolder(View view) {
            super(view);
            textViewArticleText = view.findViewById(R.id.textViewArticleText);
            imageViewArticle = view.findViewById(R.id.imageViewArticle);
            imageViewListPlayVideo = view.findViewById(R.id.imageViewListPlayVideo);
            imageViewSave = view.findViewById(R.id.imageViewSave);
            imageViewShare = view.findViewById(R.id.imageViewShare);
            imageViewDownload = view.findViewById(R.id.imageViewCardItemDownload);
            outerLayout = view.findViewById(R.id.outerLayout);
            offlineAvail = view.findViewById(R.id.offlineAvail);
            downloading = view.findViewById(R.id.downloading);
            progressBar = view.findViewById(R.id.progressBar);
            // One listener serves the row and four of its icons; onClick tells them apart by view
            // id.
            view.setOnClickListener(this);
            imageViewSave.setOnClickListener(this);
            imageViewShare.setOnClickListener(this);
            imageViewDownload.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or laid out again, so the tap is
            // dropped instead of reading a wrong index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Only article rows use this holder, so the item here is never a DFP ad and the cast
            // holds.
            Menu menu = (Menu) menus.get(position);
            switch (v.getId()) {
                case R.id.imageViewSave:
                    if (isComingFromSave) {
                        onSavedIconClickEvent(menu, position);
                    } else {
                        ((RecyclerFragment) fragment).onSavedIconClickEvent(menu, position, false);
                    }
                    break;
                case R.id.imageViewShare:
                    if (isComingFromSave) {
                        AppUtils.shareArticle(menu, context, false);
                    } else {
                        ((RecyclerFragment) fragment).handleShare(menu);
                    }
                    break;
                case R.id.imageViewCardItemDownload:
                    // Only when handleDownLoadAction returns true does the row switch to its
                    // "downloading" label and hide the download icon.
                    if (AppUtils.handleDownLoadAction(menu, context)) {
                        downloading.setVisibility(View.VISIBLE);
                        imageViewDownload.setVisibility(View.GONE);
                    }
                    break;
                case R.id.offlineAvail:
                    // Pdf types point at the single file Pdfs/<id>.pdf; every other type points at
                    // the folder Hpubs/<id>.
                    File file = ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType()))
                            ? FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier() + ".pdf")
                            : FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
                    AppUtils.showDialog(file, offlineAvail, imageViewDownload, menu.getTitle(), context);
                    break;
                // Any other clicked view, in practice the row itself, opens the item.
                default:
                    if (isComingFromSave) {
                        onRowClickedEvent(menu, position);
                    } else {
                        ((RecyclerFragment) fragment).onRowClickedEvent(menu, position);
                    }
            }
        }
    }

    public class CustomViewHolder extends MainViewHolder {
        TextView textViewHeader;

        public CustomViewHolder(View view) {
            super(view);
            textViewHeader = view.findViewById(R.id.textViewHeader);
        }
    }

    public class AdViewHolder extends MainViewHolder {
        public AdViewHolder(View view) {
            super(view);
        }
    }

    public class DfpAdViewHolder extends MainViewHolder {
        PublisherAdView publisherAdView;

        public DfpAdViewHolder(View view) {
            super(view);
            publisherAdView = view.findViewById(R.id.publisherAdView);
            // Starts the ad status at 0; onBindViewHolder passes this tag to displayDfpAd and
            // stores the returned status back, so the state stays with the holder across rebinds.
            publisherAdView.setTag(0);
        }
    }
}
