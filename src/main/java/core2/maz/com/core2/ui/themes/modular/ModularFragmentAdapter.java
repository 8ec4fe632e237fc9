/*
 * Feeds a RecyclerView of content modules, where each row is a DFP ad slot, a plain ad row, or a
 * module card that stacks one inflated view per story. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder looks at the neighbouring
 * rows to pass theme information that decides which divider lines are shown. Module cards build
 * their story views on each bind, using short-lived inner holders for news, feature and two-up
 * stories that share the adapter's context, activity, widths and helper methods. Story clicks go
 * through handleArticleClick, which looks up the story in menuList and hands it to MainActivity.
 */
package core2.maz.com.core2.ui.themes.modular;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.ModuleAd;
import core2.maz.com.core2.data.api.responsemodel.ModuleResponseModel;
import core2.maz.com.core2.data.api.responsemodel.StoryResponseModel;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ImageCoverHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ModularFragmentAdapter extends RecyclerView.Adapter<ModularFragmentAdapter.MainViewHolder> {
    private int sectionIdentifier;
    private ModularFragment modularFragment;
    private int contentType;
    /**
     * These are pixel widths used to size images: featureWidth for feature covers, newsWidth for
     * news covers, newsSummaryWidth for summary-cover images and upPairWidth for each half of a
     * two-up row. Each width also picks the image URL size.
     */
    private int featureWidth;
    private int newsWidth;
    private int newsSummaryWidth;
    private int upPairWidth;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than AD or DFP_AD gets the module layout.
     */
    private final int ARTICLE = 1;
    private final int AD = 2;
    private final int DFP_AD = 3;
    private Context context;
    /**
     * The constructor's context cast to Activity. The holders use it for drawables, strings and
     * display metrics, and handleArticleClick further casts it to MainActivity.
     */
    private Activity activity;
    /**
     * Rows to show, one per module or ad; notifyAdapter replaces the whole list.
     */
    private ArrayList<ModuleAd> modularList;
    /**
     * Menu items searched by identifier to find the position handed to MainActivity on a story
     * click.
     */
    private ArrayList<Menu> menuList;
    /**
     * Asset path of the font file that the constructor passes to Typeface.createFromAsset.
     */
    private String fontName = "BWHaasHead-55Roman.otf";
    private Typeface typeface = null;

    /**
     * The context must be an Activity, since it is cast at once, and story clicks further require
     * it to be a MainActivity. Both lists are kept by reference, not copied.
     */
    public ModularFragmentAdapter(Context context, ArrayList<ModuleAd> modularList,
                                  ArrayList<Menu> menuList, int sectionIdentifier,
                                  ModularFragment modularFragment, int contentType,
                                  int featureWidth, int newsWidth, int newsSummaryWidth,
                                  int upPairWidth) {
        this.context = context;
        this.activity = (Activity) context;
        this.modularList = modularList;
        this.menuList = menuList;
        this.modularFragment = modularFragment;
        this.sectionIdentifier = sectionIdentifier;
        this.contentType = contentType;
        this.featureWidth = featureWidth;
        this.newsWidth = newsWidth;
        this.newsSummaryWidth = newsSummaryWidth;
        this.upPairWidth = upPairWidth;

        Typeface.createFromAsset(context.getAssets(), fontName);

    }

    /**
     * A DFP ad gives DFP_AD. Otherwise the row is treated as a module, and the parent menu of its
     * first story decides: a parent of type ad or extra, compared case-insensitively, gives AD,
     * and any other type or no parent gives ARTICLE. A non-ad module is expected to hold at least
     * one story, because the lookup starts from stories.get(0).
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        ModuleAd ad = modularList.get(position);
        if (ad.isModuleDfpAd()) {
            viewType = DFP_AD;
        } else {
            // Every non-DFP entry is cast to ModuleResponseModel, so a list entry that is neither
            // a DFP ad nor a ModuleResponseModel would throw here.
            ModuleResponseModel moduleResponseModel = (ModuleResponseModel) ad;
            Menu menu = AppFeedManager.getParent(moduleResponseModel.getStories().get(0).getIdentifier());
            if (menu != null) {
                if ("ad".equalsIgnoreCase(menu.getType()) || "extra".equalsIgnoreCase(menu.getType())) {
                    viewType = AD;
                } else {
                    viewType = ARTICLE;
                }
            } else {
                viewType = ARTICLE;
            }
        }
        return viewType;
    }


    /**
     * Runs a linear search of the list for the first item whose identifier equals the given one,
     * ignoring case. When nothing matches, including on an empty list, the result is 0, the same
     * as a match at the first item. For example, identifiers a, b and c give 1 for B and 0 for z.
     */
    private int getPosition(ArrayList<Menu> modularList, String identifier) {
        int position = 0;
        for (int i = 0; i < modularList.size(); i++) {
            Menu menu = modularList.get(i);
            if (menu.getIdentifier().equalsIgnoreCase(identifier)) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * AD rows inflate R.layout.ad into a holder without bound fields, DFP_AD rows inflate the DFP
     * layout, and every other type gets the module container. Inflating with parent and
     * attachToRoot false gives the view RecyclerView layout params without adding it, because
     * RecyclerView adds it itself.
     */
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder viewHolder;
        if (viewType == AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad, parent, false);
            viewHolder = new AdViewHolder(view);
        } else if (viewType == DFP_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dfp_ad_layout_modular, parent, false);
            viewHolder = new DfpAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.modular_item_layout, parent, false);
            viewHolder = new ModularViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Works out what each row needs from its neighbours before binding. A module row receives the
     * theme of the next row when that row is also a module, and an empty string otherwise. A DFP
     * row reads both neighbours, casts them to ModuleResponseModel and shows its top and bottom
     * lines only when the neighbour on that side has the white theme. It therefore expects a
     * module directly before and after it.
     */
    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        ModuleAd moduleAd = modularList.get(position);
        ModuleResponseModel moduleResponseModel = null;
        String nextTheme = "";

        boolean isBottomLineShow = true;
        boolean isTopLineShow = true;

        if (!moduleAd.isModuleDfpAd()) {
            moduleResponseModel = (ModuleResponseModel) modularList.get(position);
            // The last row has no successor, so nextTheme stays empty. For example, in a list of
            // three, position 2 skips this block.
            if (position < modularList.size() - 1) {
                ModuleAd nextModule = modularList.get(position + 1);
                if (!nextModule.isModuleDfpAd()) {
                    ModuleResponseModel nextModularResponse = (ModuleResponseModel) modularList.get(position + 1);
                    nextTheme = nextModularResponse.getTheme();
                }
            }
        } else {
            // Example: a DFP row between a white module and a black module shows its top line and
            // hides its bottom line.
            ModuleResponseModel nextModularResponse = (ModuleResponseModel) modularList.get(position + 1);
            ModuleResponseModel previousModularResponse = (ModuleResponseModel) modularList.get(position - 1);
            isBottomLineShow = "white".equalsIgnoreCase(nextModularResponse.getTheme());
            isTopLineShow = "white".equalsIgnoreCase(previousModularResponse.getTheme());
        }
        if (holder instanceof ModularViewHolder) {
            ModularViewHolder modularViewHolder = (ModularViewHolder) holder;
            // setData appends story views to linLay_module without removing earlier ones, so this
            // holder is kept out of RecyclerView's reuse pool. Otherwise a recycled card would
            // show the stories of two modules.
            modularViewHolder.setIsRecyclable(false);
            modularViewHolder.setData(moduleResponseModel, nextTheme);
        } else if (holder instanceof DfpAdViewHolder) {
            DfpAdViewHolder dfpAdViewHolder = (DfpAdViewHolder) holder;
            dfpAdViewHolder.setData(isBottomLineShow, isTopLineShow);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
        }
    }

    /**
     * Uses the position as the ID, so an ID follows the slot rather than the module and changes
     * whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or empty list gives 0 rows.
     */
    @Override
    public int getItemCount() {
        return modularList != null && modularList.size() > 0 ? modularList.size() : 0;
    }

    /**
     * Swaps in the new list by reference and rebinds every row. Later changes to the passed list
     * show up on the next bind.
     */
    public void notifyAdapter(ArrayList<ModuleAd> moduleAds) {
        this.modularList = moduleAds;
        notifyDataSetChanged();
    }

    /**
     * Common base for every row holder and for the short-lived story holders inside module cards.
     * As inner classes, the holders can reach the adapter's context, widths and helpers.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a module card: a title bar plus linLay_module, into which one view per story is
     * inflated on bind.
     */
    public class ModularViewHolder extends MainViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;

        @BindView(R.id.linLay_module)
        LinearLayout linLay_module;

        public ModularViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Colours the title for the module theme, shows the title only if it is non-empty, then
         * adds one view per story in list order. theme is the next row's theme, and only the last
         * story's divider depends on it: the divider is hidden when the themes differ. Example: a
         * white module followed by a black one hides the last story's line, while one followed by
         * another white module keeps it.
         */
        public void setData(ModuleResponseModel moduleResponseModel, String theme) {
            setThemeColor(moduleResponseModel.getTheme());
            if (!TextUtils.isEmpty(moduleResponseModel.getTitle())) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(moduleResponseModel.getTitle());
                tv_title.setTypeface(typeface);
            } else {
                tv_title.setVisibility(View.GONE);
            }
            if (moduleResponseModel.getStories() != null && moduleResponseModel.getStories().size() > 0) {
                // An empty theme, which comes from a following ad row or the end of the list,
                // never matches a non-empty module theme, so the last line is hidden there too.
                boolean isSameTheme = theme.equalsIgnoreCase(moduleResponseModel.getTheme());
                for (int i = 0; i < moduleResponseModel.getStories().size(); i++) {
                    StoryResponseModel storyResponseModel = moduleResponseModel.getStories().get(i);
                    boolean isLastPosition = i == moduleResponseModel.getStories().size() - 1;
                    boolean isLine = isLastPosition && !isSameTheme;
                    setDataType(moduleResponseModel.getTheme(), storyResponseModel.getaType(), storyResponseModel, isLine);
                }
            }
        }

        /**
         * Only black, ignoring case, selects the dark colours; every other value, including an
         * unknown theme, falls back to white. A null theme would throw here.
         */
        private void setThemeColor(String theme) {
            if (theme.equalsIgnoreCase("black")) {
                tv_title.setTextColor(ContextCompat.getColor(context, R.color.kModuleDarkThemeTextColor));
                tv_title.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleDarkThemeColor));
            } else {
                tv_title.setTextColor(ContextCompat.getColor(context, R.color.kModuleWhiteThemeTextColor));
                tv_title.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleWhiteThemeColor));
            }
        }

        /**
         * Chooses the story layout by aType: news, 2up or feature, matched exactly and
         * case-sensitively. Any other value adds no view for that story. A null type is replaced
         * by an empty string first, because switching on a null String throws.
         */
        private void setDataType(String theme, String type, StoryResponseModel storyResponseModel, boolean isLine) {
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            switch ((type != null ? type : "")) {
                case "news":
                    setNewsData(theme, storyResponseModel, inflater, isLine);
                    break;
                case "2up":
                    set2UpData(theme, storyResponseModel, inflater, isLine);
                    break;
                case "feature":
                    setFeatureData(theme, storyResponseModel, inflater, isLine);
                    break;

            }

        }

        /**
         * Each story gets a fresh two-up view and a holder that is not kept; the holders live on
         * only as click listeners of the pair views inside it.
         */
        private void set2UpData(String theme, StoryResponseModel storyResponseModel, LayoutInflater inflater, boolean isLine) {
            View view = inflater.inflate(R.layout.modular_2up_item_layout, linLay_module, false);
            MainViewHolder viewHolder = new Modular2UpViewHolder(view);
            ((Modular2UpViewHolder) viewHolder).setData(theme, storyResponseModel, inflater, isLine);
            linLay_module.addView(view);
        }


        /**
         * Inflating against linLay_module with attachToRoot false gives the view LinearLayout
         * params, and addView then appends it below the stories added so far.
         */
        private void setNewsData(String theme, StoryResponseModel storyResponseModel, LayoutInflater inflater, boolean isLine) {
            View view = inflater.inflate(R.layout.modular_news_item_layout, linLay_module, false);
            ModularNewsViewHolder viewHolder = new ModularNewsViewHolder(view);
            viewHolder.setData(theme, storyResponseModel, isLine);
            linLay_module.addView(view);
        }

        /**
         * Follows the same pattern as the news case but with the feature layout; the holder stays
         * reachable as the card's click listener.
         */
        private void setFeatureData(String theme, StoryResponseModel storyResponseModel, LayoutInflater inflater, boolean isLine) {
            View view = inflater.inflate(R.layout.modular_feature_item_layout, linLay_module, false);
            ModularFeatureViewHolder viewHolder = new ModularFeatureViewHolder(view);
            viewHolder.setData(theme, storyResponseModel, isLine);
            linLay_module.addView(view);
        }

    }

    /**
     * Holder for one feature story inside a module card: an optional timestamp and in-issue label,
     * a cover image sized to featureWidth, title, summary, byline and a divider.
     */
    public class ModularFeatureViewHolder extends MainViewHolder implements View.OnClickListener {
        @BindView(R.id.linLay_feature_item)
        LinearLayout linLay_feature_item;

        @BindView(R.id.linLay_feature_timeStamp)
        LinearLayout linLay_feature_timeStamp;

        @BindView(R.id.squareView)
        View squareView;

        @BindView(R.id.tv_timeStamp)
        TextView tv_timeStamp;

        @BindView(R.id.linLay_feature_issue)
        LinearLayout linLay_feature_issue;

        @BindView(R.id.tv_inIssue)
        TextView tv_inIssue;

        @BindView(R.id.bookView)
        ImageView bookView;

        @BindView(R.id.iv_feature)
        MazImageView iv_feature;

        @BindView(R.id.tv_heading)
        TextView tv_heading;

        @BindView(R.id.tv_description)
        TextView tv_description;

        @BindView(R.id.tv_by_feature)
        TextView tv_by_feature;

        @BindView(R.id.view_line)
        View view_line;

        public ModularFeatureViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Black, ignoring case, gives the dark background, the dark text colour and the white
         * in-issue icon; any other theme gets the light set. In both cases the divider takes the
         * text colour.
         */
        private void setThemeColor(String theme) {
            if (theme.equalsIgnoreCase("black")) {
                int bgColor = ContextCompat.getColor(context, R.color.kModuleDarkThemeColor);
                int textColor = ContextCompat.getColor(context, R.color.kModuleDarkThemeTextColor);
                linLay_feature_item.setBackgroundColor(bgColor);
                tv_timeStamp.setTextColor(textColor);
                tv_inIssue.setTextColor(textColor);
                bookView.setBackground(activity.getDrawable(R.drawable.in_issue_white));
                tv_heading.setTextColor(textColor);
                tv_description.setTextColor(textColor);
                tv_by_feature.setTextColor(textColor);
                setSquareBackgroundColor(squareView, textColor);
                view_line.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleDarkThemeTextColor));
            } else {
                int bgColor = ContextCompat.getColor(context, R.color.kModuleWhiteThemeColor);
                int textColor = ContextCompat.getColor(context, R.color.kModuleWhiteThemeTextColor);
                linLay_feature_item.setBackgroundColor(bgColor);
                tv_timeStamp.setTextColor(textColor);
                tv_inIssue.setTextColor(textColor);
                bookView.setBackground(activity.getDrawable(R.drawable.in_issue));
                tv_heading.setTextColor(textColor);
                tv_description.setTextColor(textColor);
                tv_by_feature.setTextColor(textColor);
                setSquareBackgroundColor(squareView, textColor);
                view_line.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleWhiteThemeTextColor));
            }
        }

        /**
         * Fills the card from the story. Each optional part is shown only when its data is present
         * and is otherwise set GONE, so the card collapses around missing pieces.
         */
        public void setData(String theme, StoryResponseModel storyResponseModel, boolean isLine) {
            setThemeColor(theme);
            tv_timeStamp.setTypeface(typeface);
            tv_heading.setTypeface(typeface);
            tv_description.setTypeface(typeface);
            tv_by_feature.setTypeface(typeface);
            String tagLabel = getTimeStampLabel(storyResponseModel);
            // getTimeStampLabel yields the tag label, a weekday, Today or a full date, and an
            // empty or null result hides the whole timestamp row.
            if (!TextUtils.isEmpty(tagLabel)) {
                linLay_feature_timeStamp.setVisibility(View.VISIBLE);
                tv_timeStamp.setText(tagLabel);
            } else {
                linLay_feature_timeStamp.setVisibility(View.GONE);
            }

            if (storyResponseModel.isInIssue()) {
                linLay_feature_issue.setVisibility(View.VISIBLE);
            } else {
                linLay_feature_issue.setVisibility(View.GONE);
            }

            // The image box is featureWidth wide and scaled by the ratio of index 1 to index 0
            // from AppUtils.getHeightAndWidth, using integer arithmetic. Example: featureWidth
            // 1000 with values 1600 and 900 gives 1000 * 900 / 1600 = 562 pixels high. Index 0
            // must not be zero.
            if (storyResponseModel.getCover() != null && !TextUtils.isEmpty(storyResponseModel.getCover().getUrl())) {
                iv_feature.setVisibility(View.VISIBLE);
                int[] heightAndWidth = AppUtils.getHeightAndWidth(storyResponseModel.getCover().getWidth(), storyResponseModel.getCover().getHeight());
                // set height according to the ratio size //
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(featureWidth, featureWidth * heightAndWidth[1] / heightAndWidth[0]);
                iv_feature.setLayoutParams(params);
                // The best URL is chosen for featureWidth, and loadImage receives both the chosen
                // URL and the original cover URL.
                String url = ImageCoverHandler.getBestImageUrl(storyResponseModel.getCover().getSizes(), featureWidth, storyResponseModel.getCover().getUrl());
                ImageCoverHandler.loadImage(storyResponseModel.getCover().getUrl(), url, iv_feature);
            } else {
                iv_feature.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(storyResponseModel.getTitle())) {
                tv_heading.setVisibility(View.VISIBLE);
                tv_heading.setText(storyResponseModel.getTitle());
            } else {
                tv_heading.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(storyResponseModel.getSummary())) {
                tv_description.setVisibility(View.VISIBLE);
                tv_description.setText(storyResponseModel.getSummary());
            } else {
                tv_description.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(storyResponseModel.getByLine())) {
                tv_by_feature.setVisibility(View.VISIBLE);
                // The byline is placed into the txt_by_modular string resource as its format
                // argument.
                tv_by_feature.setText(activity.getString(R.string.txt_by_modular, storyResponseModel.getByLine()));
            } else {
                tv_by_feature.setVisibility(View.GONE);
            }
            // isLine true hides the divider. ModularViewHolder sets it only for the last story,
            // and only when the next row's theme differs.
            if (isLine) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }
            // The story identifier is stored as the tag so onClick can read it back without
            // keeping the story object.
            linLay_feature_item.setTag(storyResponseModel.getIdentifier());
            linLay_feature_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the identifier stored by setData and opens that story through the adapter.
            String identifier = view.getTag().toString();
            handleArticleClick(identifier);
        }
    }

    /**
     * Holder for one news story: timestamp, in-issue label, cover image, optional image title,
     * text title, a summary shown either as text or as an image with caption, byline and divider.
     */
    public class ModularNewsViewHolder extends MainViewHolder implements View.OnClickListener {

        @BindView(R.id.linLay_module_news_item)
        LinearLayout linLay_module_news_item;

        @BindView(R.id.linLay_news_timeStamp)
        LinearLayout linLay_news_timeStamp;

        @BindView(R.id.squareView)
        View squareView;

        @BindView(R.id.tv_timeStamp)
        TextView tv_timeStamp;

        @BindView(R.id.linLay_new_issue)
        LinearLayout linLay_new_issue;

        @BindView(R.id.tv_inIssue)
        TextView tv_inIssue;

        @BindView(R.id.bookView)
        ImageView bookView;

        @BindView(R.id.iv_news_image)
        MazImageView iv_news_image;

        @BindView(R.id.iv_view_heading)
        ImageView iv_view_heading;

        @BindView(R.id.tv_heading)
        TextView tv_heading;

        @BindView(R.id.circleView)
        ImageView circleView;

        @BindView(R.id.tv_description)
        TextView tv_description;


        @BindView(R.id.linLay_desc_image)
        LinearLayout linLay_desc_image;

        @BindView(R.id.iv_description)
        MazImageView iv_description;

        @BindView(R.id.tv_description_image)
        TextView tv_description_image;

        @BindView(R.id.tv_by_txt)
        TextView tv_by_txt;

        @BindView(R.id.view_line)
        View view_line;


        public ModularNewsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Recolours the circle's existing background: shape drawables through their paint, and
         * gradient and color drawables through setColor. Any other drawable type is left as it is.
         */
        private void setCircleBackgroundColor(int textColor) {
            Drawable background = circleView.getBackground();
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(textColor);
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(textColor);
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(textColor);
            }
        }

        /**
         * Makes the same black-versus-other choice as the other holders. Besides the shared views,
         * it also recolours the image-summary caption and the circle marker.
         */
        private void setThemeColor(String theme) {
            if (theme.equalsIgnoreCase("black")) {
                int bgColor = ContextCompat.getColor(context, R.color.kModuleDarkThemeColor);
                int textColor = ContextCompat.getColor(context, R.color.kModuleDarkThemeTextColor);
                linLay_module_news_item.setBackgroundColor(bgColor);
                tv_timeStamp.setTextColor(textColor);
                tv_inIssue.setTextColor(textColor);
                bookView.setBackground(activity.getDrawable(R.drawable.in_issue_white));
                tv_heading.setTextColor(textColor);
                tv_description.setTextColor(textColor);
                tv_description_image.setTextColor(textColor);
                tv_by_txt.setTextColor(textColor);
                setCircleBackgroundColor(textColor);
                setSquareBackgroundColor(squareView, textColor);
                view_line.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleDarkThemeTextColor));
            } else {
                int bgColor = ContextCompat.getColor(context, R.color.kModuleWhiteThemeColor);
                int textColor = ContextCompat.getColor(context, R.color.kModuleWhiteThemeTextColor);
                linLay_module_news_item.setBackgroundColor(bgColor);
                tv_timeStamp.setTextColor(textColor);
                tv_inIssue.setTextColor(textColor);
                bookView.setBackground(activity.getDrawable(R.drawable.in_issue));
                tv_heading.setTextColor(textColor);
                tv_description.setTextColor(textColor);
                tv_description_image.setTextColor(textColor);
                tv_by_txt.setTextColor(textColor);
                setCircleBackgroundColor(textColor);
                setSquareBackgroundColor(squareView, textColor);
                view_line.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleWhiteThemeTextColor));
            }
        }

        /**
         * Compares the current pixel width and height; a square display counts as portrait.
         */
        private boolean isOrientationLandscape() {
            DisplayMetrics metrics = AppUtils.getDisplayMetrics(activity);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            return width > height;
        }

        /**
         * Sets the view's width to the dp468 dimension, which getDimension converts to pixels, and
         * reapplies the params so the new width takes effect.
         */
        private void setMaxWidth(TextView textView) {
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.width = (int) activity.getResources().getDimension(R.dimen.dp468);
            textView.setLayoutParams(layoutParams);
        }

        /**
         * Binds one news story. When AppUtils.isSmartPhone is false or the screen is landscape,
         * heading and description get the fixed dp468 width before their text is set.
         */
        public void setData(String theme, StoryResponseModel storyResponseModel, boolean isLine) {
            setThemeColor(theme);
            tv_heading.setTypeface(typeface);
            tv_description.setTypeface(typeface);
            tv_by_txt.setTypeface(typeface);
            if (!AppUtils.isSmartPhone(activity) || isOrientationLandscape()) {
                setMaxWidth(tv_heading);
                setMaxWidth(tv_description);
                tv_timeStamp.setTypeface(typeface);
            }

            String tagLabel = getTimeStampLabel(storyResponseModel);
            if (!TextUtils.isEmpty(tagLabel)) {
                linLay_news_timeStamp.setVisibility(View.VISIBLE);
                tv_timeStamp.setText(tagLabel);
            } else {
                linLay_news_timeStamp.setVisibility(View.GONE);
            }

            if (storyResponseModel.isInIssue()) {
                linLay_new_issue.setVisibility(View.VISIBLE);
            } else {
                linLay_new_issue.setVisibility(View.GONE);
            }


            // The cover box is newsWidth wide, and its height is the scaled height plus the dp15
            // margin in pixels. Example: newsWidth 600 with values 1200 and 800 gives 600 * 800 /
            // 1200 = 400, plus a 15dp margin of 30 pixels at density 2, so 430.
            if (storyResponseModel.getCover() != null && !TextUtils.isEmpty(storyResponseModel.getCover().getUrl())) {
                iv_news_image.setVisibility(View.VISIBLE);
                int[] heightAndWidth = AppUtils.getHeightAndWidth(storyResponseModel.getCover().getWidth(), storyResponseModel.getCover().getHeight());
                int margin = (int) context.getResources().getDimension(R.dimen.dp15);
                final int ivHeight = (newsWidth * heightAndWidth[1] / heightAndWidth[0]) + margin;
                // set height according to the ratio size //
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newsWidth, ivHeight);
                iv_news_image.setLayoutParams(params);
                String url = ImageCoverHandler.getBestImageUrl(storyResponseModel.getCover().getSizes(), newsWidth, storyResponseModel.getCover().getUrl());
                ImageCoverHandler.loadImage(storyResponseModel.getCover().getUrl(), url, iv_news_image);
            } else {
                iv_news_image.setVisibility(View.GONE);
            }


            // The image title is loaded with Glide into iv_view_heading and forced to the two
            // values from getHeightAndWidth as its width and height. iv_background is shown while
            // it loads.
            if (storyResponseModel.getTitleCover() != null && !TextUtils.isEmpty(storyResponseModel.getTitleCover().getUrl())) {
                iv_view_heading.setVisibility(View.VISIBLE);
                int[] heightAndWidth = AppUtils.getHeightAndWidth(storyResponseModel.getTitleCover().getWidth(), storyResponseModel.getTitleCover().getHeight());
                Glide.with(context).load(storyResponseModel.getTitleCover().getUrl()).placeholder(R.drawable.iv_background).override(heightAndWidth[0], heightAndWidth[1]).into(iv_view_heading);
            } else {
                iv_view_heading.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(storyResponseModel.getTitle())) {
                tv_heading.setVisibility(View.VISIBLE);
                tv_heading.setText(storyResponseModel.getTitle());
                tv_heading.invalidate();
            } else {
                tv_heading.setVisibility(View.GONE);
            }

            // A summary cover takes precedence: the plain description is hidden, and the image
            // box, fixed at newsSummaryWidth by three quarters of it, shows the image with the
            // summary as its caption. Example: newsSummaryWidth 400 gives a 400 by 300 box. The
            // text summary is shown only when there is no cover, and with neither both are hidden.
            if (storyResponseModel.getSummaryCover() != null && !TextUtils.isEmpty(storyResponseModel.getSummaryCover().getUrl())) {
                tv_description.setVisibility(View.GONE);
                linLay_desc_image.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(newsSummaryWidth, newsSummaryWidth * 3 / 4);
                iv_description.setLayoutParams(params1);
                int[] heightAndWidth = AppUtils.getHeightAndWidth(storyResponseModel.getSummaryCover().getWidth(), storyResponseModel.getSummaryCover().getHeight());
                String imgUrl = ImageCoverHandler.getBestImageUrl(storyResponseModel.getSummaryCover().getSizes(), newsSummaryWidth, storyResponseModel.getSummaryCover().getUrl());
                ImageCoverHandler.loadImage(storyResponseModel.getSummaryCover().getUrl(), imgUrl, iv_description);
                tv_description_image.setText(storyResponseModel.getSummary());
            } else if (!TextUtils.isEmpty(storyResponseModel.getSummary())) {
                tv_description.setVisibility(View.VISIBLE);
                linLay_desc_image.setVisibility(View.GONE);
                tv_description.setText(storyResponseModel.getSummary());
                // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to
                // avoid scaling it a second time.
                tv_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.sp18));
                tv_description.invalidate();
            } else {
                tv_description.setVisibility(View.GONE);
                linLay_desc_image.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(storyResponseModel.getByLine())) {
                tv_by_txt.setVisibility(View.VISIBLE);
                tv_by_txt.setText(activity.getString(R.string.txt_by_modular, storyResponseModel.getByLine()));
            } else {
                tv_by_txt.setVisibility(View.GONE);
            }

            if (isLine) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }


            // The click target is the whole card, tagged with the story identifier for onClick.
            linLay_module_news_item.setTag(storyResponseModel.getIdentifier());
            linLay_module_news_item.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            String identifier = view.getTag().toString();
            handleArticleClick(identifier);
        }
    }

    /**
     * Holder for a two-up row: the story goes into the left slot and its getPair story into the
     * right slot, each as a pair view with its own holder.
     */
    public class Modular2UpViewHolder extends MainViewHolder {

        @BindView(R.id.linLay_module_2up_item)
        LinearLayout linLay_module_2up_item;

        @BindView(R.id.linLay_2up_item)
        LinearLayout linLay_2up_item;

        @BindView(R.id.view)
        View view;

        @BindView(R.id.linLay_2up_pair_item)
        LinearLayout linLay_2up_pair_item;

        @BindView(R.id.view_line)
        View view_line;

        public Modular2UpViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * view and view_line are filled with the theme's text colour, and linLay_module_2up_item
         * gets the background colour.
         */
        private void setThemeColor(String theme) {
            if (theme.equalsIgnoreCase("black")) {
                linLay_module_2up_item.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleDarkThemeColor));
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleDarkThemeTextColor));
                view_line.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleDarkThemeTextColor));
            } else {
                linLay_module_2up_item.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleWhiteThemeColor));
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleWhiteThemeTextColor));
                view_line.setBackgroundColor(ContextCompat.getColor(context, R.color.kModuleWhiteThemeTextColor));
            }
        }

        /**
         * Inflates the pair layout twice, once per slot, and adds each copy to its LinearLayout.
         * getPair may be null; the right pair holder then hides its timestamp, issue label, image
         * and title and sets no tag, so clicks there do nothing.
         */
        public void setData(String theme, StoryResponseModel storyResponseModel, LayoutInflater inflater, boolean isLine) {
            setThemeColor(theme);
            // left side data //
            View view = inflater.inflate(R.layout.modular_2up_item_pair_layout, linLay_2up_item, false);
            Modular2UpPairViewHolder viewHolder = new Modular2UpPairViewHolder(view);
            viewHolder.setData(theme, storyResponseModel);
            linLay_2up_item.addView(view);

            // right side data //
            View view1 = inflater.inflate(R.layout.modular_2up_item_pair_layout, linLay_2up_pair_item, false);
            Modular2UpPairViewHolder viewHolder1 = new Modular2UpPairViewHolder(view1);
            viewHolder1.setData(theme, storyResponseModel.getPair());
            linLay_2up_pair_item.addView(view1);

            if (isLine) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Holder for one half of a two-up row; unlike the other story holders, its setData accepts a
     * null story.
     */
    public class Modular2UpPairViewHolder extends MainViewHolder implements View.OnClickListener {
        @BindView(R.id.linLay_module_2up_item_pair)
        LinearLayout linLay_module_2up_item_pair;

        @BindView(R.id.linLay_2up_timeStamp)
        LinearLayout linLay_2up_timeStamp;

        @BindView(R.id.squareView)
        View squareView;

        @BindView(R.id.tv_timeStamp)
        TextView tv_timeStamp;

        @BindView(R.id.linLay_issue)
        LinearLayout linLay_issue;

        @BindView(R.id.bookView)
        ImageView bookView;

        @BindView(R.id.iv_2up_pair)
        MazImageView iv_2up_pair;

        @BindView(R.id.tv_2up_pair_text)
        TextView tv_2up_pair_text;


        public Modular2UpPairViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void setThemeColor(String theme) {
            if (theme.equalsIgnoreCase("black")) {
                int bgColor = ContextCompat.getColor(context, R.color.kModuleDarkThemeColor);
                int textColor = ContextCompat.getColor(context, R.color.kModuleDarkThemeTextColor);
                linLay_module_2up_item_pair.setBackgroundColor(bgColor);
                tv_timeStamp.setTextColor(textColor);
                bookView.setBackground(activity.getDrawable(R.drawable.in_issue_white));
                tv_2up_pair_text.setTextColor(textColor);
                setSquareBackgroundColor(squareView, textColor);
            } else {
                int bgColor = ContextCompat.getColor(context, R.color.kModuleWhiteThemeColor);
                int textColor = ContextCompat.getColor(context, R.color.kModuleWhiteThemeTextColor);
                linLay_module_2up_item_pair.setBackgroundColor(bgColor);
                tv_timeStamp.setTextColor(textColor);
                bookView.setBackground(activity.getDrawable(R.drawable.in_issue));
                tv_2up_pair_text.setTextColor(textColor);
                setSquareBackgroundColor(squareView, textColor);
            }
        }

        /**
         * Each part is shown only when the story is non-null and has the data, so a null story
         * leaves every optional part hidden. The image box is upPairWidth wide and scaled the same
         * way as the feature image: upPairWidth 500 with values 1000 and 750 gives 375 pixels.
         */
        public void setData(String theme, StoryResponseModel storyResponseModel) {
            setThemeColor(theme);
            tv_timeStamp.setTypeface(typeface);
            tv_2up_pair_text.setTypeface(typeface);
            String tagLabel = "";
            if (storyResponseModel != null) {
                tagLabel = getTimeStampLabel(storyResponseModel);
            }
            if (!TextUtils.isEmpty(tagLabel)) {
                linLay_2up_timeStamp.setVisibility(View.VISIBLE);
                tv_timeStamp.setText(tagLabel);
            } else {
                linLay_2up_timeStamp.setVisibility(View.GONE);
            }
            if (storyResponseModel != null && storyResponseModel.isInIssue()) {
                linLay_issue.setVisibility(View.VISIBLE);
            } else {
                linLay_issue.setVisibility(View.GONE);
            }

            if (storyResponseModel != null && storyResponseModel.getCover() != null && !TextUtils.isEmpty(storyResponseModel.getCover().getUrl())) {
                iv_2up_pair.setVisibility(View.VISIBLE);
                int[] heightAndWidth = AppUtils.getHeightAndWidth(storyResponseModel.getCover().getWidth(), storyResponseModel.getCover().getHeight());
                // set height according to the ratio size //
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(upPairWidth, upPairWidth * heightAndWidth[1] / heightAndWidth[0]);
                iv_2up_pair.setLayoutParams(params);
                String url = ImageCoverHandler.getBestImageUrl(storyResponseModel.getCover().getSizes(), upPairWidth, storyResponseModel.getCover().getUrl());
                ImageCoverHandler.loadImage(storyResponseModel.getCover().getUrl(), url, iv_2up_pair);
            } else {
                iv_2up_pair.setVisibility(View.GONE);
            }

            if (storyResponseModel != null && !TextUtils.isEmpty(storyResponseModel.getTitle())) {
                tv_2up_pair_text.setVisibility(View.VISIBLE);
                tv_2up_pair_text.setText(storyResponseModel.getTitle());
            } else {
                tv_2up_pair_text.setVisibility(View.GONE);
            }

            // The tag is set only for a real story. The listener is attached in every case, and
            // onClick returns early for an untagged view.
            if (storyResponseModel != null) {
                linLay_module_2up_item_pair.setTag(storyResponseModel.getIdentifier());
            }
            linLay_module_2up_item_pair.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // No tag means this half was bound with a null story, so the click is ignored.
            if (view.getTag() == null) {
                return;
            }
            String identifier = view.getTag().toString();
            handleArticleClick(identifier);
        }
    }

    /**
     * Holder for rows whose parent menu type is ad or extra; it has no bound fields, and
     * onBindViewHolder sets nothing on it.
     */
    public class AdViewHolder extends MainViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a DFP ad row plus the divider lines above and below it.
     */
    public class DfpAdViewHolder extends MainViewHolder {

        @BindView(R.id.publisherAdView)
        PublisherAdView publisherAdView;

        @BindView(R.id.view_line_top)
        View view_line_top;

        @BindView(R.id.view_line_bottom)
        View view_line_bottom;

        public DfpAdViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The ad view's tag carries an Integer state between binds. It starts at 0 and is
            // replaced by whatever AppUtils.displayDfpAd returns on each bind.
            publisherAdView.setTag(0);
        }


        private void setData(boolean isBottomLineShow, boolean isTopLineShow) {
            // The constructor and the line below both store an Integer in the tag, and the cast
            // here expects one. getAdapterPosition gives the row's current position.
            int dfpAdState = AppUtils.displayDfpAd(publisherAdView, (Integer) publisherAdView.getTag(), view_line_top, view_line_bottom, getAdapterPosition());
            publisherAdView.setTag(dfpAdState);

            // These calls run after displayDfpAd, which is also given both lines, so the lines end
            // up with the visibility chosen from the neighbour themes once this method returns.
            if (isTopLineShow) {
                view_line_top.setVisibility(View.VISIBLE);
            } else {
                view_line_top.setVisibility(View.GONE);
            }
            if (isBottomLineShow) {
                view_line_bottom.setVisibility(View.VISIBLE);
            } else {
                view_line_bottom.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shared by the feature, news and pair holders, this recolours the existing background of the
     * square marker according to its drawable type. Unknown drawable types are left unchanged.
     */
    private void setSquareBackgroundColor(View squareView, int textColor) {
        Drawable background = squareView.getBackground();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(textColor);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(textColor);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(textColor);
        }
    }

    /**
     * Builds the short label shown above a story. A null story gives null, and a non-null tag
     * label wins even when it is empty. Otherwise an empty published value gives an empty string.
     * A non-empty published value is read as epoch seconds and turned into milliseconds.
     */
    private String getTimeStampLabel(StoryResponseModel story) {

        if (story == null) {
            return null;
        }

        String result = null;
        String storyDateStr = story.getPublished();
        String tagLabel = story.getTagLabel();
        if (tagLabel != null) {
            result = tagLabel;
        } else if (TextUtils.isEmpty(storyDateStr)) {
            result = "";
        } else {
            // A non-numeric published string makes parseLong throw NumberFormatException.
            long storyDate = Long.parseLong(storyDateStr) * 1000;
            Long now = System.currentTimeMillis();
            long diff = now - storyDate;

            // EEEE with Locale.US gives the English weekday name, for example Monday, in the
            // device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
            String nowDay = sdf.format(new Date(now.longValue()));
            String storyDay = sdf.format(new Date(storyDate));
            long diffDays = TimeUnit.MILLISECONDS.toDays(diff);

            // For a story under 24 hours old, equal weekday names can only mean the same calendar
            // day, which gives Today. A story from late on the previous day, read early the next
            // day, gets its weekday name instead. A future timestamp makes diff negative, so it
            // also lands here. From one to six whole days the weekday name is used, and from seven
            // days on the label is the date as full month name, two-digit day and four-digit year.
            // Example: a story 3 days old gives its weekday name, and one 10 days old gives the
            // full date.
            if (diffDays < 1) {
                if (nowDay.equalsIgnoreCase(storyDay)) {
                    result = "Today";
                } else {
                    result = sdf.format(new Date(storyDate));
                }
            } else if (diffDays >= 1 && diffDays < 7) {
                result = sdf.format(new Date(storyDate));
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                result = dateFormat.format(new Date(storyDate));
            }
        }
        return result;

    }

    /**
     * Opens a story by identifier. The position is looked up in menuList, falling back to 0 when
     * the identifier is absent, and is handed with fixed options to MainActivity.handleClickEvent,
     * which requires the activity to be a MainActivity. Without an internet connection, only a
     * short no-internet toast is shown, made with the application context.
     */
    private void handleArticleClick(String identifier) {
        int position = getPosition(menuList, identifier);
        if (AppUtils.isInternetAvailableOnDevice()) {
            ((MainActivity) activity).handleClickEvent(identifier,
                    (MainActivity) context,
                    menuList,
                    position,
                    10,
                    "",
                    false,
                    true,
                    true,
                    null,
                    "row_click",false);
        } else {
            Toast.makeText(MyApplication.getAppContext(), context.getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
