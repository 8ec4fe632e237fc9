/*
 * Adapts a list of Menu items into a RecyclerView of plain text rows, styled section headers and
 * hidden ad rows. getItemViewType classifies each position by its type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Text rows show the title, take
 * their clickability from the local-file and network check in checkOfflinestatus, and report
 * clicks to RecyclerFragment.onRowClickedEvent. Header font, color and caps settings are read once
 * in the constructor.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.customviews.LetterSpacingTextView;

import java.io.File;
import java.util.ArrayList;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.MainViewHolder> {
    /**
     * View-type codes. onCreateViewHolder tests the literals 1 and 3 and inflates an ad row for
     * anything else, so these values and those literals must change together.
     */
    private final int CUSTOM_FEED = 3;
    private final int ARTICLE = 1;
    private final int AD = 2;
    private String headerColorName;
    private boolean isHeaderCaps;
    private Typeface headerTypeFace;
    private Typeface typeface;
    Context context;
    ArrayList<Menu> menus;
    int sectionIdentifier;
    RecyclerFragment recyclerFragment;

    public TextAdapter(Context context, ArrayList<Menu> menuArrayList, int sectionIdentifier, RecyclerFragment recyclerFragment) {
        this.context = context;
        this.menus = menuArrayList;
        this.sectionIdentifier = sectionIdentifier;
        this.recyclerFragment = recyclerFragment;
        // Font settings are loaded once. A lookup that throws is logged and leaves the later
        // fields null or false, and header binding then keeps the layout's styling.
        if (!AppUtils.isEmpty(context)) {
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
        if (viewType == 1) {
            /** For listing*/
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.text_view_items, parent, false);
            mainViewHolder = new ArticleViewHolder(v);
        } else if (viewType == 3) {
            /** For header*/
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.customfeed_layout_listview, parent, false);
            mainViewHolder = new CustomViewHolder(v);
        } else {
            /** For Ad*/
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.ad, parent, false);
            mainViewHolder = new AdViewHolder(v);
        }
        return mainViewHolder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        Menu menu = menus.get(position);
        AppFeedManager.getParent(menus.get(position).getIdentifier());
        if (holder instanceof ArticleViewHolder) {
            String menuType = menu.getType();
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            // Runs on every bind, so a recycled row's clickability follows the current item for
            // the types the check handles.
            checkOfflinestatus(menuType, articleViewHolder, menu.getIdentifier());
            articleViewHolder.textViewFeedTitle.setText(menu.getTitle());
        } else if (holder instanceof CustomViewHolder) {
            CustomViewHolder customviewHolder = (CustomViewHolder) holder;
            if (!AppUtils.isEmpty(headerTypeFace))
                customviewHolder.textViewHeader.setTypeface(headerTypeFace);
            if (!AppUtils.isEmpty(headerColorName))
                customviewHolder.textViewHeader.setTextColor(CachingManager.getColor(headerColorName));

            // toUpperCase uses the device's default locale.
            if (isHeaderCaps)
                customviewHolder.textViewHeader.setText(menu.getTitle().toUpperCase());
            else
                customviewHolder.textViewHeader.setText(menu.getTitle());

        } else {
            AdViewHolder ad = (AdViewHolder) holder;
            // Ad and extra rows keep their slot in the list but are hidden.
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
        // Ad and extra are matched case-insensitively and checked first. Header must match exactly
        // in lower case, so a type of "Header" becomes a text row.
        if (menus.get(position).getType().equalsIgnoreCase("ad") || menus.get(position).getType().equalsIgnoreCase("extra")) {
            return AD;
        } else if ("header".equals(menus.get(position).getType())) {
            return CUSTOM_FEED;
        } else {
            return ARTICLE;
        }
    }


    class ArticleViewHolder extends MainViewHolder implements View.OnClickListener {
        public TextView textViewFeedTitle;

        public ArticleViewHolder(View view) {
            super(view);
            textViewFeedTitle = (TextView) view.findViewById(R.id.textViewFeedTitle);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time and used both to look up the item and as the
            // index passed to the fragment.
            int index = getAdapterPosition();
            Menu menuAtInedx = menus.get(index);
            recyclerFragment.onRowClickedEvent(menuAtInedx, index);
        }
    }

    public class CustomViewHolder extends MainViewHolder {
        public LetterSpacingTextView textViewHeader;

        public CustomViewHolder(View view) {
            super(view);
            textViewHeader = (LetterSpacingTextView) view.findViewById(R.id.textViewHeader);
            // Letter spacing for headers is fixed at 3 for every header holder.
            textViewHeader.setSpacing(3f);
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
     * Controls only row clickability, never opacity. A pdf is clickable when online or when its
     * local file exists. A menu row keeps its recycled state. An hpub is clickable when local or
     * online.
     */
    private void checkOfflinestatus(String menuType, ArticleViewHolder articleviewHolder, String menuID) {
        // When offline, a pdf or apdf is clickable only if Pdfs/<id>.pdf exists; when online it is
        // always clickable. Types other than pdf, apdf, menu and hpub are not touched, so, like
        // menu rows, they keep whatever clickability the recycled view already had.
        if ("pdf".equalsIgnoreCase(menuType) || "apdf".equalsIgnoreCase(menuType)) {
            if (!AppUtils.isInternetAvailableOnDevice()) {
                String PdfDirectoryName = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
                File file = new File(PdfDirectoryName, "/" + menuID + ".pdf");
                if (file.exists()) {
                    articleviewHolder.itemView.setClickable(true);

                } else {
                    articleviewHolder.itemView.setClickable(false);

                }
            } else {
                articleviewHolder.itemView.setClickable(true);
            }
        } else if ("menu".equalsIgnoreCase(menuType)) {
            // menus keep their current click state
        } else if ("hpub".equalsIgnoreCase(menuType)) {
            if (AppUtils.isHpubAvailLocally(menuID)) {
                articleviewHolder.itemView.setClickable(true);
            } else if (!AppUtils.isInternetAvailableOnDevice()) {
                articleviewHolder.itemView.setClickable(false);
            } else {
                articleviewHolder.itemView.setClickable(true);
            }

        }
    }
}
