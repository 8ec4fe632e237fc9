/*
 * Supplies one carousel item fragment per menu entry to a fragment pager. Each fragment is passed
 * the whole menu list, its position and the section identifier. Attached fragments are tracked by
 * position in registeredFragments for getRegisteredFragment. notifyAdapter replaces the list and
 * notifies the pager. Item ids stay at their default, the position, so a fragment already created
 * for a position is reused with its earlier arguments.
 */
package core2.maz.com.core2.ui.themes.carousel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

public class CarouselFragmentAdapter extends FragmentPagerAdapter {

    private Context context;
    private ArrayList<Menu> menus;
    private int sectionIdentifier;
    /**
     * Filled by instantiateItem and emptied by destroyItem, so it holds only attached fragments.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public CarouselFragmentAdapter(Context context, ArrayList<Menu> menus, int sectionIdentifier, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.menus = menus;
        this.sectionIdentifier = sectionIdentifier;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Remove the stored reference to the fragment
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Unlike getItem, this expects a non-null list.
        return menus.size();
    }

    public CarouselItemFragment getFragment(int position) {
        CarouselItemFragment fragment = new CarouselItemFragment();
        Bundle bundle = new Bundle();
        // The full list is stored under "menus", with position selecting this fragment's entry.
        bundle.putSerializable("menus", menus);
        bundle.putInt("position", position);
        bundle.putInt("sectionIdentifier", sectionIdentifier);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public Fragment getItem(int position) {
        if (menus == null || menus.isEmpty()) {
            return null;
        }
        return getFragment(position);

    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // May be an existing fragment re-attached, not one just built by getItem.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public void notifyAdapter(ArrayList<Menu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the pager adapter's own notification.
        super.notifyDataSetChanged();
    }
}
