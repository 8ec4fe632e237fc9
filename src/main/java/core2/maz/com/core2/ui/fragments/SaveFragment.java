/*
 * Displays the signed-in user's saved articles in a RecyclerView and switches between a plain list
 * and a centered edge-view carousel depending on the AppConstants flavor flag. Items come from
 * CachingManager.getSaveItemList(); getSaveFeedAsynkTask fills that cache by calling
 * ApiManager.getSaveArticlesFromServer() off the main thread and then rebinds. onCreateView starts
 * that fetch for authenticated users, while onResume and setUserVisibleHint rebind from whatever
 * the cache already holds. An empty list shows textNoItem with the feed's configured text and
 * color, and MainActivity is told to show or hide the call-to-action bar for this section. The
 * deep-link and menu-click callbacks do nothing here.
 */
package core2.maz.com.core2.ui.fragments;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.themes.recycler.adapters.EdgeViewAdapter;
import core2.maz.com.core2.ui.themes.recycler.adapters.ListViewAdapter;
import core2.maz.com.core2.utills.customviews.EdgeViewCenterLayoutManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;

import java.util.ArrayList;

public class SaveFragment extends AbstractBaseFragment  {

    public static boolean isLaunchLoginActivity = false;

    /**
     * Saved items last read from the cache; null until a load finds a list, and setAdapter does
     * nothing while it is null.
     */
    private ArrayList<Menu> menus;
    private Menu ctaMenu;
    private RecyclerView recyclerView;
    private TextView textNoItem;
    private RelativeLayout rootLayout;

    private String title;
    /**
     * Comes from the "sectionIdentifier" argument, which Bundle.getInt turns into 0 when absent.
     * It is passed to the adapters, the back-button and CTA calls, and screen logging.
     */
    private int sectionIdentifier;
    ListViewAdapter listViewAdapter = null;
    private EdgeViewAdapter edgeViewAdapter = null;

    private EdgeViewCenterLayoutManager edgeViewCenterLayoutManager;

    /**
     * The isAdded check keeps getActivity() non-null for the MainActivity cast. The CTA is shown
     * only when metering allows it in the saved section and this fragment's menu is visible;
     * otherwise it is hidden for this section.
     */
    private void displayCtaHandling() {
        if(isAdded()) {
            if (MeteringManager.isCtaVisbleInSavedSection() && isMenuVisible()) {
                ((MainActivity) getActivity()).showCtaForSaveSection();
            }else{
                ((MainActivity) getActivity()).hideCta(this.sectionIdentifier);
            }
        }
   }

