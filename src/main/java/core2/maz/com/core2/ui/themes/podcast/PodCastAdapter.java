/*
 * Shows a list of Menu items as podcast rows and sends play, save, share, download and row clicks
 * to the owning PodCastFragment. onBindViewHolder passes each item and its position to the row's
 * setData. setData dims or enables the row by offline availability, applies colours and fonts, and
 * sets the text and the icons for download, save, share and play. The adapter holds player state
 * shared by all rows: updatePlayerItem records the playing identifier and rebinds every row, while
 * updatePlayerItemProgress stores live progress and rebinds only the row at playPosition.
 * playPosition is recorded while binding, so the playing row must be bound at least once before
 * progress updates reach it.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.autocache.AutoCacheUtils;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

public class PodCastAdapter extends RecyclerView.Adapter<PodCastAdapter.PodCastViewHolder> {
    private Context context;
    private ArrayList<Menu> menus;
    private LayoutInflater inflater;
    /**
     * Stays null when the context check fails or loading the header font throws, and
     * setDynamicFonts then leaves the title font unchanged.
     */
    private Typeface headerTypeFace;
    /**
     * Identifier of the item the player reports as current, compared case-insensitively to pick
     * the row that shows the pause icon and highlight.
     */
    private String menuIdentifier;
    private PodCastFragment podCastFragment;
    /**
     * Position of the most recently bound row that matched the playing identifier, starting at 0
     * until one is bound.
     */
    private int playPosition;

    public PodCastAdapter(Context context, ArrayList<Menu> menus, PodCastFragment fragment) {
        this.context = context;
        this.menus = menus;
        this.podCastFragment = fragment;
        inflater = LayoutInflater.from(context);
        // With getItemId returning the position, each row's id follows its position rather than
        // the item it shows.
        setHasStableIds(true);
        if (!AppUtils.isEmpty(context)) {
            try {
                headerTypeFace = FontManger.getTypeface(FontManger.getHeaderFontName(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @NonNull
    @Override
    public PodCastViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed only for layout parameters; the RecyclerView attaches the row
        // itself.
        View view = inflater.inflate(R.layout.layout_podcast_item, viewGroup, false);
        return new PodCastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PodCastViewHolder podCastViewHolder, int i) {
        // The position goes along so setDetailArrowVisibility can record it as playPosition when
        // this row is the playing one.
        podCastViewHolder.setData(menus.get(i), i);
    }


    @Override
    public int getItemCount() {
        // Reports zero rows when the list fails the AppUtils emptiness check or holds no elements.
        if (!AppUtils.isEmpty(menus) && menus.size() > 0) {
            return menus.size();
        }
        return 0;
    }

    /**
     * Last progress report from the player, applied in setData only to the row whose identifier
     * equals progressIdentifier.
     */
    private String progressIdentifier;
    private int progress;
    private int remainingTime;

    public void updatePlayerItem(String identifier) {
        menuIdentifier = identifier;
        // Every row is rebound so the pause icon and gradient move to the new item and leave the
        // old one.
        notifyDataSetChanged();
    }

    public void updatePlayerItemProgress(String identifier, int currentProgress, int remainingTime) {
        this.progressIdentifier = identifier;
        this.progress = currentProgress;
        this.remainingTime = remainingTime;
        // Only one row refreshes; for example, once the item at position 3 has been bound as
        // playing, each progress report redraws row 3 alone.
        notifyItemChanged(playPosition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The five icon and panel views, plus the whole row, share one click listener, and onClick
     * tells them apart by view id.
     */
    public class PodCastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.podCastItem)
        ConstraintLayout podCastItem;
        @BindView(R.id.tvDate)
        TextView tvDate;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvSummary)
        TextView tvSummary;
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.ivDetailArrow)
        ImageView ivDetailArrow;
        @BindView(R.id.ivSave)
        ImageView ivSave;
        @BindView(R.id.ivShare)
        ImageView ivShare;
        @BindView(R.id.ivDownload)
        ImageView ivDownload;
        @BindView(R.id.downloading)
        TextView downloading;
        @BindView(R.id.offlineAvail)
        LinearLayout offlineAvail;
        @BindView(R.id.ivPlay)
        ImageView ivPlay;
        @BindView(R.id.rememberSpot)
        ProgressBar rememberSpot;



        public PodCastViewHolder(View itemView) {
            super(itemView);
            // Binding has to come before the listener calls, because the view fields are null
            // until it runs.
            ButterKnife.bind(this, itemView);
            ivPlay.setOnClickListener(this);
            ivSave.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            ivDownload.setOnClickListener(this);
            offlineAvail.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Order matters: setButtonColor tints the icons first, and the later special case may
         * replace those tints. A null summary clears the text, so a recycled row shows no old
         * text.
         */
        public void setData(Menu menu, int position) {
            // Runs first, so the row's alpha and clickability are set before its content.
            checkForOffline(menu.getIdentifier(), menu.getType());
            setButtonColor();
            tvDate.setText(AudioUtil.getDateLabel(menu));
            tvTitle.setText(menu.getTitle());
            String summary = menu.getSummary();
            if (summary != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvSummary.setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvSummary.setText(Html.fromHtml(summary));
                }
            } else {
                tvSummary.setText("");
            }

            setDynamicFonts();
            setDownloadVisibility(menu);
            setSaveVisibility(menu);
            handleShareStatus(menu);
            setDetailArrowVisibility(menu.getType(), menu.getIdentifier(), position);
            // For this flavour the progress bar and three icons are forced to black after
            // setButtonColor, overriding the configured button colour.
            if (AppConstants.isBloomberg()){
                rememberSpot.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
                ivSave.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                ivShare.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
                ivDownload.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
            }
            // Rows of type "menu" skip the time label and progress bar.
            if (!"menu".equalsIgnoreCase(menu.getType())) {
                // The item currently playing shows the live progress reported by the player
                if (menu.getIdentifier().equalsIgnoreCase(progressIdentifier)) {
                    updateProgress(progress);
                    // remainingTime is handed over unchanged as a string, so it must be in the
                    // unit getTimeInHourMin expects.
                    tvTime.setText(AudioUtil.getTimeInHourMin(String.valueOf(remainingTime)));

                } else {
                    // Items not currently playing show values derived from the saved listening
                    // position instead of live player data.
                    setRemainingTime(menu);
                    setRememberSpot(menu);
                }
            }


        }
        private void setDynamicFonts(){
            if(!AppUtils.isEmpty(headerTypeFace)) {
                tvTitle.setTypeface(headerTypeFace);
            }
        }

        public void updateProgress(int progress) {
            rememberSpot.setVisibility(View.VISIBLE);
            rememberSpot.setProgress(progress);


        }

        /**
         * The saved position in seconds is scaled by 1000 before subtracting, so 90.5 becomes
         * 90500, and the result of getTimeRemaining is treated in the same unit; with no duration
         * the time label keeps its earlier text.
         */
        private void setRemainingTime(Menu menu) {
            if (!AppUtils.isEmpty(menu.getDuration())) {
                long duration = AudioUtil.getTimeRemaining(menu.getDuration());
                long remTime = (long) (RememberSpot.getInstance(context).getCurrentTimeInSeconds(menu)*1000);
                tvTime.setText(AudioUtil.getTimeInHourMin(String.valueOf((duration - remTime))));
            }
        }
        private void setRememberSpot(Menu menu) {
            // The fraction is scaled to percent and truncated by the int cast, so 0.425 becomes
            // 42.
            float percentage = RememberSpot.getInstance(context).getPercentage(menu);
            rememberSpot.setVisibility(View.VISIBLE);
            rememberSpot.setProgress((int) (percentage * 100));
        }


        /**
         * The parameter shadows the adapter field of the same name, which is why the assignment
         * below qualifies it with PodCastAdapter.this.
         */
        private void setDetailArrowVisibility(String type, String identifier, int playPosition) {
            int visibility;
            // "live" matches in any letter case, while "vid", "fake" and "audio" must match
            // exactly.
            if ("vid".equals(type) || "live".equalsIgnoreCase(type) || "fake".equals(type) || "audio".equals(type)) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            ivDetailArrow.setVisibility(visibility);
            ivPlay.setVisibility(visibility);
            // A row counts as playing when it matches either the adapter's identifier or the one
            // held in MainActivity.audioIdentifier.
            if (identifier.equalsIgnoreCase(menuIdentifier) || identifier.equalsIgnoreCase(MainActivity.audioIdentifier)) {
                PodCastAdapter.this.playPosition = playPosition;
                ivPlay.setImageResource(R.drawable.podcast_pause);
                setSelectedColor(ContextCompat.getColor(context, R.color.color_454545));
                podCastItem.setBackgroundDrawable(AudioUtil.getPodcastAudioGradient());
            } else {
                ivPlay.setImageResource(R.drawable.podcast_play);
                setSelectedColor(ContextCompat.getColor(context, R.color.privacy_txt_color));
                // Removing the gradient matters for recycled rows that last showed the playing
                // item.
                podCastItem.setBackgroundDrawable(null);
            }
        }

        private void setButtonColor() {
            if (!AppUtils.isEmpty(AudioUtil.getButtonColor())) {
                int color = CachingManager.getColor(AudioUtil.getButtonColor());
                rememberSpot.setProgressTintList(ColorStateList.valueOf(color));
                ivSave.setColorFilter(color);
                ivShare.setColorFilter(color);
                ivDownload.setColorFilter(color);
                ivPlay.setColorFilter(color);
            }
        }

        private void setSelectedColor(int color) {
            tvDate.setTextColor(color);
            tvSummary.setTextColor(color);
            tvTime.setTextColor(color);
        }

        private void setDownloadVisibility(Menu menu) {
            // The context is cast to MainActivity, so the adapter must be built with a
            // MainActivity context.
            AppUtils.handleDownloadIcon(menu, rememberSpot, ivShare, ivSave, ivDownload, offlineAvail, downloading, (MainActivity) context);
        }


        private void setSaveVisibility(Menu menu) {
            // Saving is offered for every type except menu, pdf and apdf.
            if ("menu".equalsIgnoreCase(menu.getType()) || "pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                ivSave.setVisibility(View.GONE);
            } else {
                ivSave.setVisibility(View.VISIBLE);
                handleSaveStatus(menu);

            }
        }

        private void handleSaveStatus(Menu menu) {
            boolean isOffline;
            int drawable;
            // An item counts as saved only when the shared save list contains its identifier;
            // saved items get the filled icon, others the hollow one.
            if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(menu.getIdentifier())) {
                isOffline = true;
                drawable = R.drawable.save_inner_holo_white;
            } else {
                isOffline = false;
                drawable = R.drawable.saved_hollow_icon_white;
            }
            CachingManager.setSaveOrUnSavedIcon(ivSave, isOffline, drawable, context);
        }


        private void handleShareStatus(Menu menu) {
            if ("live".equalsIgnoreCase(menu.getType())) {
                ivShare.setVisibility(View.GONE);
            } else {
                // Unlike save, sharing stays visible for apdf items and is hidden for live, menu
                // and pdf.
                ivShare.setVisibility(!"menu".equalsIgnoreCase(menu.getType()) && !"pdf".equalsIgnoreCase(menu.getType()) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int adapterPos = getAdapterPosition();
            // getAdapterPosition returns a negative value while the row is detached or being laid
            // out, so such clicks are ignored.
            if (adapterPos >= 0 && adapterPos < menus.size()) {
                Menu menu = menus.get(adapterPos);
                switch (v.getId()) {
                    case R.id.ivPlay:
                        // Playback needs either a connection or a locally stored copy of the
                        // audio; otherwise a no-internet dialog appears.
                        if (AppUtils.isInternetAvailableOnDevice() || AppUtils.isAudioAvailableOffline(menu)) {
                            // The last argument is true when this row's item is the one the
                            // adapter already marks as playing.
                            podCastFragment.onPlayClickedEvent(menu, adapterPos, (!AppUtils.isEmpty(menuIdentifier) && menuIdentifier.equalsIgnoreCase(menu.getIdentifier())) ? true : false);
                        } else {
                            UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.no_internet_msg), false);
                        }
                        break;
                    case R.id.ivSave:
                        podCastFragment.onSavedIconClickEvent(menu, adapterPos, false);
                        break;
                    case R.id.ivShare:
                        podCastFragment.handleShare(menu);
                        break;
                    case R.id.ivDownload:
                        // When the download starts, the icon is swapped for the downloading label
                        // at once, without waiting for a rebind.
                        if (AppUtils.handleDownLoadAction(menu, context)) {
                            ivDownload.setVisibility(View.GONE);
                            downloading.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.offlineAvail:
                        // PDF and apdf items point to Pdfs/<identifier>.pdf, and all other types
                        // to the Hpubs/<identifier> folder.
                        AppUtils.showDialog(!"pdf".equalsIgnoreCase(menu.getType()) && !"apdf".equalsIgnoreCase(menu.getType()) ? FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier()) : FileManager.getFolderOnExternalDirectory("Pdfs/" + menu.getIdentifier() + ".pdf"), offlineAvail, ivDownload, menu.getTitle(), context);
                        break;

                    default:
                        // Clicks on the row itself fall through to here, because itemView has no
                        // case of its own.
                        podCastFragment.onRowClickedEvent(menu, adapterPos);

                }

            }
        }
        // Marks the row usable when its content is stored locally or the device is online
        private void checkForOffline(String identifier, String type) {
            Menu parent = AppFeedManager.getParent(identifier);
            Menu childMenu = AppFeedManager.getItem(identifier);
            // A PDF already on external storage enables the row before any connection or type
            // check.
            if (childMenu != null && ("pdf".equalsIgnoreCase(childMenu.getType()) || "apdf".equalsIgnoreCase(childMenu.getType()))) {
                String pdfPath = FileManager.getFolderOnExternalDirectory("Pdfs").getAbsolutePath();
                if (new File(pdfPath, "/" + childMenu.getIdentifier() + ".pdf").exists()) {
                    setItemOnline();
                    return;
                }
            }
            // A non-empty Hpubs folder for the parent item also enables the row right away.
            if (parent != null && FileManager.getFolderOnExternalDirectory("Hpubs/" + parent.getIdentifier()).listFiles().length != 0) {
                setItemOnline();
                return;

            }
            // Auto-cache availability depends on the child item and on whether its identifier is
            // in the save list.
            boolean autoCacheAvailable = AutoCacheUtils.isAutoCacheAvailable(childMenu, (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(identifier)));
            if ("hpub".equalsIgnoreCase(type)) {
                if (AppUtils.isHpubAvailLocally(identifier)) {
                    setItemOnline();
                } else {
                    // An hpub not stored locally is usable only when online.
                    if (!AppUtils.isInternetAvailableOnDevice()) {
                        setItemOffline();
                    } else {
                        setItemOnline();
                    }
                }
            } else if (!AppUtils.isInternetAvailableOnDevice() && !autoCacheAvailable && !"menu".equalsIgnoreCase(type)) {
                setItemOffline();
            } else {
                setItemOnline();
            }
        }

        /**
         * Restores full opacity and clickability on the row and the four action icons.
         */
        private void setItemOnline() {
            podCastItem.setAlpha(1.0f);
            itemView.setClickable(true);
            ivSave.setClickable(true);
            ivShare.setClickable(true);
            ivDownload.setClickable(true);
            ivPlay.setClickable(true);

        }

        private void setItemOffline() {
            // The row is dimmed to half opacity and the row and four icons stop taking clicks;
            // offlineAvail's clickability is left as it was.
            podCastItem.setAlpha(0.5f);
            itemView.setClickable(false);
            ivSave.setClickable(false);
            ivShare.setClickable(false);
            ivDownload.setClickable(false);
            ivPlay.setClickable(false);
        }
    }
}
