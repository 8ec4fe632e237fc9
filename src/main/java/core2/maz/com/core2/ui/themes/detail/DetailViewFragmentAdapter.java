/*
 * Supplies one DetailViewItemFreagment per item to a ViewPager. Each fragment's arguments hold the
 * whole list, its page position, the section index and the item's layout. Pages the pager
 * instantiates are tracked by position and dropped when destroyed, so getRegisteredFragment
 * returns null for any page not currently alive. notifyAdapter swaps in a new list and has the
 * pager rebuild its pages.
 */
package core2.maz.com.core2.ui.themes.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

public class DetailViewFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Live page fragments keyed by pager position; filled in instantiateItem and cleared in
     * destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private Context context;
    private ArrayList<Menu> menus;
    private int sectionIdentifier;
    private DetailViewFragment detailViewFragment;

    public DetailViewFragmentAdapter(Context context, ArrayList<Menu> menus, int sectionIdentifier, FragmentManager fm, DetailViewFragment detailViewFragment) {
        super(fm);
        this.context = context;
        this.sectionIdentifier = sectionIdentifier;
        this.menus = menus;
        this.detailViewFragment = detailViewFragment;
    }

    @Override
    public Fragment getItem(int position) {

        if (menus == null || menus.isEmpty())
            return null;
        return getFragment(menus.get(position), position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem can return a fragment restored by the FragmentManager instead of a
        // new one from getItem, so registration happens here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages.
        return !AppUtils.isEmpty(menus) && menus.size() > 0 ? menus.size() : 0;
    }

    public DetailViewItemFreagment getFragment(Menu menu, int currentFragmentPos) {
        Bundle bundle = new Bundle();
        // Each page receives the full list under "menu" and picks its own item using "position".
        bundle.putSerializable("menu", menus);
        bundle.putInt("position", currentFragmentPos);
        bundle.putInt("sectionIdentifier", sectionIdentifier);
        bundle.putString("fragmentIdentifier", menu.getLayout());
        DetailViewItemFreagment detailViewItemFreagment = new DetailViewItemFreagment();
        detailViewItemFreagment.setArguments(bundle);
        return detailViewItemFreagment;
    }

    public void notifyAdapter(ArrayList<Menu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }


}
