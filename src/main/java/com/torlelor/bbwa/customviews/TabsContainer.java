package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.reader.ReaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for displaying tabs. This container include layout for tabs, indicator and separator.
 * THis container currently is responsible to arrange UI for both portrait and landscape mode. It is
 * setting mode depending on screen orientation: in portrait mode tabs are arranged horizontally
 * and in landscape mode tabs are arranged vertically.
 *
 */
public class TabsContainer extends LinearLayout {

    /** Lis of all tabs in container. */
    private List<TabLayout> tabViews;
    /** Minimum scrollable length. for horizontal scroll it is width and vertical scroll it is height. */
    private int minScrollLength = 0;
    /** Minimum tab length. */
    private float tabMinLength = 0;
    /** Indicates scrolling mode. */
    private boolean isPortrait;
    /** Current active tab. */
    private String currentTabText;
    /** Force to stretch tab over full scrollable length. */
    private boolean stretchMode;
    /** Length of tab that used for stretching. */
    private float tabLength;
    /** Horizontal scroll view for showing tabs in horizontal scroll view */
    private HorizontalScrollView horizontalScrollView;
    /** Vertical scroll view for showing tabs in vertical scroll view */
    private ScrollView scrollView;

    /** Minimum font size in pixels used when shrinking tab text to fit. */
    private static final float MIN_FONT_SIZE = 8 * BusinessweekApplication.getScreenDensity();
    /** Max text line when tab width is no more to adjust. */
    private static final int MAX_TEXT_LINES = 2;
    /** Constant delta added to adjust width of tab. */
    private static final int DELTA_WIDTH = 10;

    public TabsContainer(Context context) {
        super(context);
    }

    public TabsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialize this container with tabs
     *
     * @param issue Current issue
     * @param tabContainerMargins Total margin for container.
     * @param listener Listener for tab
     */
    public void initTabBar(Issue issue, int tabContainerMargins, OnClickListener listener) {

        // The orientation is sampled only here; rotating the screen requires calling initTabBar
        // again.
        isPortrait = BusinessweekApplication.isPortrait();
        removeAllViews();

        if (isPortrait) {
            minScrollLength = BusinessweekApplication.getScreenWidth();
            tabMinLength = getResources().getDimensionPixelSize(R.dimen.tab_min_width);
        }
        else {
            minScrollLength = BusinessweekApplication.getScreenHeight();
            tabMinLength = getResources().getDimensionPixelSize(R.dimen.tab_min_height);
        }

        ViewParent parent = getParent();
        horizontalScrollView = parent instanceof HorizontalScrollView ? (HorizontalScrollView)parent : null;
        scrollView = parent instanceof ScrollView ? (ScrollView)parent : null;
        int numSections = issue.sections.size();
        // The tab count is the number of sections plus one for the fixed Highlights tab; an issue
        // with no sections still gets that tab.
        int numOfTabs = numSections + 1; // Add one for the highlights tab
        int minScrollableLength = (int)(tabMinLength * numOfTabs);
        // Remove the margin
        minScrollLength -= tabContainerMargins;

        // Stretch mode is used only when all tabs at their minimum length fit; for example, 1080
        // px available across 4 tabs of 200 px gives 270 px each.
        if (minScrollableLength < minScrollLength) {
            stretchMode = true;
            // Integer division drops any remainder pixels, for example 1000 / 3 gives 333.
            tabLength = minScrollLength / numOfTabs;
        }
        else {
            stretchMode = false;
            tabLength = tabMinLength;
        }

        tabViews = new ArrayList<TabLayout>(numOfTabs);
        // Add highlights tab
        final String highLightsSectionName = "Highlights";
        // The highlights tab always uses special index 0 and is the only tab created as active.
        int color = ReaderUtils.getSectionColor(highLightsSectionName, 0, true);
        int inactiveColor = ReaderUtils.getSectionColor(highLightsSectionName, 0, true, false);
        createTab(highLightsSectionName, color, inactiveColor, true, false, listener);

        for (int i = 0; i < numSections; i++) {
            Issue.Section section = issue.sections.get(i);
            String sectionName = section.name;
            color = ReaderUtils.getSectionColor(sectionName, section.specialSectionIndex, true);
            inactiveColor = ReaderUtils.getSectionColor(sectionName, section.specialSectionIndex, true, false);

            // Only the last section tab is flagged as last, so it alone gets no trailing margin.
            createTab(sectionName, color, inactiveColor, false, (i == (numSections - 1)), listener);
        }

        // Since dimensions are not available till layout process is completed, observe for next
        // draw and adjust the text properly over views.
        // adjustHeight should be after layout pass so that view get proper dimension. Since
        // we have already set height on views it may adjust layout param again if space is not
        // enough.
        ViewTreeObserver vto = getViewTreeObserver();
        // Measured sizes are valid only after layout, so the fitting runs once just before the
        // first draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isPortrait) {
                    adjustWidth();
                }
                else {
                    adjustHeight();
                }

