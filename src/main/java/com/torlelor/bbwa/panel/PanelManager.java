package com.torlelor.bbwa.panel;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.debug.DebugUtils;

/**
 *
 * This class provides a way to manage panel fragments that need to slide over main fragments, or
 * larger fragments that need to be properly transitioned between.
 *
 *
 */
public class PanelManager {

    private final static String TAG = PanelManager.class.getSimpleName();

    private View mainContainer;
    private View sideContainer;
    private View overlay;
    private View largeSideContainer;
    private View bottomContainer;


    private boolean isMainDisplayed = false;
    private boolean isSideDisplayed = false;
    private boolean isLargeSideDisplayed = false;
    private boolean isBotttomDisplayed = false;

    private Class<?> displayedClass = null;

    public enum PANEL_CONTAINER {
        MAIN_CONTAINER,
        SIDE_CONTAINER,
        LARGE_SIDE_CONTAINER,
        BOTTOM_CONTAINER;
    }

    /**
     * Constructs a fragment stack manager with():<br />
     *
     * Defined main container (Fragment container) <br />
     * Defined side container (Fragment container) <br />
     * Defined overlay (generally black or translucent) which is initially hidden<br />
     * Defined large side container (Fragment container)
     *
     * @param mainContainer The main content container (fragment container)
     * @param sideContainer The side container (fragment container)
     * @param overlay The overlay (generally black or translucent) which is initially hidden
     * @param largeSideContainer The large side container (fragment container) - When comfortable as LARGE panel
     */
    public PanelManager(View mainContainer, View sideContainer,
                        View overlay, View largeSideContainer) {
        this.mainContainer = mainContainer;
        this.sideContainer = sideContainer;

        this.overlay = overlay;
        this.largeSideContainer = largeSideContainer;
    }

    /**
     * Constructs a fragment stack manager with():<br />
     *
     * @param mainContainer The main content container (fragment container)
     * @param sideContainer The side container (fragment container)
     * @param overlay The overlay (generally black or translucent) which is initially hidden
     * @param largeSideContainer The large side container (fragment container) - When comfortable as LARGE panel
     * @param bottomContainer The bottom container (fragment container)
     */
    public PanelManager(View mainContainer, View sideContainer,
                        View overlay, View largeSideContainer,
                        View bottomContainer) {
        this.mainContainer = mainContainer;
        this.sideContainer = sideContainer;

        this.overlay = overlay;
        this.largeSideContainer = largeSideContainer;

        this.bottomContainer = bottomContainer;
    }

    /**
     * Constructs a fragment stack manager with():<br />
     *
     * Defined main container (Fragment container) <br />
     * Defined side container (Fragment container) <br />
     * Defined overlay (generally black or translucent) which is initially hidden<br />
     *
     * @param mainContainer The main content container (Fragment container)
     * @param sideContainer The side container (Fragment container)
     * @param overlay The overlay (generally black or translucent) which is initially hidden
     */
    public PanelManager(View mainContainer, View sideContainer, View overlay) {
        // Leaves the bottom container null, so BOTTOM_CONTAINER requests are ignored.
        this(mainContainer, sideContainer, overlay, null);
    }

    /**
     * Clears the large side and bottom containers to null, which disables those targets in
     * showPanel.
     */
    public void setViews(View mainContainer, View sideContainer, View overlay) {
        setViews(mainContainer, sideContainer, overlay, null, null);
    }

    /**
     * Replaces the views without touching the displayed flags, so flags may refer to views that
     * were swapped out.
     */
    public void setViews(View mainContainer, View sideContainer, View overlay,
                         View largeSideContainer, View bottomContainer) {
        this.mainContainer = mainContainer;
        this.sideContainer = sideContainer;
        this.overlay = overlay;
        this.largeSideContainer = largeSideContainer;
        this.bottomContainer = bottomContainer;
    }

    /**
     * True while any container is marked displayed, including during the hide animation's
     * remaining playback, since flags clear at hide start.
     */
    public boolean isDisplayed() {
        return (isMainDisplayed || isSideDisplayed || isLargeSideDisplayed || isBotttomDisplayed);
    }

    /**
     * True if any of the four containers currently holds a fragment tagged with this simple class
     * name.
     */
    public boolean isDisplayingFragment(FragmentManager fm, String simpleClassName) {
        return (isDisplayingFragment(fm, mainContainer, simpleClassName) ||
                isDisplayingFragment(fm, sideContainer, simpleClassName) ||
                isDisplayingFragment(fm, largeSideContainer, simpleClassName) ||
                isDisplayingFragment(fm, bottomContainer, simpleClassName));
    }

