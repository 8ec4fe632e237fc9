/*
 * Backs an expandable list with one group per key of the companies map and one child per group, a
 * header-and-stories view built fresh on each request. Group positions index into the map's key
 * set turned into an array, so group order follows the map's iteration order. Each child gets a
 * pre-draw listener that limits its height. Once setParentAndGroupHeight has supplied nonzero
 * heights, the child plus up to three group headers fit inside the parent. Child views are kept
 * weakly per group so their listeners can be removed when the child is replaced or when cleanup
 * runs.
 */
package com.torlelor.bbwa.related;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.torlelor.bbwa.customviews.RelatedContentHeaderAndStoriesView;
import com.torlelor.bbwa.issue.AdListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class RelatedContentExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Activity activity;

    private Map<String, String> companies;

    private String section;

    /**
     * Keyed by group position and holding the last child view built for that group; weak
     * references let detached children be collected, after which getChild returns null for that
     * group.
     */
    private SparseArray<WeakReference<View>> childViews;

    /**
     * Both stay zero until setParentAndGroupHeight is called, and while either is zero the
     * pre-draw listener leaves the child's height unchanged.
     */
    private int parentHeight;
    private int groupHeight;

    /**
     * Caps how many group headers are reserved when the child's maximum height is computed.
     */
    private static final int NUM_VISIBLE_GROUPS = 3;

    public RelatedContentExpandableListViewAdapter(Activity context, Map<String, String> companies, String section) {
        this.activity = context;
        this.companies = companies;
        this.section = section;
        childViews = new SparseArray<>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result = null;
        // childPosition is ignored because each group has exactly one child; the result is null if
        // no child was built for the group or it has been collected.
        WeakReference<View> reference = childViews.get(groupPosition);
        if (reference != null) {
            result = reference.get();
        }
        return result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 in practice, since getChildrenCount reports one child per group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final RelatedContentHeaderAndStoriesView result;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new child and registers a new listener.
        result = (RelatedContentHeaderAndStoriesView)inflater.inflate(R.layout.related_content_child_layout, null);
        AdViewFlipper adViewFlipper = (AdViewFlipper)result.findViewById(R.id.related_content_ad);
        // The ad is wired only when the hosting activity implements AdListener; otherwise the
        // flipper stays as inflated.
        if (adViewFlipper != null && activity instanceof AdListener) {
            ((AdListener)activity).setRelatedAd(adViewFlipper, section, getCompanyName(groupPosition));
        }
        Set<String> set = companies.keySet();
        // The key array is rebuilt on every call, and position 1 picks the second key in the map's
        // iteration order.
        Object companyKey = set.toArray()[groupPosition];
        String ticker = companies.get(companyKey);
        result.populate(getCompanyName(groupPosition), ticker);
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean needsAnotherPass = false;
                if (parentHeight != 0 && groupHeight != 0) {
                    ViewGroup.LayoutParams layoutParams = result.getLayoutParams();
                    int numGroups = companies.size() <= NUM_VISIBLE_GROUPS ? companies.size() : NUM_VISIBLE_GROUPS;
                    // Example: parentHeight 900, groupHeight 100 and 5 companies give numGroups 3
                    // and maxHeight 600; a child measured at 750 is set to 600 and the draw is
                    // cancelled, then on the next pass 600 is not above 600 and the draw proceeds.
                    int maxHeight = parentHeight - (groupHeight * numGroups);
                    if (result.getMeasuredHeight() > maxHeight) {
                        layoutParams.height = maxHeight;
                        result.setLayoutParams(layoutParams);
                        needsAnotherPass = true;
                    }
                }
                // Returning false cancels this draw so the new layout height is measured before
                // anything is shown.
                return !needsAnotherPass;
            }
        };
        ViewTreeObserver treeObserver = result.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(preDrawListener);
        // The tag keeps the listener so it can be removed later through the view alone.
        result.setTag(preDrawListener);
        // A later child built for the same group replaces this entry, so the earlier view's
        // listener is removed here before its entry is overwritten.
        View previousView = (View) getChild(groupPosition, 0);
        if (previousView != null && previousView.getTag() instanceof ViewTreeObserver.OnPreDrawListener) {
            ViewTreeObserver previousObserver = previousView.getViewTreeObserver();
            if (previousObserver.isAlive()) {
                previousObserver.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) previousView.getTag());
            }
        }
        // This must follow the removal above, because getChild reads the entry that this put
        // overwrites.
        childViews.put(groupPosition, new WeakReference<View>(result));
        return result;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Set<String> set = companies.keySet();
        // Returns the full key, including any parenthesised suffix that getCompanyName cuts off.
        return set.toArray()[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return companies.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String company = getCompanyName(groupPosition);
        View result = null;
        // Group rows are reused when the list passes a convertView; only a null one triggers
        // inflation.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.related_content_expandablelistview_group_layout, null);
        }
        result = convertView;
        TextView textView = (TextView)result.findViewById(R.id.related_content_list_group);
        // Expanded groups show orange with a down arrow, and collapsed ones grey with a right
        // arrow.
        textView.setBackgroundColor(isExpanded ? activity.getResources().getColor(R.color.Orange) : activity.getResources().getColor(R.color.Grey));
        textView.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? R.drawable.related_arrow_down : R.drawable.related_arrow_right, 0, 0, 0);
        textView.setText(company);
        return result;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Child listeners read these fields at draw time, so a call after children exist takes effect
     * on their next pre-draw.
     */
    public void setParentAndGroupHeight(int parentHeight, int groupHeight) {
        this.parentHeight = parentHeight;
        this.groupHeight = groupHeight;
    }

    public String getCompanyName(int pos) {
        Set<String> set = companies.keySet();
        String company = (String) set.toArray()[pos];
        // Example: "Acme Corp (ACME)" gives "Acme Corp " with its trailing space kept; a "(" at
        // index 0 is not stripped because paren must be above 0.
        int paren = company.indexOf("(");
        if (paren > 0) {
            company = company.substring(0, paren);
        }
        return company;
    }

    public String getTicker(int pos) {
        Set<String> set = companies.keySet();
        // Looks up the map value for the key at this position, the same value getChildView passes
        // to populate.
        return companies.get(set.toArray()[pos]);
    }

    /**
     * Removes the pre-draw listener of each child still reachable through childViews, one group
     * index at a time.
     */
    public void cleanup() {
        if (companies != null) {
            for (int i = 0; i < companies.size(); i++) {
                View childView = (View)getChild(i, 0);
                if (childView != null
                        && childView.getTag() != null
                        && childView.getTag() instanceof ViewTreeObserver.OnPreDrawListener) {
                    ViewTreeObserver.OnPreDrawListener preDrawListener = (ViewTreeObserver.OnPreDrawListener) childView.getTag();
                    ViewTreeObserver treeObserver = childView.getViewTreeObserver();
                    treeObserver.removeOnPreDrawListener(preDrawListener);
                }
            }
        }
    }
}
