/*
 * Supplies one detail fragment per menu entry to a fragment pager. Each fragment receives the
 * whole menu list, its own position, the section identifier and that entry's layout. Attached
 * fragments are indexed by position so callers can reach them through getRegisteredFragment.
 * notifyAdapter swaps the list and bumps a generation counter that goes into getItemId, so
 * fragments cached under earlier ids are not reused after the data changes.
 */
package core2.maz.com.core2.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import core2.maz.com.core2.fragments.DetailViewItemFreagment;
import core2.maz.com.core2.model.Menu;

import java.util.ArrayList;

public class DetailViewFragmentAdapter extends FragmentPagerAdapter {

    private Context context;
    private ArrayList<Menu> menus;
    private int sectionIdentifier;
    /**
     * Incremented by notifyAdapter and placed in the upper 32 bits of every item id.
     */
    private long generation;
    /**
     * Filled by instantiateItem and emptied by destroyItem, so it only holds fragments the pager
     * currently has.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public DetailViewFragmentAdapter(Context context, ArrayList<Menu> menus,
                                     int sectionIdentifier, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.sectionIdentifier = sectionIdentifier;
        this.menus = menus;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Remove the stored reference to the fragment
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages.
        return (menus != null && !menus.isEmpty()) ? menus.size() : 0;
    }

    public DetailViewItemFreagment getFragment(Menu menu, int position) {
        Bundle bundle = new Bundle();
        // The full list goes into every fragment, with position telling it which entry is its own.
        bundle.putSerializable("menu", menus);
        bundle.putInt("position", position);
        bundle.putInt("sectionIdentifier", sectionIdentifier);
        bundle.putString("fragmentIdentifier", menu.getLayout());
        DetailViewItemFreagment fragment = new DetailViewItemFreagment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        if (menus != null && !menus.isEmpty()) {
            return getFragment(menus.get(position), position);
        }
        return null;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Example: generation 1 and position 2 give 0x100000002, an id different from the 2 used
        // before the first notifyAdapter.
        return (generation << 32) | position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged makes the pager drop and re-create
        // all of them.
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Recorded after super returns, which may be an existing fragment re-attached rather than
        // a new one from getItem.
        registeredFragments.put(position, fragment);
        return fragment;
    }


    public void notifyAdapter(ArrayList<Menu> menus) {
        this.menus = menus;
        generation++;
        notifyDataSetChanged();
    }

}
