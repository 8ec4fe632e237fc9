/*
 * Shows one section's menu items as pages in a ViewPager, with ad items removed from the list
 * before the adapter is built. onCreateView reads the section from the parent BaseFragment and the
 * list from the arguments, then setAdapter builds the adapter and may schedule opening the default
 * page. onResume reattaches the adapter at lastPos, logs feed and screen events and chooses the
 * CTA through MainActivity. Each page scroll state change saves the current page and chooses the
 * CTA again, and onStop ends the timed events.
 */
package core2.maz.com.core2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.adapter.DetailViewFragmentAdapter;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

public class DetailViewFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private ArrayList<Menu> menus; //holds all the data
    private int sectionIdentifier;
    private ViewPager viewPager;
    private DetailViewFragmentAdapter detailViewFragmentAdapter = null;
    public boolean isDefault = false;
    /**
     * Parent menu of the first item, set once in onCreateView.
     */
    private Menu parent = null;
    /**
     * Page index saved on each scroll state change and restored by refreshAdapter.
     */
    private int lastPos = 0;

    /**
     * Opens the default item once, if this section is currently shown
     */
    private void openDefaultSectionHandling() {
        if (menus == null || menus.size() == 0 || getActivity() == null) return;
        for (int i = 0; i < menus.size(); i++) {
            final Menu _menu = menus.get(i);
            boolean isDefault = AppUtils.isSmartPhone(getActivity()) ? _menu.isDefault() : _menu.isTabletDefault();
            // Opens only when MainActivity's pager is showing this section and the identifier has
            // not been recorded yet.
            if (isDefault && ((MainActivity) getActivity()).viewPager.getCurrentItem() == sectionIdentifier && !AppFeedManager.isDefaultStateGetForSpecificTheme(_menu.getIdentifier())) {

                final int num = i;
                // Runs 100 ms later: it moves to the page, asks that page's registered fragment to
                // open its own default, then records the identifier.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(num, true);
                        Fragment fragment = detailViewFragmentAdapter.getRegisteredFragment(num);
                        // The fragment may not be registered yet, in which case only the page move
                        // and the record happen.
                        DetailViewItemFreagment detailViewItemFreagment = fragment == null ? null : (DetailViewItemFreagment) fragment;
                        if (detailViewItemFreagment != null) {
                            detailViewItemFreagment.openDefaultSectionHandling();
                        }
                        AppFeedManager.setIsDefaultStateGetForSpecificTheme(_menu.getIdentifier());
                    }
                }, 100);
                // Only the first default item in list order is scheduled.
                break;
            }
        }
    }

    /**
     * refresh the detail view adapter
     */
    private void refreshAdapter() {
        // An existing adapter is reused; a new one is built only when none exists.
        if (detailViewFragmentAdapter == null) {
            menus = AppUtils.getListWithoutAd(menus);
            detailViewFragmentAdapter = new DetailViewFragmentAdapter(getActivity(), menus, sectionIdentifier, getChildFragmentManager());
        }
        viewPager.setAdapter(detailViewFragmentAdapter);
        // Returns to the page saved by onPageScrollStateChanged, or to page 0 at first.
        viewPager.setCurrentItem(lastPos);
    }

    /**
     * set custom adapter for detail view
     */
    private void setAdapter() {
        // Building the adapter needs the child fragment manager, so a detached fragment skips it.
        if (!isAdded()) return;
        //set adapter with list
        menus = AppUtils.getListWithoutAd(menus);
        detailViewFragmentAdapter = new DetailViewFragmentAdapter(getActivity(), menus, sectionIdentifier, getChildFragmentManager());
        viewPager.setAdapter(detailViewFragmentAdapter);
        openDefaultSectionHandling();
    }

    protected boolean isFeedOpen(ArrayList<Menu> menuList) {
        // Example: an empty list gives false, a first item of type "menu" gives false, and a first
        // item of type "pdf" gives true.
        return menuList != null && menuList.size() > 0 && !"menu".equalsIgnoreCase(menuList.get(0).getType());
    }

    public void notifyAdapter() {
        if (detailViewFragmentAdapter != null)
            detailViewFragmentAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.detail_view_layout, container, false);
        sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        // The arguments must be set, since getArguments is used without a null check.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        if (menus != null && !menus.isEmpty())
            parent = AppFeedManager.getParent(menus.get(0).getIdentifier());

        setAdapter();
        return rootView;
    }

    /**
     * this event is generated on page scrolling
     *
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {

        //handle CTA
        lastPos = viewPager.getCurrentItem();
        Menu menuData = null;
        // Only the first item that is not a header or an ad decides: for "menu", "pdf" or "apdf"
        // the CTA uses the current page's item, otherwise the parent of that first item. Example:
        // for [header, pdf A, pdf B] on page 1 the CTA uses pdf B.
        for (Menu menu : menus) {
            if ("header".equalsIgnoreCase(menu.getType())) {
                continue;
            } else if ("ad".equalsIgnoreCase(menu.getType())) {
                continue;
            } else if ("menu".equalsIgnoreCase(menu.getType()) || "pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                menuData = menus.get(viewPager.getCurrentItem());
                ((MainActivity) getParentFragment().getActivity()).handleCta(menuData, sectionIdentifier);
                break;
            } else {
                menuData = AppFeedManager.getParent(menu.getIdentifier());
                ((MainActivity) getParentFragment().getActivity()).handleCta(menuData, sectionIdentifier);
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    public void onProgressUpdate() {
        // Looks up the child fragment registered by the adapter for the current page.
        Fragment fragment = detailViewFragmentAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        DetailViewItemFreagment detailViewItemFreagment = fragment instanceof DetailViewItemFreagment ? (DetailViewItemFreagment) fragment : null;
        // The current page is refreshed only when its identifier has an entry in progressMap and
        // its fragment is registered.
        if (AppFeedManager.progressMap != null && !AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menus.get(viewPager.getCurrentItem()).getIdentifier()) && detailViewItemFreagment != null) {
            detailViewItemFreagment.refreshItem();
        }
    }

    @Override
    public void onResume() {
        // The existing adapter is notified first, then reattached to the pager at lastPos.
        notifyAdapter();
        refreshAdapter();
        super.onResume();
        if (getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).endTimedEvent(sectionIdentifier);
        }
        if (parent != null && getParentFragment().getActivity() != null) {
            ((MainActivity) getParentFragment().getActivity()).screenLogEvent(parent, sectionIdentifier);
        }
        ((MainActivity) getParentFragment().getActivity()).handleBackButton(sectionIdentifier, menus);
        ((MainActivity) getParentFragment().getActivity()).expandToolbar(sectionIdentifier);

        if (menus != null && !menus.isEmpty()) {

            Menu menuData;

            if (menus != null && !menus.isEmpty()) {
                if (menus.get(0) != null && !"menu".equalsIgnoreCase(menus.get(0).getType()) && parent != null) {
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent.getTitle(), sectionIdentifier);
                }
                // The event taking the parent menu is logged only when no metering category info
                // is stored.
                if (isFeedOpen(menus) && TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo()))
                    ((MainActivity) getParentFragment().getActivity()).logFeedOpenedEvent(parent, sectionIdentifier);
            }

            ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
            // The same choice as in onPageScrollStateChanged picks the CTA for this section on
            // resume.
            for (Menu menu : menus) {
                if ("header".equalsIgnoreCase(menu.getType())) {
                    continue;
                } else if ("ad".equalsIgnoreCase(menu.getType())) {
                    continue;
                } else if ("menu".equalsIgnoreCase(menu.getType()) || "pdf".equalsIgnoreCase(menu.getType()) || "apdf".equalsIgnoreCase(menu.getType())) {
                    menuData = menus.get(viewPager.getCurrentItem());
                    ((MainActivity) getParentFragment().getActivity()).handleCta(menuData, sectionIdentifier);
                    break;
                } else {
                    menuData = AppFeedManager.getParent(menu.getIdentifier());
                    ((MainActivity) getParentFragment().getActivity()).handleCta(menuData, sectionIdentifier);
                    break;
                }
            }
        }
    }

    @Override
    public void onStop() {

        // The time-in-feed event is ended only for a feed list; "FeedOpen" is ended on every stop.
        if (isFeedOpen(menus)) {
            MParticleHandler.endTimeInFeedEvent();
        }
        MParticleHandler.endTimedEvent("FeedOpen");
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
