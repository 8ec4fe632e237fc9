package core2.maz.com.core2.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.themes.carousel.CarouselFragment;
import core2.maz.com.core2.ui.themes.detail.DetailViewFragment;
import core2.maz.com.core2.ui.themes.grid.GridFragment;
import core2.maz.com.core2.ui.themes.modular.ModularFragment;
import core2.maz.com.core2.ui.themes.podcast.PodCastFragment;
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * One page of the main screen's pager: it hosts the theme fragments of one section in a stack
 * (kept in CachingManager's fragment stacks under the section's index). The first entry shows the
 * section itself; tapping a submenu pushes its feed, and back pops it again.
 */
public class BaseFragment extends Fragment {

    /**
     * This is also the key of this page's stack in CachingManager, so two pages with the same
     * identifier share one stack.
     */
    public int sectionIdentifier;
    private Menu section;

    /**
     * The fields are set directly and also written to the arguments. onCreate reads them back from
     * the arguments, so they survive the fragment being re-created.
     */
    public static BaseFragment newInstance(int sectionIdentifier, Menu section) {
        BaseFragment fragment = new BaseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sectionIdentifier", sectionIdentifier);
        bundle.putSerializable("section", section);
        fragment.setArguments(bundle);
        fragment.sectionIdentifier = sectionIdentifier;
        fragment.section = section;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionIdentifier = getArguments().getInt("sectionIdentifier");
            section = (Menu) getArguments().getSerializable("section");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Stack<Fragment> stack = getStack();
        // An empty stack means this section has never been shown, so its root feed is pushed. A
        // null section leaves the page empty.
        if (stack.isEmpty()) {
            if (section != null) {
                replaceFragment(section.getTitle(), sectionIdentifier, AppFeedManager.getMenus(section.getIdentifier()),
                        section.getLayout(), section.getIdentifier());
            }
        } else {
            // The stack outlives this view, so a rebuilt view shows the feed that was on top
            // before instead of starting again at the root.
            replaceFragment(stack.peek());
        }
    }

    /**
     * The pager tells only this page when it becomes visible; the feed on top hears it too, so it
     * can set the toolbar, CTA and banner for its section.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            // Only the fragment currently in sectionContainer is told; lower entries in the stack
            // are not attached.
            Fragment top = getChildFragmentManager().findFragmentById(R.id.sectionContainer);
            if (top != null) {
                top.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /**
     * Pushes the feed of parentId, shown in the theme its layout names.
     */
    public void replaceFragment(String title, int sectionIdentifier, ArrayList<Menu> list, String layout, String parentId) {
        Fragment fragment = getThemeFragment(layout);
        // A new theme fragment is made on every push, and its arguments are set before any
        // transaction adds it.
        fragment.setArguments(getBundle(title, list, parentId));
        pushFragment(fragment, title);
    }

    /**
     * Module feeds show their modules in ModularFragment.
     */
    public void replaceFragment(String title, int sectionIdentifier, ArrayList<Menu> list, String layout, Menu model, MainActivity activity) {
        replaceFragment(title, sectionIdentifier, list, "module", model.getIdentifier());
    }

    /**
     * Opens the feed parentId on the way to its item itemId (a deep link); the item itself is
     * opened by the caller.
     */
    public void replaceFragment(String title, int sectionIdentifier, ArrayList<Menu> list, String layout, String itemId,
                                MainActivity activity, String parentId) {
        replaceFragment(title, sectionIdentifier, list, layout, parentId);
    }

    /**
     * Pushes one feed of a deep-link path.
     */
    public void replaceAndFragment(String title, String identifier, int sectionIdentifier, ArrayList<Menu> list, String layout,
                                   MainActivity activity) {
        replaceFragment(title, sectionIdentifier, list, layout, identifier);
    }

    /**
     * Shows a fragment that is already in this section's stack.
     */
    public void replaceFragment(Fragment fragment) {
        // Without a view there is no sectionContainer to replace into. pushFragment has already
        // put the fragment on the stack, so onViewCreated shows it once the view exists.
        if (isAdded() && getView() != null) {
            // Allowing state loss avoids the IllegalStateException that commit() throws after
            // onSaveInstanceState. The stack in CachingManager still records what should be shown.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.sectionContainer, fragment).commitAllowingStateLoss();
        }
    }

    private void pushFragment(Fragment fragment, String title) {
        // The push comes first so that the stack's top always matches the fragment being shown.
        getStack().push(fragment);
        replaceFragment(fragment);
        // The title is only set when the host is a MainActivity; any other host keeps its current
        // title.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTitle(title, sectionIdentifier);
        }
    }

    private Bundle getBundle(String title, ArrayList<Menu> list, String parentId) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("list", list);
        bundle.putString("parentId", parentId);
        // This uses the page's own field, not the sectionIdentifier parameter passed to
        // replaceFragment.
        bundle.putInt("sectionIdentifier", sectionIdentifier);
        return bundle;
    }

    /**
     * The match ignores case. A null or unknown layout falls through to RecyclerFragment, because
     * equalsIgnoreCase(null) is false.
     */
    private Fragment getThemeFragment(String layout) {
        if ("grid".equalsIgnoreCase(layout)) {
            return new GridFragment();
        } else if ("carousel".equalsIgnoreCase(layout)) {
            return new CarouselFragment();
        } else if ("detail".equalsIgnoreCase(layout)) {
            return new DetailViewFragment();
        } else if ("podcast".equalsIgnoreCase(layout)) {
            return new PodCastFragment();
        } else if ("module".equalsIgnoreCase(layout)) {
            return new ModularFragment();
        }
        return new RecyclerFragment();
    }

    /**
     * The map and the per-section stack are created on first use, so this never returns null.
     */
    private Stack<Fragment> getStack() {
        HashMap<Integer, Stack<Fragment>> stacks = CachingManager.getFragmentStack();
        if (stacks == null) {
            stacks = new HashMap<>();
            CachingManager.setFragmentStack(stacks);
        }
        Stack<Fragment> stack = stacks.get(sectionIdentifier);
        if (stack == null) {
            stack = new Stack<>();
            stacks.put(sectionIdentifier, stack);
        }
        return stack;
    }
}