    /**
     * Uses the feed's saved-section text and color when they are non-empty, and the default string
     * and color otherwise. When there is no cached feed at all, both defaults are used.
     */
    private void displayEmptyTextHandling(){
        if(isAdded()) {
            Feed appFeed = CachingManager.getAppFeed();
            if (appFeed != null) {
                textNoItem.setText(TextUtils.isEmpty(appFeed.getSavedEmptyText()) ?
                        getResources().getString(R.string.default_saved_text) : appFeed.getSavedEmptyText());
                textNoItem.setTextColor(TextUtils.isEmpty(appFeed.getSavedTextColor()) ?
                        ContextCompat.getColor(getContext(), R.color.default_empty_message_text_color) : Color.parseColor(appFeed.getSavedTextColor()));
            } else {
                textNoItem.setText(getResources().getString(R.string.default_saved_text));
                textNoItem.setTextColor(ContextCompat.getColor(getContext(), R.color.default_empty_message_text_color));
            }
            textNoItem.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a new adapter on every call. Copying menus into an ArrayList<ItemNAd> compiles
     * because Menu is a subtype of ItemNAd, and both adapters take that list type.
     */
    private void setAdapter() {
        if (menus != null && getActivity() != null) {
            ArrayList<ItemNAd> menusListForCta = new ArrayList<ItemNAd>(menus);
            if (AppConstants.isBloomberg()) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                listViewAdapter = new ListViewAdapter(menusListForCta, getActivity(), this, sectionIdentifier, true);
                recyclerView.setAdapter(listViewAdapter);
            } else {
                // A fresh EdgeViewCenterLayoutManager is made each time, and the item width and
                // image height it reports are handed to the EdgeViewAdapter for sizing its cells.
                edgeViewCenterLayoutManager = new EdgeViewCenterLayoutManager(getActivity());
                recyclerView.setLayoutManager(edgeViewCenterLayoutManager);
                int itemWidthOfEdgeViewItem = edgeViewCenterLayoutManager.getWidthOfItemView();
                int itemHeightOfEdgeViewItem =edgeViewCenterLayoutManager.getHeightOfImageView();
                edgeViewAdapter = new EdgeViewAdapter(getActivity(), menusListForCta, itemWidthOfEdgeViewItem, itemHeightOfEdgeViewItem, this, this.sectionIdentifier, true);
                recyclerView.setAdapter(edgeViewAdapter);
            }

        }

    }


    @Override
    public void onDeepLinkTypeForOther(String deepLinkFor, int sectionIdentifier) {
    }

    @Override
    public void onDeepLinkForHPub(String uuid) {

    }

    @Override
    public void onDeepLinkEventType(String mUuid) {

    }

    @Override
    public void onClickMenuItem(int position, String action) {

    }

    /**
     * The stored layout manager is set back first, then setAdapter rebuilds the adapter. Outside
     * the flavor this replaces the layout manager and recomputes the item dimensions; both
     * orientations take the same path.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        recyclerView.setLayoutManager(edgeViewCenterLayoutManager);
        if (AppUtils.isDeviceInPortraitView()) {
            setAdapter();
        }else{
            setAdapter();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void articleDoesNotExistOpenContentUrl(String imageUrl, String contentUrl) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.save_fragment_layout, container, false);
        rootLayout = (RelativeLayout)view.findViewById(R.id.rootLayout);
        if (getArguments() != null) {
            this.sectionIdentifier = getArguments().getInt("sectionIdentifier");
        }

        // Background: a cached feed without a saved-section color uses its primary color, one with
        // the color uses that color. With no feed, CachingManager.getPrimaryColor is given the
        // null feed and the context.
        if (CachingManager.getAppFeed() != null && TextUtils.isEmpty(CachingManager.getAppFeed().getSavedBgColor())) {
            rootLayout.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));
        }else if(CachingManager.getAppFeed() != null && !TextUtils.isEmpty(CachingManager.getAppFeed().getSavedBgColor())){
            rootLayout.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getSavedBgColor()));
        }else{
            rootLayout.setBackgroundColor(CachingManager.getPrimaryColor(CachingManager.getAppFeed(), getContext()));
        }

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        textNoItem = (TextView)view.findViewById(R.id.textNoItem);
        // Created here so onConfigurationChanged has a layout manager to set even before
        // setAdapter has run.
        edgeViewCenterLayoutManager = new EdgeViewCenterLayoutManager(getActivity());
        // Only authenticated users trigger a server fetch, and false means no progress dialog is
        // shown during it.
        if (PersistentManager.isUserAuthenticationDone()) {
            refreshSaveArticle(false);
        }
        return view;
    }


    /**
     * Does nothing for a negative position or when metering refuses saving or sharing for this
     * action.
     */
    @Override
    public void onSaveMenuItemClick(int position, String action, boolean willSkipLogin) {
        // Simulates a tap on the row's save icon. findViewHolderForAdapterPosition returns null
        // for rows not laid out; those are skipped.
        if (position > -1 && MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, action)) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                ImageView imageViewSave = (ImageView) viewHolder.itemView.findViewById(R.id.imageViewSave);
                imageViewSave.performClick();
            }
        }
    }


    /**
     * handleBackButton is called with an empty list before super.onResume(). After that, an
     * authenticated user with cached items gets them bound and the empty message hidden; otherwise
     * the adapter is cleared and the empty message shown. The CTA state is updated whether or not
     * the user is signed in.
     */
    @Override
    public void onResume() {
        ((MainActivity) getActivity()).handleBackButton(this.sectionIdentifier, new ArrayList<>());
        super.onResume();
        if(isAdded()) {
            if (getActivity() != null && PersistentManager.isUserAuthenticationDone()) {
                ((MainActivity) getActivity()).sendLoginUserDetailToFabricCrashAnalytics();
                if (CachingManager.getSaveItemList() != null && !CachingManager.getSaveItemList().isEmpty()) {
                    menus = CachingManager.getSaveItemList();
                    textNoItem.setVisibility(View.GONE);
                    setAdapter();
                } else {
                    refreshAdapter();
                    displayEmptyTextHandling();
                }
            }
            displayCtaHandling();
        }
    }

    /**
     * This can run before onCreateView, so textNoItem and recyclerView are null-checked. Becoming
     * visible ends the "FeedOpen" timed event and logs a "Saved Section" screen view.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isAdded()) {
            GoogleAnalyaticHandler.endTimedEvent("FeedOpen");
            ((MainActivity)getActivity()).logScreenView("Saved Section", SaveFragment.this.sectionIdentifier);
            if(PersistentManager.isUserAuthenticationDone()) {
                // An empty cached list still reaches setAdapter and binds an empty adapter, while
                // a null list leaves setAdapter with nothing to do.
                menus = CachingManager.getSaveItemList();
                if (menus != null && !menus.isEmpty()) {
                    if (textNoItem != null) {
                        textNoItem.setVisibility(View.GONE);
                    }
                }else{
                    if (textNoItem != null) {
                        displayEmptyTextHandling();
                    }
                }

                if (recyclerView != null) {
                    setAdapter();
                }
            }
            displayCtaHandling();
        }
    }

    /**
     * Either branch detaches the RecyclerView's adapter and shows the empty message;
     * listViewAdapter itself is kept as it is.
     */
    public void refreshAdapter() {
        if (listViewAdapter !=null) {
            recyclerView.setAdapter(null);
            displayEmptyTextHandling();
        }else {
            if (listViewAdapter == null) {
                recyclerView.setAdapter(null);
            }
            displayEmptyTextHandling();
        }
    }



    /**
     * Each call starts a new task; isLoader only decides whether a progress dialog is shown while
     * it runs.
     */
    public void refreshSaveArticle(boolean isLoader) {
        new getSaveFeedAsynkTask(isLoader).execute();
    }


    /**
     * Declared as an inner class so onPostExecute, which runs on the main thread, can update this
     * fragment's fields and views.
     */
    class getSaveFeedAsynkTask extends AsyncTask<Void, Void, Void> {

        boolean isLoader;
        Dialog dialog;

        public getSaveFeedAsynkTask(boolean mIsLoader) {
            this.isLoader = mIsLoader;
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any failure is swallowed, and onPostExecute then works from whatever the cache
                // holds.
                ApiManager.getSaveArticlesFromServer();
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            UiUtil.dismissDialog(dialog);
            super.onPostExecute(aVoid);
            // Only a non-empty cached list rebinds the view; an empty or missing result leaves the
            // screen unchanged.
            if (CachingManager.getSaveItemList()!= null && !CachingManager.getSaveItemList().isEmpty()) {
                menus = CachingManager.getSaveItemList();
                if (menus != null && !menus.isEmpty()) {
                    if (textNoItem != null) {
                        textNoItem.setVisibility(View.GONE);
                    }
                }else{
                    if (textNoItem != null) {
                        displayEmptyTextHandling();
                    }
                }
                setAdapter();
            }

        }

        @Override
        protected void onPreExecute() {
            // The dialog is created only for loader requests while the fragment is attached to an
            // activity.
            if (getActivity() != null && isLoader) {
                dialog = UiUtil.showProgressDialog(getActivity());
            }
            super.onPreExecute();

        }
    }

}
