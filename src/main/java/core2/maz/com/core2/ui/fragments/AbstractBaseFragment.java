/*
 * Base class for the section feed fragments. It declares the deep-link, missing-article and save
 * callbacks that each subclass must implement, and gives shared helpers that decide whether
 * MainActivity shows the CTA and the banner for a level. The helpers reach MainActivity through
 * the parent fragment's activity, so they expect the fragment to sit inside another fragment
 * hosted by MainActivity; otherwise the cast or getParentFragment fails.
 */
package core2.maz.com.core2.ui.fragments;

import android.support.v4.app.Fragment;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.feedrefresh.RefreshModel;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

public abstract class AbstractBaseFragment extends Fragment {

    /**
     * Optional hooks: the click does nothing and getDisplayedItems returns null unless a subclass
     * overrides them.
     */
    public void onClickMenuItem(int position, String type) {}
    public abstract void onDeepLinkTypeForOther(String url, int level);
    public abstract void onDeepLinkEventType(String jsonObject);
    public abstract void onDeepLinkForHPub(String url);
    public abstract void articleDoesNotExistOpenContentUrl(String url, String title);
    public abstract void onSaveMenuItemClick(int position, String type, boolean willSkipLogin);
    public RefreshModel getDisplayedItems() { return null; }

    protected boolean isFeedOpen(ArrayList<Menu> subMenues) {
        // Only the first item is checked. A first item of type "pdf", "apdf" or "menu" gives
        // false, a first item of type "article" gives true, and a null or empty list gives false.
        return (subMenues != null && subMenues.size() > 0 && !"menu".equalsIgnoreCase(subMenues.get(0).getType())
                && !"pdf".equalsIgnoreCase(subMenues.get(0).getType())
                && !"apdf".equalsIgnoreCase(subMenues.get(0).getType()));
    }

    public void displayCtaHandling(ArrayList<Menu> subMenues, Menu menu, int level, boolean isClickFromPortrait) {
        // Only the first item that is not an ad or header decides, and with only ads or headers
        // nothing changes. Precedence is the Bloomberg flag, then a menu-type item (hide), a
        // portrait click, portrait orientation, and otherwise hide. handleCta always receives the
        // parent menu, not the item that was checked.
        for (Menu menue : subMenues) {
            if ("ad".equalsIgnoreCase(menue.getType()) || "header".equalsIgnoreCase(menue.getType()))
                continue;
            if (AppConstants.isBloomberg())
                ((MainActivity) getParentFragment().getActivity()).handleCta(menu, level, false);
            else if ("menu".equalsIgnoreCase(menue.getType())) {
                ((MainActivity) getParentFragment().getActivity()).hideCta(level);
            } else if (isClickFromPortrait) {
                ((MainActivity) getParentFragment().getActivity()).handleCta(menu, level, false);
            } else if (AppUtils.isDeviceInPortraitView()) {
                ((MainActivity) getParentFragment().getActivity()).handleCta(menu, level, false);
            } else {
                ((MainActivity) getActivity()).hideCta(level);
            }
            // Stops after the deciding item so the CTA is set once per call.
            break;
        }
    }

    public void displayBannerHandling(Menu menu, int level) {
        // The banner shows only for a menu with a banner id; a null menu hides it.
        if (menu != null && menu.getBannerId() != null)
            ((MainActivity) getParentFragment().getActivity()).showBanner(level, menu);
        else
            ((MainActivity) getParentFragment().getActivity()).hideBanner(level);
    }
}