    /**
     * Looks up by the fragment's simple class name, the same tag showChildFragment commits under,
     * so two classes with one simple name collide.
     */
    private boolean isDisplayingFragment(FragmentManager fm, View container, Fragment fragment) {
        return isDisplayingFragment(fm, container, fragment.getClass().getSimpleName());
    }

    private boolean isDisplayingFragment(FragmentManager fm, View container, String simpleClassName) {
        boolean result = false;

        if (container != null) {
            Fragment fragment = fm.findFragmentByTag(simpleClassName);

            String containerSCN = null;
            Object tag = container.getTag();
            // The tag is set to the fragment's Class in showChildFragment and cleared to null on
            // hide, so any other tag type counts as empty.
            if (tag != null && tag instanceof Class<?>) {
                containerSCN = ((Class<?>)tag).getSimpleName();
            }

            // A fragment counts as shown here only if the manager's tag lookup finds it, its class
            // is the last one shown, and the container's tag class has the same simple name; a
            // null container never matches.
            boolean isInContainer = (fragment != null) ? fragment.getClass().equals(displayedClass) && simpleClassName.equals(containerSCN) : false;

            if (isInContainer) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The generic showPanel method to be called from the activity so that the manager can
     * handle the fragments appropriately in the main, side, large side or bottom view
     *
     * @param fm The Fragment Manager, usually obtained from getFragmentManager()
     * @param fragment The panel to display based on the menu item selected or other logic
     * @param container Given an enumerated set of choices, which container this panel should be displayed in
     * @param menuInterface For a listener to call back to with menu press interaction
     *
     * @see #isDisplayed()
     */
    public void showPanel(final FragmentManager fm, final Fragment fragment,
                          PANEL_CONTAINER container,
                          final PanelInterface menuInterface) {

        // Any null argument makes the call a no-op, as does a requested container whose view is
        // null.
        if (fm != null && fragment != null && menuInterface != null) {
            if (container == PANEL_CONTAINER.SIDE_CONTAINER && sideContainer != null) {

                // A different fragment already in the side container is swapped in place; the same
                // fragment falls through to the next branches.
                if (isSideDisplayed && !isDisplayingFragment(fm, sideContainer, fragment)) {
                    // Swap in the side fragment
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.SIDE_CONTAINER, PANEL_CONTAINER.SIDE_CONTAINER, menuInterface);
                }
                else if (isMainDisplayed) {
                    // Swap side into main
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.MAIN_CONTAINER, PANEL_CONTAINER.SIDE_CONTAINER, menuInterface);
                }
                else if (isLargeSideDisplayed) {
                    // Swap side into large side
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, PANEL_CONTAINER.SIDE_CONTAINER, menuInterface);
                }
                else if (isBotttomDisplayed) {
                    // Swap side into bottom
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.BOTTOM_CONTAINER, PANEL_CONTAINER.SIDE_CONTAINER, menuInterface);
                }
                else if (!isSideDisplayed) {

                    showChildFragment(fm, fragment, PANEL_CONTAINER.SIDE_CONTAINER, menuInterface, null, false);

                    if (overlay != null) {
                        // Tapping the overlay hides every displayed container, not just the one
                        // shown here.
                        overlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hidePanel(fm, menuInterface);
                            }
                        });

