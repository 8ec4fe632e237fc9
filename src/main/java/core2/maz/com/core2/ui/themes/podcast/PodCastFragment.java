/*
 * Shows a podcast section as a header plus a list of episodes and handles what the user does to
 * each row. onCreateView resolves the list and its parent from the arguments, builds a RefreshFeed
 * callback, and builds a PodCastAdapter that calls back into the row, play, save and share
 * handlers here. Between onResume and onPause a local broadcast receiver keeps the adapter's
 * playing row and progress in step with the player. MainActivity.audioIdentifier serves as the
 * shared record of what is playing. A pull-to-refresh fetches the parent again and rebuilds the
 * adapter through the same callback.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.feedrefresh.MazSwipeRefreshLayout;
import core2.maz.com.core2.features.feedrefresh.PullToRefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshModel;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.fragments.ParentBaseFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Podcast theme: the section's header (when featured) above its episodes. Play, save, share and
 * download act on a row; tapping a playable row opens its PodCastDetailFragment in the section's
 * stack, a submenu opens as its own feed. The rows follow the player's play, pause and progress
 * broadcasts, and a pull reloads the feed.
 */
public class PodCastFragment extends ParentBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static boolean isPodCastDetailOpen = false;

    /**
     * Items shown as rows. They are replaced from AppFeedManager when a parent resolves or a
     * refresh finishes, and the click handlers read them by position.
     */
    private ArrayList<Menu> menus;
    /**
     * Section whose items are listed. It is null when neither the parentId argument nor the first
     * item resolves one, and then refresh is disabled.
     */
    private Menu parent;
    private int sectionIdentifier;
    /**
     * Comes from the parent fragment and is cast to MainActivity wherever the activity is needed,
     * so the host must be a MainActivity.
     */
    private Context mContext;
    private RecyclerView recyclerView;
    private CustomPodCastHeader customPodCastHeader;
    private MazSwipeRefreshLayout swipeRefreshLayout;
    private PodCastAdapter adapter;
    private RefreshFeed refreshFeed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment must be hosted as a child fragment, because getParentFragment() must be
        // non-null here.
        mContext = getParentFragment().getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_podcast_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        customPodCastHeader = view.findViewById(R.id.customPodCastHeader);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The passed list is only a fallback; a resolvable parentId replaces it below.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        parent = AppFeedManager.getItem(getArguments().getString("parentId"));
        // Example: if parentId resolves, menus is reloaded from the feed for that id. If it does
        // not resolve and the list is [a, b], parent becomes a's parent. With an empty or missing
        // list, both stay as they are.
        if (parent != null) {
            menus = AppFeedManager.getMenus(parent.getIdentifier());
        } else if (menus != null && !menus.isEmpty()) {
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());
        }
        // The parent fragment must be a BaseFragment. Its section id keys the fragment stack, back
        // handling and analytics calls.
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Runs when a pull-to-refresh finishes. It always stops the spinner, then reloads menus
        // using the parent it is handed rather than the field.
        refreshFeed = new RefreshFeed() {
            @Override
            public void finishRefresh(Menu parent) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (parent != null && !TextUtils.isEmpty(parent.getIdentifier())) {
                    menus = AppFeedManager.getMenus(parent.getIdentifier());
                    // The fragment may have been detached while the request ran; rebuilding then
                    // would touch views that are no longer shown.
                    if (isAdded()) {
                        setAdapter();
                    }
                }
            }
        };
        setAdapter();
        return view;
    }

    /**
     * Builds a fresh adapter over the current menus every time. The header is filled only when a
     * parent is known; otherwise it keeps what it showed before.
     */
    private void setAdapter() {
        if (parent != null) {
            customPodCastHeader.setData(parent);
        }
        adapter = new PodCastAdapter(mContext, menus, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts reach the adapter only while the
        // fragment is resumed.
        registerReceiver();
        if (adapter != null) {
            // Catches up on plays and pauses that happened while the receiver was off.
            adapter.updatePlayerItem(MainActivity.audioIdentifier);
        }
        if (getParentFragment() != null && getParentFragment().getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getParentFragment().getActivity();
            mainActivity.handleBackButton(sectionIdentifier, menus);
            if (parent != null) {
                mainActivity.screenLogEvent(parent, sectionIdentifier);
            }
        }
        // Banner and call-to-action handling is skipped for an empty or missing list.
        if (menus != null && !menus.isEmpty()) {
            displayBannerHandling(parent, sectionIdentifier);
            displayCtaHandling(menus, parent, sectionIdentifier, true);
        }
    }

    @Override
    public void onPause() {
        // Must match the registration in onResume; it is the same receiver instance.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onPause();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("player_play");
        filter.addAction("player_pause");
        filter.addAction("player_progress");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
    }

    /**
     * Player broadcasts move the playing row and its progress; a play also records the playing
     * identifier in MainActivity.audioIdentifier, a pause clears it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts can arrive before an adapter exists, and such broadcasts are dropped.
            if (action == null || adapter == null) {
                return;
            }
            switch (action) {
                case "player_play":
                    MainActivity.audioIdentifier = intent.getStringExtra("keyIdentifier");
                    adapter.updatePlayerItem(MainActivity.audioIdentifier);
                    break;
                case "player_pause":
                    // An empty string, not null, marks that nothing is playing, and the same value
                    // clears the adapter's playing row.
                    MainActivity.audioIdentifier = "";
                    adapter.updatePlayerItem("");
                    break;
                case "player_progress":
                    // Missing extras default to 0 for both the progress and the remaining values.
                    adapter.updatePlayerItemProgress(intent.getStringExtra("keyIdentifier"), intent.getIntExtra("keyProgress", 0), intent.getIntExtra("keyRemaining", 0));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A submenu opens as its own feed, a playable episode opens its detail page, and any other
     * item opens by its type.
     */
    public void onRowClickedEvent(Menu menu, int position) {
        // The type checks differ in case handling: menu and live ignore case, while audio, vid and
        // fake must match exactly.
        String type = menu.getType();
        if ("menu".equalsIgnoreCase(type)) {
            ((BaseFragment) getParentFragment()).replaceFragment(menu.getTitle(), sectionIdentifier, AppFeedManager.getMenus(menu.getIdentifier()), menu.getLayout(), menu.getIdentifier());
        } else if ("audio".equals(type) || "vid".equals(type) || "live".equalsIgnoreCase(type) || "fake".equals(type)) {
            openDetail(menu, position);
        } else {
            // Example: type PDF gives 20 because that test ignores case, while type Image gives 10
            // because the image test is case-sensitive.
            int format;
            if ("pdf".equalsIgnoreCase(type) || "apdf".equalsIgnoreCase(type)) {
                format = 20;
            } else if ("image".equals(type)) {
                format = 40;
            } else {
                format = 10;
            }
            ((MainActivity) mContext).handleClickEvent(menu.getIdentifier(), (MainActivity) mContext, menus, position, format, "", false, false, true, null, "row_click", false);
        }
    }

    /**
     * Pushes the episode's detail page onto the section's stack, so back returns to this list.
     */
    private void openDetail(Menu menu, int position) {
        PodCastDetailFragment fragment = new PodCastDetailFragment();
        Bundle bundle = new Bundle();
        // The detail page gets the whole list and the position. It also gets the episode's own
        // identifier under the parentId key.
        bundle.putSerializable("list", menus);
        bundle.putInt("position", position);
        bundle.putString("parentId", menu.getIdentifier());
        bundle.putString("title", menu.getTitle());
        bundle.putInt("sectionIdentifier", sectionIdentifier);
        fragment.setArguments(bundle);
        HashMap<Integer, Stack<Fragment>> stacks = CachingManager.getFragmentStack();
        // The page is pushed only when the section already has a stack; the replace below runs
        // either way.
        if (stacks != null && stacks.get(sectionIdentifier) != null) {
            stacks.get(sectionIdentifier).push(fragment);
        }
        ((BaseFragment) getParentFragment()).replaceFragment(fragment);
    }

    public void onPlayClickedEvent(Menu menu, int position, boolean isPause) {
        // Video, live and fake items go through handleClickEvent with format 30. Audio uses 70 and
        // also toggles the player. Any other type does nothing.
        if ("vid".equals(menu.getType()) || "live".equalsIgnoreCase(menu.getType()) || "fake".equals(menu.getType())) {
            ((MainActivity) mContext).handleClickEvent(menu.getIdentifier(), (MainActivity) mContext, menus, position, 30, "", false, false, true, null, "row_click", false);
        } else if ("audio".equals(menu.getType())) {
            // A pause skips handleClickEvent and only reaches handlePlayPause.
            if (!isPause)
                ((MainActivity) mContext).handleClickEvent(menu.getIdentifier(), (MainActivity) mContext, menus, position, 70, "", false, false, true, null, "audio_click", false);
            // A pause always goes through, so a lock never stops the user from pausing.
            if (!PurchaseHelper.getInstance().isLocked(AppFeedManager.getParent(menu.getIdentifier())) || isPause)
                ((MainActivity) mContext).handlePlayPause(menu.getIdentifier(), isPause);
        }
    }

    @Override
    public void onSaveMenuItemClick(int position, String parentItemIdentifier, boolean isForceSave) {
        // Positions outside the list, such as -1 or menus.size(), are ignored rather than thrown
        // on.
        if (position > -1 && menus != null && position < menus.size()) {
            onSavedIconClickEvent(menus.get(position), position, isForceSave);
        }
    }

    /**
     * Signed-out users go to login first (unless forced, always skipped, already saved or sync
     * off); a locked episode saves only when metering allows it.
     */
    public void onSavedIconClickEvent(Menu menu, int position, boolean isForceSave) {
        Menu parentMenu = AppFeedManager.getParent(menu.getIdentifier());
        // A menu is checked for a lock on itself; any other item is checked on its parent section.
        boolean isLocked = !"menu".equalsIgnoreCase(menu.getType()) ? ((MainActivity) mContext).isLocked(parentMenu) : ((MainActivity) mContext).isLocked(menu);
        // Being offline is reported first, before any login or lock rule applies.
        if (!AppUtils.isInternetAvailableOnDevice()) {
            UiUtil.showAlertDialog((MainActivity) mContext, mContext.getString(R.string.no_internet_msg), false);
        } else if (!PersistentManager.isUserAuthenticationDone() && !isForceSave && !PersistentManager.getForeverSkip()
                && (null == CachingManager.getSaveList() || !CachingManager.getSaveList().contains(menu.getIdentifier())) && AppUtils.isUserSyncOn()) {
            ((MainActivity) mContext).launchLoginActivity(position, "shave_click", menu.getIdentifier(), "");
        } else if (!isLocked || (MeteringManager.isMeteringExist() && MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menu.getIdentifier()))) {
            handleSaveAction(menu);
        } else {
            UiUtil.showAlertDialog((Activity) mContext, mContext.getString(R.string.feed_locked_save_msg), false);
        }
    }

    private void handleSaveAction(Menu menu) {
        // Toggles the item. One already in the save list is removed with task mode 2; otherwise it
        // is saved with mode 1. The in-memory list is updated right after the task starts.
        if (null != CachingManager.getSaveList() && CachingManager.getSaveList().contains(menu.getIdentifier())) {
            new HandleSaveAsynkTask(menu, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.removeSaveitem(menu);
            GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", menu.getTitle());
        } else {
            new HandleSaveAsynkTask(menu, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.addSaveitem(menu);
            GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
        }
        // Redraws every row so the save icons reflect the new list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sharing a locked item is refused unless metering exists and allows it. Unlike saving, no
     * connectivity or login check comes first.
     */
    public void handleShare(Menu menu) {
        Menu parentMenu = AppFeedManager.getParent(menu.getIdentifier());
        boolean isLocked = !"menu".equalsIgnoreCase(menu.getType()) ? ((MainActivity) mContext).isLocked(parentMenu) : ((MainActivity) mContext).isLocked(menu);
        if (isLocked && (!MeteringManager.isMeteringExist() || !MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menu.getIdentifier()))) {
            UiUtil.showAlertDialog((Activity) mContext, mContext.getString(R.string.feed_locked_share_msg), false);
        } else if ("menu".equalsIgnoreCase(menu.getType())) {
            AppUtils.shareApp(mContext, menu.getTitle(), menu, false);
        } else {
            AppUtils.shareArticle(menu, mContext, false);
        }
    }

    @Override
    public void onRefresh() {
        // Without a parent there is nothing to refetch, so the spinner is stopped at once instead
        // of spinning forever.
        if (parent != null) {
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(parent);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public RefreshModel getDisplayedItems() {
        // Returns the current list, parent and refresh callback; the first slot is always null
        // here.
        return new RefreshModel(null, menus, parent, refreshFeed);
    }
}
