/*
 * Turns a mixed list of feed items and ad slots into RecyclerView rows for the cards theme.
 * getItemViewType picks the row kind from the item, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. While filling, it dims cards whose content cannot be
 * reached offline. Fonts and the header colour are read once in the constructor and reused for
 * every row. A card click is resolved to the item at the holder's current position. It is then
 * passed to the RecyclerFragment, or handled here for downloads and offline-file dialogs.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

/**
 * Adapter for the cards theme: each item is a card with its image, title and summary and the
 * save, share and download icons. Rows are headers, cards, hidden ad placeholders or DFP ads
 * (view type 4). Taps go to the RecyclerFragment.
 */
public class CardFragmentAdapter extends RecyclerView.Adapter<CardFragmentAdapter.MainViewHolder> {
    /**
     * View type ids returned by getItemViewType. CUSTOM_FEED is the header row, and its layout is
     * also the fallback in onCreateViewHolder.
     */
    private final int CUSTOM_FEED = 1;
    private final int ARTICLE = 2;
    private final int AD = 3;
    private final int DFP_AD = 4;
    private Context context;
    private Activity activity;
    /**
     * Each entry is either a Menu or a DFP ad slot. isDfpAd decides which before any cast.
     */
    private ArrayList<ItemNAd> menus;
    private RecyclerFragment recyclerFragment;
    private int sectionIdentifier;
    private Typeface typeface;
    private Typeface headerTypeFace;
    private String headerColorName;
    private boolean isHeaderCaps;

