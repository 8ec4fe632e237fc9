/*
 * Shows a list of font size strings in a popup anchored to a view, and reports the tapped row's
 * position to a registered listener before closing. The constructor builds a FrameLayout holding a
 * ListView and attaches the inner ListAdapter, which styles every row. It also picks the window
 * width, height and offsets, replacing them with density-scaled values for a few screen width and
 * density combinations. show() highlights the item matching the given text, clamps the height to
 * the space available at the anchor, chooses focusability and opens the drop-down.
 * updatePosition() re-applies the clamped size 100 ms later through a posted Runnable.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class SPenFontSizeDropdown extends SPenDropdownView implements AdapterView.OnItemClickListener {

    /**
     * Callback receiving the zero-based index of the tapped row in the item list given to the
     * constructor.
     */
    public interface SizeDropdownSelectListner {
        void onSelectItem(int position);
    }

    private SizeDropdownSelectListner mListener = null;

    /**
     * Start as the constructor arguments and may be replaced by density-scaled values for the
     * special screen configurations; show() and mRunnable size the window from them.
     */
    private int windowWidth = 0;
    private int windowHeight = 0;
    /**
     * Offsets used with showAsDropDown and update for the special configurations; they stay zero
     * for every other screen.
     */
    private int mOffsetY = 0;
    private int mOffsetX = 0;
    /**
     * Index highlighted by the adapter; -1 means no row. show() leaves it unchanged when its text
     * is not in the list, so an earlier highlight stays.
     */
    private int mSelectedIndex = -1;

    private AccessibilityManager mAccessibilityManager;

    private final Context context;
    private final ArrayList<String> mItemList;
    private final SPenImageUtil mImageUtil;
    private final ListView mListView;
    private final View root;

    /**
     * itemList is held by both this popup and the adapter, so show()'s indexOf lookup and the rows
     * read the same list. density is passed to SPenImageUtil, which turns the literal sizes below
     * into pixels.
     */
    public SPenFontSizeDropdown(View anchor, ArrayList<String> itemList, int width, int height, float density) {
        super(anchor);

        this.windowWidth = width;
        this.windowHeight = height;
        this.context = anchor.getContext();
        this.mItemList = itemList;
        this.mImageUtil = new SPenImageUtil(context, mDefaultPath, density);
        this.mAccessibilityManager = (AccessibilityManager) this.context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        FrameLayout dropdownLayout = new FrameLayout(context);
        FrameLayout.LayoutParams dropdownLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        dropdownLayout.setLayoutParams(dropdownLayoutParam);

        mListView = new ListView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(lp);
        dropdownLayout.addView(mListView);

        this.root = dropdownLayout;
        setContentView(this.root);

        // simple_list_item_1 goes to the base adapter, but ListAdapter overrides both getView and
        // getDropDownView and inflates simple_spinner_item itself.
        ArrayAdapter<String> adapter = new SPenFontSizeDropdown.ListAdapter(context, android.R.layout.simple_list_item_1, this.mItemList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        // Before API 21 rows are split by a divider one scaled unit high; from API 21 on there is
        // no divider.
        if (mSdkVersion < 21) {
            mListView.setDivider(mImageUtil.setDrawableImg("tw_list_divider_holo_light"));
            mListView.setDividerHeight(mImageUtil.getIntValueAppliedDensity(1));

        } else {
            mListView.setDivider(null);
        }

        Drawable background = mImageUtil.setDrawableImg("tw_menu_dropdown_panel_holo_light");
        this.setBackgroundDrawable(background);

        // Four configurations get fixed scaled sizes: width 1600 at density 2, width 768 at
        // density 1, density 4, or width 1536. Branch order decides overlaps: a 1600-wide screen
        // at density 4 takes the first branch and only its width changes, while density 4 and
        // width 1536 also replace windowHeight.
        if (getScreenWidth() == 1600 && getDensity() == 2 || getScreenWidth() == 768 && getDensity() == 1 || getDensity() == 4
                || getScreenWidth() == 1536) {

            if (getScreenWidth() == 1600) {
                windowWidth = mImageUtil.getIntValueAppliedDensity(48.67f);
            } else if (getDensity() == 4) {
                windowWidth = mImageUtil.getIntValueAppliedDensity(52);
                windowHeight = mImageUtil.getIntValueAppliedDensity(162);
            } else if (getScreenWidth() == 1536) {
                windowWidth = mImageUtil.getIntValueAppliedDensity(52.2f);
                windowHeight = mImageUtil.getIntValueAppliedDensity(148.7f);
            } else {
                windowWidth = mImageUtil.getIntValueAppliedDensity(61.1f);
            }

            // Shifts the popup up by the anchor height plus 4 pixels. The height is read now, so
            // an anchor that has not been laid out yet gives 0 and an offset of -4.
            mOffsetY = -(anchor.getHeight() + 4);
            mOffsetX = -2;
        }
        // Uses the possibly replaced width with the constructor's height argument; show() later
        // sets windowHeight, clamped.
        this.window.setWidth(this.windowWidth);
        this.window.setHeight(height);
    }

    /**
     * Static, so shared by every instance; show() and mRunnable set it false only around their
     * window calls and true right after.
     */
    protected static boolean isAutoScroll = true;

    // Re-applies the window size, clamped to the available height, after a short delay
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (context != null) {
                    int tempHeight;
                    // Clamp example: windowHeight 400 with 300 pixels available at the anchor
                    // gives 300; with 500 available it stays 400.
                    if (windowHeight > window.getMaxAvailableHeight(anchor)) {
                        tempHeight = window.getMaxAvailableHeight(anchor);
                    } else {
                        tempHeight = windowHeight;
                    }
                    isAutoScroll = false;
                    // Only two of the four special configurations pass offsets here; density 4 and
                    // width 1536 use the update overload without offsets.
                    if((getScreenWidth() == 1600 && getDensity() == 2) || (getScreenWidth() == 768 && getDensity() == 1)) {
                        window.update(anchor, mOffsetX, mOffsetY ,windowWidth, tempHeight);
                    } else {
                        window.update(anchor, windowWidth, tempHeight);
                    }
                    isAutoScroll = true;
                }
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created with no Looper argument, so it posts mRunnable to the thread that constructs this
     * popup.
     */
    private final Handler mHandler = new Handler();

    public void updatePosition() {
        if (mHandler != null && window != null && window.isShowing()) {
            // Removing pending callbacks first makes rapid calls collapse into one resize 100 ms
            // after the last call; calls while the window is hidden do nothing.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 100);

        }
    }

    /**
     * super.show() runs before sizing. x and y are drop-down offsets used only outside the four
     * special configurations, which use mOffsetX and mOffsetY.
     */
    public void show(int x, int y, String setItem) {
        super.show();
        // Looks up the first string equal to setItem; a null or missing text returns -1 and skips
        // the highlight and scroll.
        int index = mItemList.indexOf(setItem);
        if (index != -1) {
            mSelectedIndex = index;
            mListView.setSelection(index);
        }

        this.root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int tempHeight;
        // Same clamp as mRunnable, taken before showing so the popup never opens taller than the
        // space at the anchor.
        if (windowHeight > window.getMaxAvailableHeight(anchor)) {
            tempHeight = window.getMaxAvailableHeight(anchor);
        } else {
            tempHeight = windowHeight;
        }
        window.setWidth(windowWidth);
        window.setHeight(tempHeight);

        Configuration config = this.context.getResources().getConfiguration();
        // Non-focusable only when the hardware keyboard is hidden, accessibility is off and the
        // API is 19 or later; in every other case the popup is focusable.
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
            && (!(this.mAccessibilityManager != null && this.mAccessibilityManager.isEnabled()))
            && mSdkVersion >= 19) {
            this.window.setFocusable(false);
        } else {
            this.window.setFocusable(true);
        }

        isAutoScroll = false;
        // Unlike mRunnable, all four special configurations use the stored offsets here.
        if ((getScreenWidth() == 1600 && getDensity() == 2) || (getScreenWidth() == 768 && getDensity() == 1) || getDensity() == 4
                || getScreenWidth() == 1536) {
            this.window.showAsDropDown(this.anchor, mOffsetX, mOffsetY);
        } else {
            this.window.showAsDropDown(anchor, x, y);
        }
        isAutoScroll = true;

        // Only a y offset of exactly 2 schedules the delayed resize.
        if (y == 2) {
            updatePosition();
        }

    }

    /**
     * config is not read; any call simply closes the popup.
     */
    public void changeOrientation(Configuration config) {
        this.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.mListener != null) {
            this.mListener.onSelectItem(position);
        }
        this.dismiss();
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnItemSelectListner(SizeDropdownSelectListner listner) {
        this.mListener = listner;
    }

    @TargetApi(16)
    private class ListAdapter extends ArrayAdapter<String> {

        List<String> items = new ArrayList<String>();
        Context context;

        public ListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Only a null convertView inflates a new row; otherwise the given view is reused.
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                convertView = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

            tv.setSingleLine(true);
            tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
            tv.setText(items.get(position));
            tv.setTextColor(Color.BLACK);
            // From API 21 the 1600/density-2 screen uses 12 scaled units when mOnePT equals 3 per
            // equalsFloat, else 12.86; every other case uses 15.
            if (mSdkVersion >= 21) {
                if ((getScreenWidth() == 1600 && getDensity() == 2)) {
                    if (mImageUtil.equalsFloat(mImageUtil.mOnePT, 3)) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity(12));
                    } else {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity(12.86f));
                    }

                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity(15));
                }
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity(15));
            }
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // Density 2 gets 16 left and 5 right; the 768/density-1 screen gets 19.8 left;
            // everything else gets 6 left with no right padding.
            if ((getScreenWidth() == 1600 && getDensity() == 2) || (getScreenWidth() == 768 && getDensity() == 1)) {
                if (getDensity() == 2) {
                    tv.setPadding(mImageUtil.getIntValueAppliedDensity(16), 0, mImageUtil.getIntValueAppliedDensity(5), 0);
                } else {
                    tv.setPadding(mImageUtil.getIntValueAppliedDensity(19.8f), 0, mImageUtil.getIntValueAppliedDensity(5), 0);
                }
            } else {
                tv.setPadding(mImageUtil.getIntValueAppliedDensity(6), 0, 0, 0);
            }

            // Minimum row heights: 49.6 on the 768/density-1 screen, 37.1 on the 1600/density-2
            // screen when mOnePT equals 2.8, otherwise 40.
            if ((getScreenWidth() == 768 && getDensity() == 1)) {
                tv.setMinimumHeight(mImageUtil.getIntValueAppliedDensity(49.6f));
            } else if (mImageUtil.equalsFloat(mImageUtil.mOnePT, 2.8f) && (getScreenWidth() == 1600 && getDensity() == 2)) {
                tv.setMinimumHeight(mImageUtil.getIntValueAppliedDensity(37.1f));
            } else {
                tv.setMinimumHeight(mImageUtil.getIntValueAppliedDensity(40));
            }
            // Runs after the earlier black default, so the row at mSelectedIndex ends up in the
            // highlight color.
            if (mSelectedIndex == position) {
                tv.setTextColor(SPEN_SETBUTTON_TEXT_COLOR);
            } else {
                tv.setTextColor(Color.BLACK);
            }

            // On API 19 and 20 with accessibility off, rows get the drawable setDrawableSelectImg
            // builds from the default, pressed and focused image names; otherwise the inflated
            // layout keeps its own background.
            if (mSdkVersion >= 19 && mSdkVersion < 21) {
                if (!(mAccessibilityManager != null && mAccessibilityManager.isEnabled())) {
                    Drawable dropdownList = mImageUtil.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath);
                    convertView.setBackground(dropdownList);
                }
            }

            return convertView;
        }

        @TargetApi(16)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                convertView = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

            tv.setSingleLine(true);
            tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
            tv.setText(items.get(position));
            tv.setTextColor(Color.BLACK);
            // The closed view's sizes differ from the drop-down rows: density 4 gets 18 and width
            // 1536 gets 14.9, checked after the API 21 1600/density-2 case.
            if (mSdkVersion >= 21 && getScreenWidth() == 1600 && getDensity() == 2) {
                if (mImageUtil.mOnePT == 3) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity(12));
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity(12.86f));
                }
            } else if (getDensity() == 4) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity(18));
            } else if (getScreenWidth() == 1536) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity((float) 14.9));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageUtil.getIntValueAppliedDensity(15));
            }
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // Density 4 shares the 16/5 padding with density 2; width 768 at density 1 and width
            // 1536 at other densities get 19.8 on the left.
            if ((getScreenWidth() == 1600 && getDensity() == 2) || (getScreenWidth() == 768 && getDensity() == 1)
                    || getDensity() == 4
                    || getScreenWidth() == 1536) {
                if (getDensity() == 2 || getDensity() == 4) {
                    tv.setPadding(mImageUtil.getIntValueAppliedDensity(16), 0, mImageUtil.getIntValueAppliedDensity(5), 0);
                } else {
                    tv.setPadding(mImageUtil.getIntValueAppliedDensity(19.8f), 0, mImageUtil.getIntValueAppliedDensity(5), 0);
                }
            } else {
                tv.setPadding(mImageUtil.getIntValueAppliedDensity(6), 0, 0, 0);
            }

            // Width 1536 is checked before density 4, so a 1536-wide screen at density 4 gets 49.6
            // rather than 53.
            if ((getScreenWidth() == 768 && getDensity() == 1) ||
                getScreenWidth() == 1536) {
                tv.setMinimumHeight(mImageUtil.getIntValueAppliedDensity(49.6f));
            } else if (getDensity() == 4) {
                tv.setMinimumHeight(mImageUtil.getIntValueAppliedDensity(53));
            } else if (mImageUtil.mOnePT == 2.8f && (getScreenWidth() == 1600 && getDensity() == 2)) {
                tv.setMinimumHeight(mImageUtil.getIntValueAppliedDensity(37.1f));
            } else {
                tv.setMinimumHeight(mImageUtil.getIntValueAppliedDensity(40));
            }
            if (mSelectedIndex == position) {
                tv.setTextColor(SPEN_SETBUTTON_TEXT_COLOR);
            } else {
                tv.setTextColor(Color.BLACK);
            }

            if (mSdkVersion >= 19 && mSdkVersion < 21) {
                if (!(mAccessibilityManager != null && mAccessibilityManager.isEnabled())) {
                    Drawable dropdownList = mImageUtil.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath);
                    convertView.setBackground(dropdownList);
                }
            }

            return convertView;
        }
    }

    /**
     * Image names handed to SPenImageUtil; mDefaultPath also serves as the base path for the util
     * built in the constructor.
     */
    protected static final String mDefaultPath = "";
    private static final String mDropdownNormalPath = "";
    private static final String mDropdownPressPath  = "tw_spinner_list_pressed_holo_light";
    private static final String mDropdownFocusPath  = "tw_spinner_list_focused_holo_light";

    /**
     * Opaque ARGB color for the selected row's text.
     */
    private static final int SPEN_SETBUTTON_TEXT_COLOR = 0xFF0094B0;

    /**
     * Read once when the class loads and shared by all instances and the adapter for every
     * API-level branch.
     */
    protected static int mSdkVersion = android.os.Build.VERSION.SDK_INT;
}
