package core2.maz.com.core2.features.feedrefresh;

import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

/**
 * What a theme fragment shows: its rows (with ads, when it builds them), its menus, the parent
 * section and the callback that rebinds the fragment after a refresh.
 */
public class RefreshModel {
    private ArrayList<ItemNAd> itemNAds;
    private ArrayList<Menu> menus;
    private Menu parent;
    private RefreshFeed refreshFeed;

    /**
     * The lists are stored as given, not copied, so changes the caller makes to them show through
     * the getters.
     */
    public RefreshModel(ArrayList<ItemNAd> itemNAds, ArrayList<Menu> menus, Menu parent, RefreshFeed refreshFeed) {
        this.itemNAds = itemNAds;
        this.menus = menus;
        this.parent = parent;
        this.refreshFeed = refreshFeed;
    }

    public ArrayList<ItemNAd> getItemNAds() {
        return itemNAds;
    }

    public ArrayList<Menu> getMenus() {
        return menus;
    }

    public Menu getParent() {
        return parent;
    }
}