    public CardFragmentAdapter(Context context, ArrayList<ItemNAd> menus, RecyclerFragment recyclerFragment, int sectionIdentifier) {
        this.context = context;
        // The context must be an Activity, as this cast and the download handling require.
        this.activity = (Activity) context;
        this.menus = menus;
        this.recyclerFragment = recyclerFragment;
        this.sectionIdentifier = sectionIdentifier;
        // If a font lookup fails, the remaining fields stay unset and binding keeps the layout's
        // own fonts and colours.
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
            return new CardViewHolder(inflater.inflate(R.layout.card_view_items, parent, false));
        } else if (viewType == AD) {
            return new AdViewHolder(inflater.inflate(R.layout.ad, parent, false));
        } else if (viewType == DFP_AD) {
            return new DfpAdViewHolder(inflater.inflate(R.layout.dfp_ad_layout, parent, false));
        }
        // Any type other than card, ad or DFP ad, which in practice means the header, gets the
        // header layout.
        return new CustomViewHolder(inflater.inflate(R.layout.customfeed_layout_listview, parent, false));
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        Menu menu = null;
        // menu stays null for DFP slots. Only the DfpAdViewHolder branch runs for those, so the
        // other branches can dereference menu.
        if (!menus.get(position).isDfpAd()) {
            menu = (Menu) menus.get(position);
        }
        if (holder instanceof CardViewHolder) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            String type = menu.getType();
            // Sets the card's dimming and clickability from its offline availability before the
            // icons and text are filled.
            checkForOffline(cardViewHolder, menu.getIdentifier(), type);
            AppUtils.handleDownloadIcon(menu, cardViewHolder.progressBar, cardViewHolder.imageViewShare, cardViewHolder.imageViewSave, cardViewHolder.imageViewDownload, cardViewHolder.offlineAvail, cardViewHolder.downloading, activity);
            if (typeface != null) {
                cardViewHolder.textViewCardTitle.setTypeface(typeface);
            }
            cardViewHolder.textViewCardTitle.setText(menu.getTitle());
            if (TextUtils.isEmpty(menu.getSummary())) {
                cardViewHolder.textViewCardSummary.setVisibility(View.GONE);
            } else {
                cardViewHolder.textViewCardSummary.setVisibility(View.VISIBLE);
                cardViewHolder.textViewCardSummary.setText(menu.getSummary());
            }
            if (menu.getImage() != null) {
                cardViewHolder.imageViewCard.setVisibility(View.VISIBLE);
                // Hands the loader both the original image and the best entry chosen from the
                // item's sizes.
                String bestImage = ImageCoverHandler.getBestImageUrl(menu.getSizes(), 384, menu.getImage());
                ImageCoverHandler.loadImage(menu.getImage(), bestImage, cardViewHolder.imageViewCard);
            } else {
                cardViewHolder.imageViewCard.setVisibility(View.GONE);
            }
            // Example: type AUDIO shows the play overlay because the test ignores case, while an
            // article hides it.
            boolean isPlayable = "vid".equalsIgnoreCase(type) || "audio".equalsIgnoreCase(type);
            cardViewHolder.imageViewCardPlayVideo.setVisibility(isPlayable ? View.VISIBLE : View.GONE);
            // Menus, pdfs, deeplinks and live items cannot be saved; menus and pdfs cannot be
            // shared.
            if ("menu".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type) || "deeplink".equalsIgnoreCase(type) || "live".equalsIgnoreCase(type)) {
                cardViewHolder.imageViewSave.setVisibility(View.GONE);
            } else {
                cardViewHolder.imageViewSave.setVisibility(View.VISIBLE);
                boolean isSaved = CachingManager.getSaveList() != null && CachingManager.getSaveList().contains(menu.getIdentifier());
                CachingManager.setSaveOrUnSavedIcon(cardViewHolder.imageViewSave, isSaved, isSaved ? R.drawable.save_inner_holo_white : R.drawable.saved_hollow_icon_white, context);
            }
            // apdf, deeplink and live items keep their share icon; only menu and pdf hide it.
            cardViewHolder.imageViewShare.setVisibility("menu".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type) ? View.GONE : View.VISIBLE);
        } else if (holder instanceof CustomViewHolder) {
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            // The header typeface and colour apply only when the constructor loaded them.
            if (!AppUtils.isEmpty(headerTypeFace)) {
                customViewHolder.textViewHeader.setTypeface(headerTypeFace);
            }
            if (!AppUtils.isEmpty(headerColorName)) {
                customViewHolder.textViewHeader.setTextColor(CachingManager.getColor(headerColorName));
            }
            // toUpperCase uses the device's default locale.
            customViewHolder.textViewHeader.setText(isHeaderCaps ? menu.getTitle().toUpperCase() : menu.getTitle());
        } else if (holder instanceof DfpAdViewHolder) {
            DfpAdViewHolder dfpAdViewHolder = (DfpAdViewHolder) holder;
            // The tag carries the ad's layout status between binds. It starts at 0 in the holder,
            // and each call stores the status it returns, so a recycled ad view passes its last
            // state back in.
            int layoutStatus = AppUtils.displayDfpAd(dfpAdViewHolder.publisherAdView, (Integer) dfpAdViewHolder.publisherAdView.getTag(), null, null, position);
            dfpAdViewHolder.publisherAdView.setTag(layoutStatus);
        } else {
            // Ad and extra rows are placeholders: the row is inflated but hidden.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return menus != null ? menus.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a DFP slot gives 4 before any cast. A Menu of type Header gives 1, type Extra
        // gives 3, and type article gives 2.
        ItemNAd item = menus.get(position);
        if (item.isDfpAd()) {
            return DFP_AD;
        }
        Menu menu = (Menu) item;
        if ("header".equalsIgnoreCase(menu.getType())) {
            return CUSTOM_FEED;
        } else if ("ad".equalsIgnoreCase(menu.getType()) || "extra".equalsIgnoreCase(menu.getType())) {
            return AD;
        }
        return ARTICLE;
    }

    /**
     * Greys a card out while offline unless its content is on the device (a downloaded pdf, an
     * hpub, a downloaded parent section or an auto-cached or saved article). Menus stay usable.
     */
    private void checkForOffline(CardViewHolder cardViewHolder, String id, String type) {
        Menu parent = AppFeedManager.getParent(id);
        boolean isAvailable;
        // Checked in order. A downloaded pdf counts first, then any file in the parent's hpub
        // folder, which makes every child of that parent available.
        if (("pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type)) && new File(FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath(), "/" + id + ".pdf").exists()) {
            isAvailable = true;
        } else if (parent != null && FileManager.getFolderOnExternalDirectory("Hpubs/" + parent.getIdentifier()).listFiles().length != 0) {
            isAvailable = true;
        } else if ("hpub".equalsIgnoreCase(type)) {
            // An hpub is usable if it is stored locally or the device is online.
            isAvailable = AppUtils.isHpubAvailLocally(id) || AppUtils.isInternetAvailableOnDevice();
        } else {
            boolean isSave = CachingManager.getSaveList() != null && CachingManager.getSaveList().contains(id);
            // Other items are usable when online, when they are menus, or when an auto-cached copy
            // exists; the saved state is passed to that check.
            isAvailable = AppUtils.isInternetAvailableOnDevice() || "menu".equalsIgnoreCase(type) || AutoCacheUtils.isAutoCacheAvailable(AppFeedManager.getItem(id), isSave);
        }
        // Unavailable cards are dimmed to half and lose clicks on the row, save and share. The
        // download and offline icons are left as they are.
        cardViewHolder.itemView.setAlpha(isAvailable ? 1f : 0.5f);
        cardViewHolder.itemView.setClickable(isAvailable);
        cardViewHolder.imageViewSave.setClickable(isAvailable);
        cardViewHolder.imageViewShare.setClickable(isAvailable);
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View view) {
            super(view);
        }
    }

    public class CardViewHolder extends MainViewHolder implements View.OnClickListener {
        MazImageView imageViewCard;
        TextView textViewCardTitle, textViewCardSummary, downloading;
        ImageView imageViewCardPlayVideo, imageViewSave, imageViewShare, imageViewDownload;
        LinearLayout offlineAvail;
        ProgressBar progressBar;

        public CardViewHolder(View view) {
            super(view);
            imageViewCard = view.findViewById(R.id.imageViewCard);
            textViewCardTitle = view.findViewById(R.id.textViewCardTitle);
            textViewCardSummary = view.findViewById(R.id.textViewCardSummary);
            imageViewCardPlayVideo = view.findViewById(R.id.imageViewCardPlayVideo);
            imageViewSave = view.findViewById(R.id.imageViewItemSave);
            imageViewShare = view.findViewById(R.id.imageViewItemShare);
            imageViewDownload = view.findViewById(R.id.imageViewCardItemDownload);
            offlineAvail = view.findViewById(R.id.offlineAvail);
            downloading = view.findViewById(R.id.downloading);
            progressBar = view.findViewById(R.id.progressBar);
            view.setOnClickListener(this);
            imageViewSave.setOnClickListener(this);
            imageViewShare.setOnClickListener(this);
            imageViewDownload.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder no longer maps to an item, for example during a
            // removal, so the click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Card holders are only created for Menu items, so this cast never meets a DFP slot.
            Menu menu = (Menu) menus.get(position);
            switch (v.getId()) {
                case R.id.imageViewItemSave:
                    recyclerFragment.onSavedIconClickEvent(menu, position, false);
                    break;
                case R.id.imageViewItemShare:
                    recyclerFragment.handleShare(menu);
                    break;
                case R.id.imageViewCardItemDownload:
                    // When handleDownLoadAction returns true, the icon is swapped for the
                    // downloading label; otherwise the row is left unchanged.
                    if (AppUtils.handleDownLoadAction(menu, context)) {
                        downloading.setVisibility(View.VISIBLE);
                        imageViewDownload.setVisibility(View.GONE);
                    }
                    break;
                case R.id.offlineAvail:
                    // pdf and apdf items point at their stored pdf file; everything else points at
                    // its hpub folder.
                    File file = ("pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType()))
                            ? FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier() + ".pdf")
                            : FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
                    AppUtils.showDialog(file, offlineAvail, imageViewDownload, menu.getTitle(), context);
                    break;
                default:
                    // Any other view, in practice the card itself, opens the item.
                    recyclerFragment.onRowClickedEvent(menu, position);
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
            // Starts the status at 0 so the Integer cast in onBindViewHolder always finds a value.
            publisherAdView.setTag(0);
        }
    }
}