                // Remove observer.
                ViewTreeObserver vto = getViewTreeObserver();
                // The listener removes itself so that the fitting runs only once per initTabBar
                // call.
                vto.removeOnPreDrawListener(this);

                // Continue to draw next frame as it is.
                return true;
            }
        });
    }

    /**
     * Create tav view. This method create only tab view consist of TextView and Indicator.
     *
     * @param sectionTitle Title of tab
     * @param color Select color of tab and indicator
     * @param inactiveColor Background color of inactive tab
     * @param active Indicates current tab is active or not
     * @param isLast Indicates tab is last to be added or not.
     * @param listener Listener for tab
     */
    private void createTab(String sectionTitle, int color, int inactiveColor, boolean active, boolean isLast, OnClickListener listener) {
        if (active) {
            currentTabText = sectionTitle;
        }

        // The view is inflated with no parent, so the casts to MarginLayoutParams below rely on
        // the layout's root and children producing them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_layout, null);

        TabView tab = (TabView)view.findViewById(R.id.tab_view);
        View indicator = view.findViewById(R.id.tab_indicator);
        tabViews.add(new TabLayout(tab, indicator));
        tab.setText(sectionTitle);
        tab.setSection(sectionTitle);
        tab.setColor(color);
        tab.setInactiveColor(inactiveColor);
        view.setBackgroundColor(color);
        ViewGroup.MarginLayoutParams params;

        if (active) {
            final int textColor = getResources().getColor(R.color.White);
            tab.setTextColor(textColor);
            tab.setBackgroundColor(color);
            indicator.setBackgroundDrawable(new ColorDrawable(color));
        }
        else {
            tab.setTextColor(getResources().getColor(R.color.White60PercentOpacity));
            tab.setBackgroundColor(inactiveColor);
            indicator.setBackgroundDrawable(getResources().getDrawable(R.color.Black));
        }

        if (stretchMode) {
            //Stretch width of tab equally
            params = (ViewGroup.MarginLayoutParams)tab.getLayoutParams();
            if (isPortrait) {
                params.width = (int)tabLength;
            }
            else {
                params.height = (int)tabLength;
            }
            params = (ViewGroup.MarginLayoutParams)indicator.getLayoutParams();
            if (isPortrait) {
                params.width = (int)tabLength;
            }
            else {
                params.height = (int)tabLength;
            }
        }

        tab.setOnClickListener(listener);

        // The margin is set after addView because the inflated view has no layout params until it
        // is added to this container.
        addView(view);

        if (!isLast) {// We don't want margin for last tab.
            params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            //Add margin between tabs for portrait mode and bottom margin for land scape mode
            int marginFromOtherTab = getResources().getDimensionPixelSize(R.dimen.tab_margin_from_separator);
            if (isPortrait) {
                params.rightMargin = marginFromOtherTab;
            }
            else {
                params.bottomMargin = marginFromOtherTab;
            }
        }
    }

    /**
     * Set focus to a section header.
     *
     * @param section
     *            section to focus to
     */
    public void setFocusedTab(String section) {
        // The comparison ignores case; a null section throws here unless currentTabText is null.
        if (currentTabText == null || !section.equalsIgnoreCase(currentTabText)) {
            // Update the current tab text
            currentTabText = section;

            int childCount = getChildCount();
            View currentView = null;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (child != null) {
                    TabView tab = (TabView)child.findViewById(R.id.tab_view);
                    View indicator = child.findViewById(R.id.tab_indicator);

                    // Tab sections are matched ignoring case, so several tabs could highlight if
                    // their names differ only in case.
                    if (section.equalsIgnoreCase(tab.getSection())) {
                        tab.setTextColor(getResources().getColor(R.color.White));
                        tab.setBackgroundColor(tab.getColor());
                        indicator.setBackgroundColor(tab.getColor());
                        currentView = child;
                    }
                    else {
                        tab.setTextColor(getResources().getColor(R.color.White60PercentOpacity));
                        tab.setBackgroundColor(tab.getInactiveColor());
                        indicator.setBackgroundColor(getResources().getColor(R.color.Black));
                    }
                }

            }

            // Scroll the current view into sight if needed
            if (currentView != null) {
                // Scrolling for portrait mode
                if (isPortrait && horizontalScrollView != null) {
                    // If the tab's right edge is past the visible end, scroll forward just far
                    // enough to reveal it; otherwise scroll back to its left edge if that is
                    // hidden.
                    int width = horizontalScrollView.getMeasuredWidth();
                    int right = currentView.getRight();
                    int scrollX = horizontalScrollView.getScrollX();
                    int scrollStart = scrollX + width;

                    // Check if the right part of the view is in the screen
                    if (right > scrollStart) {
                        horizontalScrollView.smoothScrollBy(right - scrollStart, 0);
                    }
                    else {
                        // The right portion of the view is in the screen,
                        // let's see if the full view can fit
                        int left = currentView.getLeft();

                        if (left < scrollX) {
                            horizontalScrollView.smoothScrollBy(left - scrollX, 0);
                        }
                    }
                }
                // Scrolling for landscape mode
                else if (!isPortrait && scrollView != null) {
                    // Works the same as the portrait case, but along the vertical axis.
                    int height = scrollView.getMeasuredHeight();
                    int bottom = currentView.getBottom();
                    int scrollY = scrollView.getScrollY();
                    int scrollStart = scrollY + height;

                    // Check if the bottom part of the view is in the screen
                    if (bottom > (scrollStart)) {
                        scrollView.smoothScrollBy(0, bottom - scrollStart);
                    }
                    else {
                        // The bottom portion of the view is in the screen,
                        // let's see if the full view can fit
                        int top = currentView.getTop();

                        if (top < scrollY) {
                            scrollView.smoothScrollBy(0, top - scrollY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adjust height of tab.
     *
     * This method gets actual height and ideal height. Ideal height is the minimum size for
     * drawing the content that should be shown. If actual height is smaller then new height
     * is set on layout params, then the font size is reduced until the longest word fits.
     */
    private void adjustHeight() {

        for (TabLayout tabLayout : tabViews) {
            int actualHeight = tabLayout.tabView.getMeasuredHeight();
            int width = tabLayout.tabView.getMeasuredWidth();

            TextPaint textPaint = tabLayout.tabView.getPaint();
            // Remove width from padding
            width -= (tabLayout.tabView.getPaddingLeft() + tabLayout.tabView.getPaddingRight());
            if (width < 0) {
                width = 0;
            }
            int idealHeight = getRequiredViewHeight(tabLayout.tabView.getText(), textPaint, width);
            // Add pads to height.
            idealHeight += (tabLayout.tabView.getPaddingTop() + tabLayout.tabView.getPaddingBottom());

            // The height only ever grows; a tab taller than needed is left as it is.
            if (actualHeight < idealHeight) {
                ViewGroup.LayoutParams params = tabLayout.tabView.getLayoutParams();
                params.height = idealHeight;
                tabLayout.tabView.setLayoutParams(params);

                params = tabLayout.tabIndicator.getLayoutParams();
                params.height = idealHeight;
                tabLayout.tabIndicator.setLayoutParams(params);
            }

            // Runs for every tab, including tabs whose height was unchanged, so a long word still
            // shrinks to fit.
            adjustFontSize(tabLayout.tabView, width);
        }
    }

    /**
     * This method return actual height for text required in view with given width
     *
     * @param text Text which needs to be rendered in view
     * @param textPaint TextPaint that is used to render text on canvas.
     * @param width Width of view.
     * @return Required view height
     */
    private int getRequiredViewHeight(CharSequence text, TextPaint textPaint, int width) {
        // Line spacing multiplier 1 and extra 0 match the default TextView spacing, so the height
        // matches what is drawn.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        return staticLayout.getHeight();
    }

    /**
     * Adjust the text size of {@link TextView} to fin in small view
     * This method scale down the size of text to fit into the area of textview.
     *
     * @param textView TextView on which size needs to be adjusted
     * @param viewWidth Width of view for rendering text.
     */
    private void adjustFontSize(TextView textView, int viewWidth) {
        if (textView != null) {
            float currentTextSize;
            float widthOfString;

            TextPaint textPaint = textView.getPaint();
            CharSequence text = textView.getText();

            String lonwestString = getLongestWord(text, textPaint);
            widthOfString = getTextWidth(lonwestString, textPaint);
            // Starting at MIN_FONT_SIZE lets the loop run at least once when the word is too wide.
            currentTextSize = MIN_FONT_SIZE;

            // Each pass shrinks the size by 1 px and stops once the longest word fits, or once a
            // size below the minimum has been applied, so the final size can be up to 1 px under
            // MIN_FONT_SIZE.
            while (widthOfString > viewWidth && currentTextSize >= MIN_FONT_SIZE) {
                currentTextSize = textView.getTextSize();
                currentTextSize--;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
                widthOfString = getTextWidth(lonwestString, textPaint);
            }
        }
    }

    /**
     * Returns longest word from text using a given textPaint
     * Splits the text on spaces and returns the widest word.
     * @param text Text from which longest word needs to find out
     * @param textPaint {@link TextPaint} that need to applied on text
     * @return String
     */
    private String getLongestWord(CharSequence text, TextPaint textPaint) {
        // Returns null for empty text; getTextWidth then treats that as width 0, so no shrinking
        // happens.
        String result = null;

        if (!TextUtils.isEmpty(text) && textPaint != null) {
            String[] all = text.toString()
                               .split(" ");
            float widthOfString = 0;

            // The widest word is chosen by the measured pixel width rather than the character
            // count; on a tie the first word is kept.
            for (String currentString : all) {
                float currentSize = textPaint.measureText(currentString);
                if (currentSize > widthOfString) {
                    widthOfString = currentSize;
                    result = currentString;
                }
            }
        }
        return result;
    }

    /**
     * Get the current text width using the given paint
     * @param text The string
     * @param textPaint The paint to use to calculate the the text width
     * @return The text width
     */
    private float getTextWidth(String text, TextPaint textPaint) {
        float textWidth = 0;

        if (!TextUtils.isEmpty(text) && textPaint != null) {
            textWidth = textPaint.measureText(text);
        }

        return textWidth;
    }

    /**
     * Adjust View Width for portrait.
     * Adjust width equally over all views or equally over some views and remaining views have width
     * enough to display text properly in tab.
     */
    private void adjustWidth() {
        if (stretchMode) {

            //Adjust view of tab for stretch mode
            int[] tabMinWidth = new int[tabViews.size()];
            // Get minimum width required by tabs
            for (int i = 0; i < tabMinWidth.length; i++) {
                TabView view = tabViews.get(i).tabView;
                TextPaint textPaint = view.getPaint();
                int widthForDown = (view.getPaddingLeft() + view.getPaddingRight());
                tabMinWidth[i] = getRequiredViewWidth(view, textPaint, (int)tabMinLength
                        - widthForDown);
                tabMinWidth[i] += widthForDown;
            }

            int tabMargin = getResources().getDimensionPixelSize(R.dimen.tab_margin_from_separator);
            // calculate total margin left
            int availadleWidthForDown = minScrollLength - ((tabMinWidth.length - 1) * tabMargin);
            int numberOfTabsExceeding = 0;
            // Check which tabs has width more then current stretch length.
            for (int i = 0; i < tabMinWidth.length; i++) {
                if (tabMinWidth[i] > tabLength) {
                    // Remove width of tab from remaining size.
                    availadleWidthForDown -= tabMinWidth[i];
                    numberOfTabsExceeding++;
                }
            }

            if (numberOfTabsExceeding > 0) {
                // There can be two cases here either number of exceeding tab is equal to all tabs or
                // some tabs.
                // if all exceed then there will be cases when text will be adjusted over all
                // tabs. Or if some exceeding tab then there will be width enough to display text or it
                // is expected that rendered text will be in two lines.
                boolean adjustWidth = true;
                int nonExefeedingTabs = (tabMinWidth.length - numberOfTabsExceeding);

                if (nonExefeedingTabs > 0) {
                    // Divide the remained width equally over non exceeding tabs.
                    int equalWidth = availadleWidthForDown / nonExefeedingTabs;
                    // Now check equal width is enough for all other tabs.
                    for (int i = 0; i < tabMinWidth.length; i++) {
                        // Only the tabs that fit the stretch length are resized; exceeding tabs
                        // keep their minimum width.
                        if (tabMinWidth[i] <= tabLength) {
                            // Check width more then equal divided.
                            if (tabMinWidth[i] > equalWidth) {
                                // If any narrow tab needs more than its equal share, the whole
                                // redistribution is abandoned in favour of the per-text fallback.
                                adjustWidth = false;
                                break;
                            }
                            // Set width to equal width.
                            tabMinWidth[i] = equalWidth;
                        }
                    }
                }
                else {
                    adjustWidth = false;
                }

                if (adjustWidth) {
                    // Apply the computed widths to tabs and indicators.
                    for (int i = 0; i < tabViews.size(); i++) {
                        TabLayout tabLayout = tabViews.get(i);
                        TabView view = tabLayout.tabView;
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = tabMinWidth[i];
                        view.setLayoutParams(params);

                        params = tabLayout.tabIndicator.getLayoutParams();
                        params.width = tabMinWidth[i];
                        tabLayout.tabIndicator.setLayoutParams(params);
                    }
                    // The return skips the fallback pass so the computed widths are not
                    // overridden.
                    return;
                }
            }
        }
        // Non stretched mode or above stretch making is not possible hence adjust width as per
        // text if required
        for (TabLayout tabLayout : tabViews) {
            int actualWidth = tabLayout.tabView.getMeasuredWidth();
            TextPaint textPaint = tabLayout.tabView.getPaint();

            int pads = (tabLayout.tabView.getPaddingLeft() + tabLayout.tabView.getPaddingRight());
            int idealWidth = getRequiredViewWidth(tabLayout.tabView, textPaint, (int)tabMinLength
                    - pads);
            idealWidth += pads;

            if (actualWidth < idealWidth) {
                ViewGroup.LayoutParams params = tabLayout.tabView.getLayoutParams();
                params.width = idealWidth;
                tabLayout.tabView.setLayoutParams(params);

                params = tabLayout.tabIndicator.getLayoutParams();
                params.width = idealWidth;
                tabLayout.tabIndicator.setLayoutParams(params);
            }
        }
    }

    /**
     * This method return text width required for displaying text.
     * The views layout is to take as many lines as required for rendering its text, but
     * it should not take more than 2 lines. That means in case where width is not so much
     * the width of view is to be increased till we can display text in two lines. In case, where
     * width is very less, we increase width exponentially and gets required height, to find out
     * width we should display 2 lines.
     * @param textView TextView for which width needs to find out
     * @param textPaint TextPaint which need to applied on text
     * @param currentWidth Current width of text view
     * @return Required width of text view.
     */
    private int getRequiredViewWidth(TextView textView, TextPaint textPaint, int currentWidth) {
        // Widths of 1 or less start at DELTA_WIDTH, because the 50% growth below would never
        // increase a width of 1 and the loop would not end.
        int requiredWidth = currentWidth > 1 ? currentWidth : DELTA_WIDTH;
        int numberOfLines;
        StaticLayout staticLayout;

        // This method adjusts width of view exponentially or with constant delta (in case where
        // text can fit in two lines) till required lines not more then two
        while (true) {
            staticLayout = new StaticLayout(textView.getText(), textPaint, requiredWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            numberOfLines = staticLayout.getLineCount();

            if (numberOfLines <= MAX_TEXT_LINES) {
                break;
            }

            // Four or more lines grow the width by 50%, for example 100 to 150 to 225; three lines
            // grow it by the fixed delta of 10 px.
            if (numberOfLines >= 4) {// See only in case where text can't fit into two lines.
                // Increase the width exponentially till now more then two lines.
                requiredWidth += (requiredWidth / 2);
            }
            else {
                // In case, where currently text can fit into two lines, increase width with
                // the constant delta till we have only two lines.
                requiredWidth += DELTA_WIDTH;
            }
        }
        return requiredWidth;
    }

    /**
     * Tab layout container.
     *
     * This class container View for TAb and indicator.
     *
     */
    private static class TabLayout {
        public TabView tabView;
        public View tabIndicator;

        public TabLayout(TabView tabView, View tabIndicator) {
            this.tabView = tabView;
            this.tabIndicator = tabIndicator;
        }
    }
}
