/*
 * Fixed bundle of a menu list, an ItemNAd list and a header count, set only by the constructor.
 * The lists are kept by reference, so caller edits show through the getters.
 */
package core2.maz.com.core2.data.model;

import java.util.ArrayList;

public class NoHeaderMenuList {
    ArrayList<Menu> menus = null;
    int headerCount = 0;
    ArrayList<ItemNAd> itemNAds = null;
    public NoHeaderMenuList(ArrayList<Menu> menus,ArrayList<ItemNAd> itemNAds, int headerCount) {
        this.headerCount = headerCount;
        this.menus = menus;
        this.itemNAds = itemNAds;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public ArrayList<ItemNAd> getItemNAds() {
        return itemNAds;
    }

    public ArrayList<Menu> getMenus() {
        return menus;
    }
}
