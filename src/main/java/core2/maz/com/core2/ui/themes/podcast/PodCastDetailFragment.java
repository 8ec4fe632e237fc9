/*
 * Shows the detail screen for one podcast episode inside a parent fragment. It looks up the
 * episode from the "parentId" argument, fills the custom header plus the title, date and summary
 * views, and sends header taps to play/pause, save or share. Playback state arrives through local
 * broadcasts that are registered in onResume and unregistered in onPause; they update the header's
 * play state and progress. The static PodCastFragment.isPodCastDetailOpen flag is true from
 * onCreate until onDestroy. mContext is the parent fragment's context and is cast to MainActivity
 * for navigation, dialogs and lock checks, so the host must be a MainActivity.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.fragments.ParentBaseFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.Utils;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;

import java.util.ArrayList;

public class PodCastDetailFragment extends ParentBaseFragment implements View.OnClickListener {


    @BindView(R.id.customPodCastDetailHeader)
    CustomPodCastDetailHeader customPodCastDetailHeader;

    @BindView(R.id.tvDetailDate)
    TextView tvDetailDate;
    @BindView(R.id.tvDetailSummary)
    TextView tvDetailSummary;
    @BindView(R.id.tvDetailTitle)
    TextView tvDetailTitle;
    /**
     * Cached root view: onCreateView inflates only once and reuses it after the view is torn down,
     * but ButterKnife rebinds the fields on every call.
     */
    private View view;
    ArrayList<ItemNAd> itemNAds = null;
    /**
     * position comes from the arguments and is passed on to click and save handlers;
     * sectionIdentifier is copied from the parent BaseFragment and used for hiding the banner and
     * for the CTA display.
     */
    private int position, sectionIdentifier;
    /**
     * Starts as the "list" argument and is replaced by the children of the episode's parent once
     * the episode is found.
     */
    private ArrayList<Menu> menus;
    private Menu menu = null;
    private Context mContext;
    private Typeface headerTypeFace;
    /**
     * Identifier the player last reported as playing, or "" after a pause; onClick compares it
     * with menu to choose between pause and play.
     */
    private String menuIdentifier;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate, and again in onResume and
        // setUserVisibleHint whenever the screen becomes visible.
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        PodCastFragment.isPodCastDetailOpen = true;
        // Assumes this fragment is hosted by a parent fragment whose context is the MainActivity
        // used by every later cast.
        mContext = getParentFragment().getContext();
        // A font lookup failure is caught and leaves headerTypeFace null, so setDynamicFonts keeps
        // the layout's default title font.
        if (!AppUtils.isEmpty(mContext))
            try {
                headerTypeFace = FontManger.getTypeface(FontManger.getHeaderFontName(mContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_podcast_detail_fragment, container, false);
        }
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "list" argument is only a fallback: it is overwritten below whenever the "parentId"
        // lookup finds an item.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        position = getArguments().getInt("position");
        menu = AppFeedManager.getItem(getArguments().getString("parentId"));
        if (null != menu) {
            menus = AppFeedManager.getMenus(AppFeedManager.getParent(menu.getIdentifier()).getIdentifier());
        }
        // The cast requires the parent fragment to be a BaseFragment.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        // When no item is found, the header and text views keep their layout defaults, and the
        // later play, save and share handlers receive a null menu.
        if (null != menu) {
            customPodCastDetailHeader.setData(menu);
            setData(menu);
        }

        customPodCastDetailHeader.ivDetailHeader.setOnClickListener(this);
        customPodCastDetailHeader.ivSave.setOnClickListener(this);
        customPodCastDetailHeader.ivShare.setOnClickListener(this);
        customPodCastDetailHeader.ivPlay.setOnClickListener(this);
    }


    private void setData(Menu menu) {
        tvDetailDate.setText(AudioUtil.getDateLabel(menu));
        tvDetailTitle.setText(menu.getTitle());
        setDescriptionData(menu);
        setDynamicFonts();
    }


    /**
     * The summary is treated as HTML; on API 24 and later flag 0 selects legacy parsing, and
     * LinkMovementMethod makes embedded links tappable. A null summary leaves the view untouched.
     */
    private void setDescriptionData(Menu menu) {
        String description = menu.getSummary();
        if (description != null) {
            Spanned htmlText;
            if (Build.VERSION.SDK_INT >= 24) {
                htmlText = Html.fromHtml(description, 0);
            } else htmlText = Html.fromHtml(description);
            tvDetailSummary.setText(htmlText);
            tvDetailSummary.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Only the title receives the header font; the date and summary keep theirs.
     */
    private void setDynamicFonts() {
        if (!AppUtils.isEmpty(headerTypeFace)) {
            tvDetailTitle.setTypeface(headerTypeFace);
        }
    }


    /**
     * Types "vid", "fake" and "live" (the last compared ignoring case) open through
     * handleClickEvent with 30 and "row_click". For "audio", a play request first goes through
     * handleClickEvent with 70 and "audio_click", then toggles playback only if the parent is
     * unlocked; a pause skips both checks. Example: isPause true calls only handlePlayPause(id,
     * true). Any other type does nothing.
     */
    public void onPlayClickedEvent(Menu menu, int position, boolean isPause) {
        if ("vid".equals(menu.getType()) || "live".equalsIgnoreCase(menu.getType()) || "fake".equals(menu.getType())) {
            ((MainActivity) mContext).handleClickEvent(menu.getIdentifier(), (MainActivity) mContext, menus, position, 30, "", false, false, true, null, "row_click", false);
        } else if ("audio".equals(menu.getType())) {
            if (!isPause)
                ((MainActivity) mContext).handleClickEvent(menu.getIdentifier(), (MainActivity) mContext, menus, position, 70, "", false, false, true, null, "audio_click", false);
            if (!PurchaseHelper.getInstance().isLocked(AppFeedManager.getParent(menu.getIdentifier())) || isPause)
                ((MainActivity) mContext).handlePlayPause(menu.getIdentifier(), isPause);
        }
    }

    //Audio Click event start
    public void onAudioClickMenuItem(final int position, String parentItemIdentifier) {
        // The play is posted 300 ms later on the calling thread's looper, and the item is read
        // from menus at that time.
        if (position > -1 && null != menus && menus.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Menu menu = menus.get(position);
                    onPlayClickedEvent(menu, position, false);
                }
            }, 300);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The banner for this section is hidden on every visibility change. Becoming visible
        // forces portrait; becoming hidden allows full-sensor rotation only when the device has
        // auto-rotate on.
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            if (getParentFragment() != null && getParentFragment().getActivity() != null)
                ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
            if (isVisibleToUser) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (Utils.isAutoRotateEnable(getActivity()))
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                else
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Reapplies the episode to the header on resume so that changes made while the screen was away
     * are shown.
     */
    private void refreshHeaderData() {
        if (customPodCastDetailHeader != null && menu != null)
            customPodCastDetailHeader.setData(menu);
    }

    @Override
    public void onResume() {
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The header is refreshed before the receiver is registered, and the play state is then
        // resynced from MainActivity.audioIdentifier, because broadcasts sent while the fragment
        // was paused were not received.
        refreshHeaderData();
        super.onResume();
        registerReceiver();
        updatePlayerItem(MainActivity.audioIdentifier);
        if (getParentFragment() != null && getParentFragment().getActivity() != null)
            ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
        // CTA handling runs only when both the sibling list and the episode are available, using
        // the episode's parent.
        if (null != menus && !menus.isEmpty() && null != menu)
            displayCtaHandling(menus, AppFeedManager.getParent(menu.getIdentifier()), sectionIdentifier, true);
    }


    @Override
    public void onPause() {
        // Restores the rotation rule for screens behind this one, then unregisters the receiver so
        // a paused fragment gets no player updates; this pairs with registerReceiver in onResume.
        if (getActivity() != null) {
            if (Utils.isAutoRotateEnable(getActivity()))
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            else
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the open flag so PodCastFragment can tell that the detail screen is gone.
        PodCastFragment.isPodCastDetailOpen = false;
        super.onDestroy();
    }

    /**
     * Listens for the three player actions that the receiver below handles.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("player_play");
        filter.addAction("player_pause");
        filter.addAction("player_progress");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
    }

    /**
     * Stores the identifier so that onClick can later decide whether a tap pauses or plays.
     */
    public void updatePlayerItem(String identifier) {
        menuIdentifier = identifier;
        // When menu is set, the header shows "playing" only when the identifier equals
        // this episode's, ignoring case.
        if (menu != null)
            customPodCastDetailHeader.updatePlayPause(menu.getIdentifier().equalsIgnoreCase(identifier));
    }


    /**
     * A play broadcast records the identifier both here and in the static
     * MainActivity.audioIdentifier, so it survives until the next onResume; a pause clears both to
     * "". Progress is applied only when the broadcast's identifier matches this episode, ignoring
     * case.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "player_play":
                        String identifierPlay = intent.getStringExtra("keyIdentifier");
                        MainActivity.audioIdentifier = identifierPlay;
                        updatePlayerItem(identifierPlay);
                        break;
                    case "player_pause":
                        MainActivity.audioIdentifier = "";
                        updatePlayerItem("");
                        break;
                    case "player_progress":
                        String identifier = intent.getStringExtra("keyIdentifier");
                        // Missing progress or remaining-time extras default to 0.
                        int progress = intent.getIntExtra("keyProgress", 0);
                        int remainingTime = intent.getIntExtra("keyRemaining", 0);
                        if (menu != null && menu.getIdentifier().equalsIgnoreCase(identifier)) {
                            customPodCastDetailHeader.updateProgress(progress, remainingTime);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The header image and the play button share one handler. With no connection and no
        // offline copy, an alert is shown. Otherwise the tap pauses when the player's current
        // identifier matches this episode, for example "abc" playing and the episode "ABC" gives
        // isPlaying true; any other case starts playback.
        switch (v.getId()) {
            case R.id.ivDetailHeader:
            case R.id.ivPlay:
                boolean isPlaying = false;
                if (!AppUtils.isInternetAvailableOnDevice() && !AppUtils.isAudioAvailableOffline(menu)) {
                    UiUtil.showAlertDialog((MainActivity) mContext, mContext.getString(R.string.no_internet_msg), false);
                } else {
                    isPlaying = !AppUtils.isEmpty(menuIdentifier) && menuIdentifier.equalsIgnoreCase(menu.getIdentifier());
                    onPlayClickedEvent(menu, position, isPlaying);
                }
                break;
            // A tap is never a forced save, so the login prompt below can appear.
            case R.id.ivSave:
                onSavedIconClickEvent(menu, position, false);
                break;
            case R.id.ivShare:
                handleShare(menu);
                break;
        }
    }

    /**
     * Whatever position is passed, the item saved is this fragment's episode; a negative position
     * is ignored.
     */
    @Override
    public void onSaveMenuItemClick(int position, String parentItemIdentifier, boolean isForceSave) {
        if (position > -1) {
            onSavedIconClickEvent(menu, position, isForceSave);
        }
    }


    /**
     * Items of type "menu" are checked for a lock themselves; all other types are checked through
     * their parent. Checks run in this order: no connection shows an alert. Login is prompted when
     * the user is not authenticated, the save is not forced, login was not skipped forever, the
     * item is not already saved and sync is on. An unlocked item is toggled. A locked item is
     * toggled if metering allows it. Otherwise the locked-save alert is shown. Example: a
     * logged-out user tapping an already saved item skips the login prompt and unsaves it.
     */
    public void onSavedIconClickEvent(Menu menu, int position, boolean isForceSave) {
        Menu parentMenu = AppFeedManager.getParent(menu.getIdentifier());
        boolean isLocked = !"menu".equalsIgnoreCase(menu.getType()) ? (((MainActivity) getActivity()).isLocked(parentMenu)) : (((MainActivity) mContext).isLocked(menu));
        if (AppUtils.isInternetAvailableOnDevice()) {
            if (!PersistentManager.isUserAuthenticationDone() && !isForceSave
                    && !PersistentManager.getForeverSkip() && (null == CachingManager.getSaveList() || !CachingManager.getSaveList().contains(menu.getIdentifier())) && AppUtils.isUserSyncOn()) {
                ((MainActivity) mContext).launchLoginActivity(position, "shave_click", menu.getIdentifier(), "");
            } else if (!isLocked) {
                handleSaveAction(menu);
            } else if (MeteringManager.isMeteringExist() && MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menu.getIdentifier())) {
                handleSaveAction(menu);
            } else {
                UiUtil.showAlertDialog((Activity) mContext, mContext.getString(R.string.feed_locked_save_msg), false);
            }
        } else {
            UiUtil.showAlertDialog((MainActivity) mContext, mContext.getString(R.string.no_internet_msg), false);
        }
    }

    /**
     * Toggles the save: an item already in a non-empty save list is removed (task code 2), and
     * anything else is added (code 1). With a null or empty list the task is built from the
     * identifier instead of the Menu. Each path refreshes the icon and logs an analytics event.
     */
    private void handleSaveAction(Menu menu) {
        if (null != CachingManager.getSaveList() && !CachingManager.getSaveList().isEmpty()) {
            if (!CachingManager.getSaveList().contains(menu.getIdentifier())) {
                new HandleSaveAsynkTask(menu, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AppUtils.addSaveitem(menu);
                handleSaveStatus(menu);
                GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));

            } else {
                new HandleSaveAsynkTask(menu, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AppUtils.removeSaveitem(menu);
                handleSaveStatus(menu);
                GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", menu.getTitle());
            }
        } else {
            new HandleSaveAsynkTask(menu.getIdentifier(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.addSaveitem(menu);
            handleSaveStatus(menu);
            GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
        }
    }

    /**
     * Runs after the save list is updated, so the icon shows the new state: filled when saved,
     * hollow when not.
     */
    private void handleSaveStatus(Menu clickedMenu) {
        int iconResource;
        boolean isMenuSaved;
        if (null != CachingManager.getSaveList() && !CachingManager.getSaveList().isEmpty() && CachingManager.getSaveList().contains(clickedMenu.getIdentifier())) {
            iconResource = R.drawable.save_inner_holo_white;
            isMenuSaved = true;
        } else {
            iconResource = R.drawable.saved_hollow_icon_white;
            isMenuSaved = false;
        }
        CachingManager.setSaveOrUnSavedIcon(customPodCastDetailHeader.ivSave, isMenuSaved, iconResource, mContext);
    }


    /**
     * Uses the same lock rule as saving. A locked item can be shared only when metering exists and
     * allows it. Items of type "menu" share the app; everything else is shared as an article.
     */
    public void handleShare(Menu menu) {
        Menu parentMenu = AppFeedManager.getParent(menu.getIdentifier());
        boolean isLocked = !"menu".equalsIgnoreCase(menu.getType()) ? (((MainActivity) mContext).isLocked(parentMenu)) : (((MainActivity) mContext).isLocked(menu));
        if (isLocked && (!MeteringManager.isMeteringExist() || !MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menu.getIdentifier()))) {
            UiUtil.showAlertDialog((Activity) mContext, mContext.getString(R.string.feed_locked_share_msg), false);
        } else {
            if ("menu".equalsIgnoreCase(menu.getType())) {
                AppUtils.shareApp(mContext, menu.getTitle(), menu, false);
            } else {
                AppUtils.shareArticle(menu, mContext, false);
            }
        }

    }


}