                        Animation animation = AnimationUtils.loadAnimation(overlay.getContext(), android.R.anim.fade_in);
                        animation.setInterpolator(new DecelerateInterpolator(2));
                        overlay.setAnimation(animation);
                        overlay.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (container == PANEL_CONTAINER.MAIN_CONTAINER && mainContainer != null) {

                if (isMainDisplayed && !isDisplayingFragment(fm, mainContainer, fragment)) {
                    // Swap in the main fragment
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.MAIN_CONTAINER, PANEL_CONTAINER.MAIN_CONTAINER, menuInterface);
                }
                else if (isSideDisplayed) {
                    // Swap main into side
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.SIDE_CONTAINER, PANEL_CONTAINER.MAIN_CONTAINER, menuInterface);
                }
                else if (isLargeSideDisplayed) {
                    // Swap main into large side
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, PANEL_CONTAINER.MAIN_CONTAINER, menuInterface);
                }
                else if (isBotttomDisplayed) {
                    // Swap main into bottom
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.BOTTOM_CONTAINER, PANEL_CONTAINER.MAIN_CONTAINER, menuInterface);
                }
                else if (!isMainDisplayed) {

                    showChildFragment(fm, fragment, PANEL_CONTAINER.MAIN_CONTAINER, menuInterface, null, false);

                    if (overlay != null) {
                        overlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hidePanel(fm, menuInterface);
                            }
                        });

                        Animation animation = AnimationUtils.loadAnimation(overlay.getContext(), android.R.anim.fade_in);
                        animation.setInterpolator(new DecelerateInterpolator(2));
                        overlay.setAnimation(animation);
                        overlay.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (container == PANEL_CONTAINER.LARGE_SIDE_CONTAINER && largeSideContainer != null) {

                if (isLargeSideDisplayed && !isDisplayingFragment(fm, largeSideContainer, fragment)) {
                    // Swap in the large side fragment
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, menuInterface);
                }
                else if (isMainDisplayed) {
                    // Swap large side into main
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.MAIN_CONTAINER, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, menuInterface);
                }
                else if (isSideDisplayed) {
                    // Swap large side into side
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.SIDE_CONTAINER, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, menuInterface);
                }
                else if (isBotttomDisplayed) {
                    // Swap large side into bottom
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.BOTTOM_CONTAINER, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, menuInterface);
                }
                else if (!isLargeSideDisplayed) {

                    // Display
                    showChildFragment(fm, fragment, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, menuInterface, null, false);

                    if (overlay != null) {
                        overlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hidePanel(fm, menuInterface);
                            }
                        });

                        Animation animation = AnimationUtils.loadAnimation(overlay.getContext(), android.R.anim.fade_in);
                        animation.setInterpolator(new DecelerateInterpolator(2));
                        overlay.setAnimation(animation);
                        overlay.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (container == PANEL_CONTAINER.BOTTOM_CONTAINER && bottomContainer != null) {

                if (isBotttomDisplayed && !isDisplayingFragment(fm, bottomContainer, fragment)) {
                    // Swap in the bottom fragment
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.BOTTOM_CONTAINER, PANEL_CONTAINER.BOTTOM_CONTAINER, menuInterface);
                }
                else if (isMainDisplayed) {
                    // Swap bottom into main
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.MAIN_CONTAINER, PANEL_CONTAINER.BOTTOM_CONTAINER, menuInterface);
                }
                else if (isSideDisplayed) {
                    // Swap bottom into side
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.SIDE_CONTAINER, PANEL_CONTAINER.BOTTOM_CONTAINER, menuInterface);
                }
                else if (isLargeSideDisplayed) {
                    // Swap bottom into large side
                    swapPanelFragment(fm, fragment, PANEL_CONTAINER.LARGE_SIDE_CONTAINER, PANEL_CONTAINER.BOTTOM_CONTAINER, menuInterface);
                }
                else if (!isBotttomDisplayed) {

                    // Display
                    showChildFragment(fm, fragment, PANEL_CONTAINER.BOTTOM_CONTAINER, menuInterface, null, false);

                    if (overlay != null) {
                        overlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hidePanel(fm, menuInterface);
                            }
                        });

                        Animation animation = AnimationUtils.loadAnimation(overlay.getContext(), android.R.anim.fade_in);
                        animation.setInterpolator(new DecelerateInterpolator(2));
                        overlay.setAnimation(animation);
                        overlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The generic hidePanel method to be called from the activity so that the manager can
     * handle the fragments appropriately in the main, side, large side or bottom view
     *
     * @param fm Fragment Manager, usually obtained from getFragmentManager()
     * @param menuInterface For a listener to call back to with menu press interaction
     *
     */
    public void hidePanel(final FragmentManager fm, final PanelInterface menuInterface) {
        hidePanel(fm, menuInterface, false);
    }

    /**
     * The generic hidePanel method to be called from the activity so that the manager can
     * handle the fragments appropriately in the main, side, large side or bottom view
     *
     * @param fm Fragment Manager, usually obtained from getFragmentManager()
     * @param menuInterface For a listener to call back to with menu press interaction
     * @param removeImmediately Whether or not to remove the fragment right away instead of after the hide animation
     */
    public void hidePanel(final FragmentManager fm, final PanelInterface menuInterface, final boolean removeImmediately) {
        // Does nothing when no container is displayed, so the overlay is left as is.
        if (isMainDisplayed || isSideDisplayed || isLargeSideDisplayed || isBotttomDisplayed) {

            if (mainContainer != null && isMainDisplayed) {
                // The tag must be read before hideChildFragment, which clears it to null.
                final Class<?> tag = (Class<?>) mainContainer.getTag();

                // Update the selected list item for the fragment (if tagged for it)
                hideChildFragment(PANEL_CONTAINER.MAIN_CONTAINER, menuInterface, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // For the main container only, onHidePanel fires after the animation
                        // solely when not removing immediately; the other containers call it in
                        // both cases, so with removeImmediately they report twice.
                        if (!removeImmediately) {
                            if (tag != null) {
                                removeFragmentByTag(fm, tag.getSimpleName());
                            }

                            if (menuInterface != null)
                                menuInterface.onHidePanel();
                        }
                    }
                }, tag);

                // With removeImmediately the fragment goes at once while the slide-out still plays
                // on the now gone container; with a null tag nothing is removed and onHidePanel is
                // not called here.
                if (removeImmediately && tag != null) {
                    removeFragmentByTag(fm, tag.getSimpleName());

                    if (menuInterface != null)
                        menuInterface.onHidePanel();
                }
            }

            if (sideContainer != null && isSideDisplayed) {
                final Class<?> tag = (Class<?>) sideContainer.getTag();

                // Update the selected list item for the fragment (if tagged for it)
                hideChildFragment(PANEL_CONTAINER.SIDE_CONTAINER, menuInterface, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!removeImmediately && tag != null) {
                            removeFragmentByTag(fm, tag.getSimpleName());
                        }

                        if (menuInterface != null)
                            menuInterface.onHidePanel();
                    }
                }, tag);

                if (removeImmediately && tag != null) {
                    removeFragmentByTag(fm, tag.getSimpleName());

                    if (menuInterface != null)
                        menuInterface.onHidePanel();
                }
            }

            if (largeSideContainer != null && isLargeSideDisplayed) {
                final Class<?> tag = (Class<?>) largeSideContainer.getTag();

                // Update the selected list item for the fragment (if tagged for it)
                hideChildFragment(PANEL_CONTAINER.LARGE_SIDE_CONTAINER, menuInterface, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!removeImmediately && tag != null) {
                            removeFragmentByTag(fm, tag.getSimpleName());
                        }

                        if (menuInterface != null)
                            menuInterface.onHidePanel();
                    }
                }, tag);

                if (removeImmediately && tag != null) {
                    removeFragmentByTag(fm, tag.getSimpleName());

                    if (menuInterface != null)
                        menuInterface.onHidePanel();
                }
            }

            if (bottomContainer != null && isBotttomDisplayed) {
                final Class<?> tag = (Class<?>) bottomContainer.getTag();

                // Update the selected list item for the fragment (if tagged for it)
                hideChildFragment(PANEL_CONTAINER.BOTTOM_CONTAINER, menuInterface, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!removeImmediately && tag != null) {
                            removeFragmentByTag(fm, tag.getSimpleName());
                        }

                        if (menuInterface != null)
                            menuInterface.onHidePanel();
                    }
                }, tag);

                if (removeImmediately && tag != null) {
                    removeFragmentByTag(fm, tag.getSimpleName());

                    if (menuInterface != null)
                        menuInterface.onHidePanel();
                }
            }

            // The overlay fades out with an accelerating curve, mirroring the decelerating fade-in
            // in showPanel.
            if (overlay != null) {
                Animation animation = AnimationUtils.loadAnimation(overlay.getContext(), android.R.anim.fade_out);
                animation.setInterpolator(new AccelerateInterpolator(2));
                overlay.setAnimation(animation);
                overlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or swaps an animated panel child fragment in a given container view
     *
     * @param fm The fragment manager obtained from getFragmentManager()
     * @param fragment The fragment panel to display
     * @param container Which container to give context to which panel transitions in
     * @param menuInterface An object that implements PanelInterface to be able to get callbacks for displayed and hidden panels
     * @param animationListener Optionally, provide a listener to be called when the transition animation is complete
     * @param isSwap Whether or not this is an internally swapped panel
     */
    private void showChildFragment(final FragmentManager fm, final Fragment fragment,
                                   final PANEL_CONTAINER container,
                                   final PanelInterface menuInterface,
                                   Animation.AnimationListener animationListener,
                                   final boolean isSwap) {
        // The container enum decides both target view and slide direction: side and large side
        // from the right, main from the top, bottom from the bottom.
        FragmentTransaction fragTrans = fm.beginTransaction();
        Animation animation;
        if (container == PANEL_CONTAINER.SIDE_CONTAINER) {
            // Replacing under the simple class name is what lets isDisplayingFragment and
            // removeFragmentByTag find it later.
            fragTrans.replace(sideContainer.getId(), fragment, fragment.getClass().getSimpleName());
            animation = AnimationUtils.loadAnimation(sideContainer.getContext(), R.anim.slide_in_right);
        }
        else if (container == PANEL_CONTAINER.MAIN_CONTAINER) {
            fragTrans.replace(mainContainer.getId(), fragment, fragment.getClass().getSimpleName());
            animation = AnimationUtils.loadAnimation(mainContainer.getContext(), R.anim.slide_in_top);
        }
        else if (container == PANEL_CONTAINER.LARGE_SIDE_CONTAINER) {
            fragTrans.replace(largeSideContainer.getId(), fragment, fragment.getClass().getSimpleName());
            animation = AnimationUtils.loadAnimation(largeSideContainer.getContext(), R.anim.slide_in_right);
        }
        else { // container == PANEL_CONTAINER.BOTTOM_CONTAINER
            fragTrans.replace(bottomContainer.getId(), fragment, fragment.getClass().getSimpleName());
            animation = AnimationUtils.loadAnimation(bottomContainer.getContext(), R.anim.slide_in_bottom);
        }
        // commitAllowingStateLoss lets the panel change go through after state is saved, at the
        // risk of losing it on restore; if the commit throws, the message is logged and no view or
        // flag changes, so the panel stays marked hidden.
        try {
            fragTrans.commitAllowingStateLoss();
        }
        catch (Exception e) {
            DebugUtils.Log.i(TAG, e.getMessage());
            return;
        }

        animation.setInterpolator(new DecelerateInterpolator(2));
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }

        // Tag, visibility and flag are set only after a successful commit, keeping them in step
        // with the fragment manager.
        if (container == PANEL_CONTAINER.SIDE_CONTAINER) {
            sideContainer.setAnimation(animation);
            sideContainer.setTag(fragment.getClass());
            sideContainer.setVisibility(View.VISIBLE);
            isSideDisplayed = true;
        }
        else if (container == PANEL_CONTAINER.MAIN_CONTAINER) {
            mainContainer.setAnimation(animation);
            mainContainer.setTag(fragment.getClass());
            mainContainer.setVisibility(View.VISIBLE);
            isMainDisplayed = true;
        }
        else if (container == PANEL_CONTAINER.LARGE_SIDE_CONTAINER) {
            largeSideContainer.setAnimation(animation);
            largeSideContainer.setTag(fragment.getClass());
            largeSideContainer.setVisibility(View.VISIBLE);
            isLargeSideDisplayed = true;
        }
        else { // container == PANEL_CONTAINER.BOTTOM_CONTAINER
            bottomContainer.setAnimation(animation);
            bottomContainer.setTag(fragment.getClass());
            bottomContainer.setVisibility(View.VISIBLE);
            isBotttomDisplayed = true;
        }

        // Only one class is remembered across all containers, so showing in one container makes
        // isDisplayingFragment fail for another.
        displayedClass = fragment.getClass();

        // Tells the menu which item now shows a panel so it can mark it selected.
        if (menuInterface != null) {
            menuInterface.updateMenuItemDrawable(displayedClass, true);
        }
    }

    /**
     * Hides an animated panel child fragment in a given container view
     *
     * @param container Which container to give context to which panel transitions in
     * @param menuInterface An object that implements PanelInterface to be able to get callbacks for displayed and hidden panels
     * @param animationListener Optionally, provide a listener to be called when the transition animation is complete
     * @param currentDisplayedClass Of which class is currently displayed
     */
    private void hideChildFragment(PANEL_CONTAINER container, PanelInterface menuInterface,
                                   Animation.AnimationListener animationListener,
                                   Class<?> currentDisplayedClass) {
        // The menu item is marked deselected before the animation starts, using the class that was
        // tagged on the container.
        if (currentDisplayedClass != null) {
            if (menuInterface != null) {
                menuInterface.updateMenuItemDrawable(currentDisplayedClass, false);
            }
        }

        Animation animation;
        if (container == PANEL_CONTAINER.SIDE_CONTAINER) {
            animation = AnimationUtils.loadAnimation(sideContainer.getContext(), R.anim.slide_out_right);
        }
        else if (container == PANEL_CONTAINER.MAIN_CONTAINER) {
            animation = AnimationUtils.loadAnimation(mainContainer.getContext(), R.anim.slide_out_top);
        }
        else if (container == PANEL_CONTAINER.LARGE_SIDE_CONTAINER) {
            animation = AnimationUtils.loadAnimation(largeSideContainer.getContext(), R.anim.slide_out_right);
        }
        else { // container == PANEL_CONTAINER.BOTTOM_CONTAINER
            animation = AnimationUtils.loadAnimation(bottomContainer.getContext(), R.anim.slide_out_bottom);
        }

        // Hides use the same decelerating curve as shows, unlike the overlay's accelerating
        // fade-out.
        animation.setInterpolator(new DecelerateInterpolator(2));
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }

        // The view goes GONE at once; the set animation still plays out, and its end is what
        // drives removal in hidePanel and swapPanelFragment.
        if (container == PANEL_CONTAINER.SIDE_CONTAINER) {
            sideContainer.setAnimation(animation);
            sideContainer.setTag(null);
            sideContainer.setVisibility(View.GONE);
            isSideDisplayed = false;
        }
        else if (container == PANEL_CONTAINER.MAIN_CONTAINER) {
            mainContainer.setAnimation(animation);
            mainContainer.setTag(null);
            mainContainer.setVisibility(View.GONE);
            isMainDisplayed = false;
        }
        else if (container == PANEL_CONTAINER.LARGE_SIDE_CONTAINER) {
            largeSideContainer.setAnimation(animation);
            largeSideContainer.setTag(null);
            largeSideContainer.setVisibility(View.GONE);
            isLargeSideDisplayed = false;
        }
        else { // container == PANEL_CONTAINER.BOTTOM_CONTAINER
            bottomContainer.setAnimation(animation);
            bottomContainer.setTag(null);
            bottomContainer.setVisibility(View.GONE);
            isBotttomDisplayed = false;
        }

        // Cleared regardless of which container was hidden, so other still displayed containers
        // lose their match in isDisplayingFragment.
        displayedClass = null;
    }

    /**
     * Hides the current container, and only when its slide-out animation ends removes the old
     * fragment and shows the new one, so the new panel never overlaps the old; if the animation
     * never ends, the new fragment is never shown.
     */
    private void swapPanelFragment(final FragmentManager fm, final Fragment newFragment,
                                   final PANEL_CONTAINER currentContainer,
                                   final PANEL_CONTAINER newContainer,
                                   final PanelInterface menuInterface) {
        View container;
        if (currentContainer == PANEL_CONTAINER.MAIN_CONTAINER) {
            container = mainContainer;
        }
        else if (currentContainer == PANEL_CONTAINER.SIDE_CONTAINER) {
            container = sideContainer;
        }
        else if (currentContainer == PANEL_CONTAINER.LARGE_SIDE_CONTAINER) {
            container = largeSideContainer;
        }
        else { // currentContainer == PANEL_CONTAINER.BOTTOM_CONTAINER
            container = bottomContainer;
        }

        Class<?> tag = null;

        // The container view may be null for large side or bottom when built with the shorter
        // constructors; then no old fragment is removed and the new one is shown at once.
        if (container != null) {
            tag = (Class<?>) container.getTag();
        }
        else {
            if (currentContainer == PANEL_CONTAINER.MAIN_CONTAINER) {
                isMainDisplayed = false;
            }
            else if (currentContainer == PANEL_CONTAINER.SIDE_CONTAINER) {
                isSideDisplayed = false;
            }
            else if (currentContainer == PANEL_CONTAINER.LARGE_SIDE_CONTAINER) {
                isLargeSideDisplayed = false;
            }
            else {
                isBotttomDisplayed = false;
            }
            displayedClass = null;
            showChildFragment(fm, newFragment, newContainer, menuInterface, null, true);
            return;
        }

        // Copied to a final local so the anonymous listener can capture it.
        final Class<?> finalizedTag = tag;

        // Hide the current fragment
        hideChildFragment(
                currentContainer,
                menuInterface,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (finalizedTag != null) {
                            // Remove the fragment
                            removeFragmentByTag(fm, finalizedTag.getSimpleName());
                        }

                        // Show the new fragment
                        showChildFragment(fm, newFragment, newContainer, menuInterface, null, true);
                    }
                }, finalizedTag);
    }

    /**
     * Looks the fragment up again at removal time, so a tag that no longer matches anything is
     * silently ignored.
     */
    private void removeFragmentByTag(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment != null) {
            FragmentTransaction fragTrans = fm.beginTransaction();
            fragTrans.remove(fragment);
            // Like showChildFragment, allows state loss so removal after a saved state does not
            // throw.
            fragTrans.commitAllowingStateLoss();
        }
    }
}
