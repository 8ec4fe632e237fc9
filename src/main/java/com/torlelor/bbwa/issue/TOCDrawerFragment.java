/*
 * Hosts an issue's table-of-contents drawer as a ListFragment: a title header with an all-issues
 * link sits above rows from a TOCDrawerAdapter. setDrawerAdapter may run before or after the view
 * exists, so it and onCreateView both attach the adapter, and onCreateView also scrolls to the
 * section named in the arguments. Taps become calls on the host activity's IssueListener and
 * PanelListener, captured in onAttach and cleared in onDetach, using each row's String tag as a
 * section name or story id.
 */
package com.torlelor.bbwa.issue;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.panel.PanelListener;
import com.torlelor.bbwa.subscription.SubscriptionHelper;
import com.torlelor.bbwa.tooltips.TooltipManager;

public class TOCDrawerFragment extends ListFragment {
    private IssueListener issueListener;
    private PanelListener panelListener;

    private String issueId;

    private TOCDrawerAdapter tocDrawerAdapter;
    private ListView drawerList;

    public static TOCDrawerFragment newInstance(String issueId, String currentTOCTag) {
        TOCDrawerFragment frag = new TOCDrawerFragment();

        Context context = BusinessweekApplication.getInstance();
        Bundle args = new Bundle();
        // The arguments are keyed by string resources, so onCreateView must read them back with
        // the same keys.
        args.putString(context.getString(R.string.tag_issue_id), issueId);
        args.putString(context.getString(R.string.tag_section_name), currentTOCTag);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Either listener may be missing; every later use checks for null, so such a tap does
        // nothing.
        if (activity instanceof IssueListener) {
            issueListener = (IssueListener) activity;
        }
        if (activity instanceof PanelListener) {
            panelListener = (PanelListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        issueListener = null;
        panelListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Context context = container.getContext();
        View view = inflater.inflate(R.layout.toc_drawer_layout, container, false);
        drawerList = (ListView) view.findViewById(android.R.id.list);

        // add list header
        View header = inflater.inflate(R.layout.toc_drawer_title_layout, drawerList, false);
        // setOnClickListener marks the header clickable even with a null listener, so taps on it
        // are consumed by the header rather than handled as list item clicks.
        header.setOnClickListener(null);
        View allIssuesHeader = header.findViewById(R.id.toc_drawer_all_issues);
        allIssuesHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (issueListener != null) {
                    issueListener.loadCoverFlow();
                }
            }
        });
        drawerList.addHeaderView(header);

        // Set adapter and list position based on the current section tag
        issueId = getArguments().getString(context.getString(R.string.tag_issue_id));
        String currentTOCTag = getArguments().getString(context.getString(R.string.tag_section_name));
        Issue issue = CacheManager.getInstance(context).getIssue(issueId);

        // Acts only when the adapter was set before the view was created; otherwise
        // setDrawerAdapter attaches it later without scrolling.
        if (null != tocDrawerAdapter) {
            drawerList.setAdapter(tocDrawerAdapter);

            // A null tag or Highlights leaves the list where it is; otherwise the section's
            // adapter position is offset by the header views, since ListView positions count them.
            if ((currentTOCTag != null)
                    && !currentTOCTag.equalsIgnoreCase("Highlights")) {
                int index = issue.getSectionIndex(currentTOCTag);
                int position = tocDrawerAdapter.getPositionFromSectionIndex(index);
                int firstVisiblePosition = drawerList.getFirstVisiblePosition()
                        + drawerList.getHeaderViewsCount();
                drawerList.setSelection(firstVisiblePosition + position);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tooltip appears only once NoteUtils is initialized and the subscription is valid.
        if (NoteUtils.isInitialized()) {
            Activity activity = getActivity();
            ConfigManager cfg = ConfigManager.getInstance(activity);
            boolean shouldDisplay = SubscriptionHelper.isSubscriptionValid(cfg);
            if (shouldDisplay) {
                TooltipManager.getInstance().show(activity, TooltipManager.TOC_DRAWER);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View,
     * int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only rows tagged with a String are handled; the adapter tags headers with a section name
        // and story rows with a story id.
        if (v.getTag() instanceof String) {
            String tag = (String) v.getTag();
            // ListView positions include the title header, so subtracting the header count gives
            // the adapter position that getItemViewType expects.
            int itemPos = position - getListView().getHeaderViewsCount();
            int viewType = tocDrawerAdapter.getItemViewType(itemPos);

            if (viewType == TOCDrawerAdapter.HEADER_VIEW_TYPE) {
                // clicking on a section title
                // hide drawer
                AnalyticsManager.logTocEvent(tag, null);
                if (panelListener != null) {
                    panelListener.hidePanelView(false);
                }
                // load tag
                if (issueListener != null) {
                    // The tag is the section name, or the localized highlights title for the
                    // highlights header.
                    issueListener.loadTOC(tag, true, false,
                            IssueListener.TOCSource.DRAWER);
                }
            } else {
                // clicking on an article
                Story story = CacheManager.getInstance(v.getContext()).getStory(tag);
                // An id the cache cannot resolve leads to no logging and no navigation.
                if (story != null) {
                    AnalyticsManager.logTocEvent(story.section, story.printHeadline);
                    // hide drawer
                    if (panelListener != null) {
                        panelListener.hidePanelView(false);
                    }
                    // load article
                    if (issueListener != null) {
                        issueListener.loadStory(tag, story.section,
                                "source.menu");
                    }
                }
            }
        }
    }

    /**
     * Sets the drawer adapter once it is ready
     */
    public void setDrawerAdapter(TOCDrawerAdapter adapter) {
        tocDrawerAdapter = adapter;
        // When the list does not exist yet, the adapter is kept and onCreateView attaches it.
        if (null != drawerList) {
            drawerList.setAdapter(tocDrawerAdapter);
        }
    }
}
