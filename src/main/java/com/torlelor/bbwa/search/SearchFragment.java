/*
 * Drives a search-and-index panel for one magazine issue, built on a three-page view flipper: an
 * A–Z list of companies with a touchable side letter index, a list of one company's stories, and
 * keyword search results. Typing into the search box flips to the results page, asks CacheManager
 * for matches and fills the results list from the completion callback. Emptying the box flips back
 * to the index and clears cached results. The visible page, search text and chosen company live in
 * static fields, so a fresh instance for the same issue reopens where the last one left off. A
 * different issue resets that state. On phones, page changes also update the hosting panel's title
 * and up button through PanelListener.
 */
package com.torlelor.bbwa.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsActivity;
import com.torlelor.bbwa.clippings.ClippingsUtils;
import com.torlelor.bbwa.customviews.AnimatedViewFlipper;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.customviews.LoadingView;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.issue.UpButtonListener;
import com.torlelor.bbwa.panel.PanelListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fragment for searching one issue's stories and browsing its companies index; as an
 * UpButtonListener it lets the host route an up press back to the index page.
 */
public class SearchFragment extends Fragment implements UpButtonListener {

    /**
     * Exact, case-sensitive search text that toggles the application's QA mode instead of running
     * a search.
     */
    private static final String MAGIC_WORDS_FOR_QA_MODE = "bbdebug qamode";

    /**
     * Child positions inside the view flipper; they must match the order of the children in the
     * search layout.
     */
    private static final int VIEWFLIPPER_INDEX_PAGE = 0;
    private static final int VIEWFLIPPER_STORIES_PAGE = 1;
    private static final int VIEWFLIPPER_SEARCH_PAGE = 2;

    /**
     * Milliseconds during which a second over-length warning is suppressed after the first one.
     */
    private static final int TOAST_DISMISS_DELAY = 2000;

    private AnimatedViewFlipper viewFlipper;
    private String issueId;
    private Issue issue;
    private EditText searchTextView;
    private View parentView;
    private LoadingView loadingView;
    private View cancelButton;
    private ListView companiesListView;
    private ListView storiesListView;
    private ListView searchListView;

    private ViewGroup searchIndexTitleContainer;
    private TextView companyTitle;
    /**
     * Company name to story IDs for this issue, as returned by the cache; story lookups by company
     * name use these exact keys.
     */
    private Map<String, List<String>> companiesAndStories;
    /**
     * Company whose stories are listed, kept on phones so the panel title can be restored when the
     * stories page comes back into view.
     */
    private String currentCompany;

    /**
     * Row count of the companies list, headers included; it is the upper bound when the side index
     * scrolls the list.
     */
    private int totalListSize;
    /**
     * Last touch Y on the side index, in that view's own coordinates.
     */
    private float sideIndexY;
    /**
     * Number of distinct letters shown in the side index; the touch height is divided into this
     * many equal bands.
     */
    private int indexListSize;
    /**
     * For each letter group in order, the number of company rows (headers excluded) that come
     * before it. For example, companies Acme, apple and Boeing give [0, 2].
     */
    private List<Integer> dealList;

    private LayoutInflater layoutInflater;
    private LinearLayout sideIndex;
    /**
     * Runs of equal first letters over the companies list; each entry gets one letter view in the
     * side index.
     */
    private List<LetterIndex> indexList;

    /**
     * Static so the state survives recreating the fragment. It is written in onPause and read back
     * in onCreateView while the issue ID stays the same.
     */
    private static String currentSearchString = null;
    /**
     * Issue the static state belongs to; a different issue ID clears that state.
     */
    private static String lastIssueId = null;
    private static int currentFlipperChild = VIEWFLIPPER_INDEX_PAGE;
    private static String lastCompanyName = null;

    private int maxNumCharacters;
    private Handler handler;
    private Toast searchLimitToast;

    /**
     * Created on the first search and reused for every later search.
     */
    private SearchCompleteCallback searchCompleteCallback;

    // Needed for the interface
    private PanelListener panelListener;

    /**
     * Chooses the tablet or phone issue activity and whether the panel title or the in-layout
     * company title is updated.
     */
    private boolean isTablet;

    /**
     * Returns true only when a results or stories page was showing, so on the index page the host
     * handles the up press itself.
     */
    @Override
    public boolean onUpPressed() {
        boolean handled = false;
        switch (viewFlipper.getDisplayedChild()) {
            case VIEWFLIPPER_SEARCH_PAGE:
                // Clearing the text also makes the text watcher flip to the index page and clear
                // cached results. The case then falls through on purpose, so it also flips to the
                // index page.
                searchTextView.setText("");
            case VIEWFLIPPER_STORIES_PAGE:
                viewFlipper.setDisplayedChild(VIEWFLIPPER_INDEX_PAGE);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Stores the issue ID under a key read from a string resource via the application context,
     * because a new fragment has no context yet.
     */
    public static SearchFragment newInstance(String issueId) {
        SearchFragment fragment = new SearchFragment();

        Context context = BusinessweekApplication.getInstance();
        Bundle args = new Bundle();
        args.putString(context.getString(R.string.tag_issue_id), issueId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a PanelListener is allowed; every use of panelListener checks it for
        // null.
        if (activity instanceof PanelListener) {
            panelListener = (PanelListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        panelListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layoutInflater = inflater;
        Context context = layoutInflater.getContext();

        // Nothing makes sense without an issueID passed in.
        Bundle arguments = getArguments();
        // Uses the same resource key that newInstance wrote, so the two must stay in step.
        issueId = arguments.getString(getString(R.string.tag_issue_id));
        issue = CacheManager.getInstance(context).getIssue(issueId);

        // accept the maximum # of characters for the search term from the xml
        // file
        maxNumCharacters = this.getResources().getInteger(R.integer.search_max_num_characters);

        handler = new Handler();

        isTablet = BusinessweekApplication.isTablet();

        // A null or different issue ID discards the saved search text, company and page, so the
        // fragment starts on the index page.
        if (issueId == null || !issueId.equals(lastIssueId)) {
            currentSearchString = null;
            lastCompanyName = null;
            lastIssueId = issueId;
            currentFlipperChild = VIEWFLIPPER_INDEX_PAGE;
        }

        parentView = inflater.inflate(R.layout.search_layout, container, false);

        // hide the index letters while the layout is shrunk
        ViewTreeObserver viewTreeObserver = parentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new GlobalLayoutListener(parentView));

        viewFlipper = (AnimatedViewFlipper) parentView.findViewById(R.id.search_viewflipper);
        viewFlipper.setAnimateFirstView(false);
        viewFlipper.setChildChangedListener(new ChildChangedListener());

        // On phones the fragment lives in a sliding panel whose title shows the current page; the
        // index page has no up button.
        if (!isTablet && panelListener != null) {
            panelListener.setPanelTitle(getString(R.string.search_and_index));
            panelListener.setPanelUpButtonEnabled(false);
        }

        searchIndexTitleContainer = (ViewGroup) parentView
                                      .findViewById(R.id.search_index_title_container);

        searchTextView = (EditText) parentView.findViewById(R.id.search_keyword);
        // A plain filter text field with the keyboard's suggestions turned off, so each keystroke
        // reaches the watcher as typed.
        searchTextView.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_FILTER |
                                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The watcher is registered before the saved text is restored below, so restoring a search
        // text also reruns that search.
        searchTextView.addTextChangedListener(searchTextWatcher);

        TextView textView = (TextView) parentView.findViewById(R.id.search_issue_date);
        textView.setText(issue.date);

        cancelButton = parentView.findViewById(R.id.search_clear);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only clears non-empty text, which avoids a needless pass through the watcher's
                // empty-text branch.
                if (!TextUtils.isEmpty(searchTextView.getText())) {
                    searchTextView.setText("");
                }
            }

        });

        companiesListView = (ListView) parentView.findViewById(R.id.search_companies);

        storiesListView = (ListView) parentView.findViewById(R.id.search_stories_list);
        // Only the tablet layout has a company title view and a tappable stories container;
        // tapping that container returns to the index.
        if (isTablet) {
            companyTitle = (TextView) parentView.findViewById(R.id.search_company_title);
            ViewGroup container2 = (ViewGroup) parentView.findViewById(R.id.search_stories_container);
            container2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewFlipper.setDisplayedChild(VIEWFLIPPER_INDEX_PAGE);
                }

            });
        }

        loadingView = (LoadingView) parentView.findViewById(R.id.search_loading_view);

        // The actual search view
        searchListView = (ListView) parentView.findViewById(R.id.search_results_list);

        // Set up the "no results" text
        searchListView.setEmptyView(parentView.findViewById(R.id.search_no_results));
        searchListView.setOnItemClickListener(new SearchClickListener());

        sideIndex = (LinearLayout) parentView.findViewById(R.id.side_index);

        // When the issue has no companies, the list and side index stay empty and no click
        // listener is set.
        companiesAndStories = CacheManager.getInstance(context).getCompaniesAndStories(issueId);
        if (companiesAndStories != null && companiesAndStories.size() > 0) {
            // Turns the map into a sorted list with a header row per first letter, and fills
            // dealList for the side index.
            List<CompanyStoryIndex> listCompanyStoryIndex = getIndexedCompanies(companiesAndStories);

            totalListSize = listCompanyStoryIndex.size();

            SearchListAdapter companyAdapter = new SearchListAdapter(getActivity(),
                    listCompanyStoryIndex);

            companiesListView.setAdapter(companyAdapter);
            companiesListView.setOnItemClickListener(new CompanyClickListener(listCompanyStoryIndex));

            displayIndexList(listCompanyStoryIndex);
        }

        // Restores the page saved in onPause. The index and stories pages drop any cached search
        // results. The search page puts back its text, and the watcher then runs the search again.
        switch (currentFlipperChild) {
            case VIEWFLIPPER_INDEX_PAGE:
                // Clear the last search results
                CacheManager.getInstance(context).clearCachedSearchResults();
                break;

            case VIEWFLIPPER_STORIES_PAGE:
                CacheManager.getInstance(context).clearCachedSearchResults();
                displayStoriesForCompany(lastCompanyName);
                break;

            case VIEWFLIPPER_SEARCH_PAGE:
                searchTextView.setText(currentSearchString);
                break;
        }

        // Runs after the restore so the flipper opens directly on the saved page.
        viewFlipper.setDisplayedChild(currentFlipperChild);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Get the current view so we can potentially reset it later
        currentFlipperChild = viewFlipper.getDisplayedChild();
        currentSearchString = searchTextView.getText().toString();

        InputMethodManager imm;
        // Hides the soft keyboard, but only while the view and activity are both still present.
        if (parentView != null && getActivity() != null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentView.getWindowToken(), 0);
        }
        super.onPause();
    }

    /**
     * This is a callback for when the user finishes a text search on the search
     * fragment.
     */
    private class SearchCompleteCallback implements CacheManager.SearchCompleteCallback {
        /**
         * Creates the results adapter on the first search. Later searches reuse it by swapping in
         * the new ID lists and search text and then notifying the list.
         */
        public void OnSearchComplete(String searchParameter, List<String> thisIssueStoryIds,
                List<String> otherIssueStoryIds) {
            SearchStoryAdapter adapter = (SearchStoryAdapter) searchListView.getAdapter();
            if (adapter == null) {
                searchListView.setAdapter(new SearchStoryAdapter(getActivity(), thisIssueStoryIds,
                        otherIssueStoryIds, searchParameter));
            } else {
                adapter.setStoryIds(thisIssueStoryIds, otherIssueStoryIds);
                adapter.setSearchParameter(searchParameter);
                adapter.notifyDataSetChanged();
            }
            // Ends the loading state set in the text watcher once results are shown.
            loadingView.success();
        }
    }

    /**
     * Sorts companies case-insensitively and puts an uppercase letter header row before each
     * group. With Acme, apple and Boeing it returns [A, Acme, apple, B, Boeing] and sets dealList
     * to [0, 2]. Because the sorted map uses a case-insensitive order, names that differ only in
     * case become one entry.
     */
    private List<CompanyStoryIndex> getIndexedCompanies(Map<String, List<String>> companies) {

        Map<String, List<String>> sortedCompanies = new TreeMap<String, List<String>>(
            String.CASE_INSENSITIVE_ORDER);

        sortedCompanies.putAll(companies);

        List<CompanyStoryIndex> companiesIndex = new ArrayList<CompanyStoryIndex>();
        String lastLetter = null;
        int pos = 0;
        dealList = new ArrayList<Integer>();

        for (Map.Entry<String, List<String>> mapEntry : sortedCompanies.entrySet()) {
            // First character in US-locale upper case, so "apple" and "Acme" share the "A" group.
            String currentLetter = mapEntry.getKey().substring(0, 1).toUpperCase(Locale.US);

            if (!currentLetter.equals(lastLetter)) {
                companiesIndex.add(new CompanyStoryIndex(currentLetter, null, true));
                lastLetter = currentLetter;
                // Records how many companies came before this header; displayListItem adds the
                // header count to it later.
                dealList.add(pos);
            }

            companiesIndex.add(new CompanyStoryIndex(mapEntry.getKey(), mapEntry.getValue()));

            // Counts company rows only; header rows do not advance pos.
            pos++;
        }
        return companiesIndex;
    }

    /**
     * Scrolls the companies list to the header of the letter under the last side index touch. For
     * example, with a 660 px index and 22 letters each band is 30 px, so a touch at y=95 picks
     * letter 3.
     */
    private void displayListItem() {

        double pixelPerIndexItem = (double) sideIndex.getHeight() / indexListSize;

        // ex 667/22 = 30
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // is user touch above the A, set selection to first letterIndex 'A'
        if (itemPosition < 0) {
            itemPosition = 0;
        }
        else if (itemPosition >= dealList.size()) {
            // A touch below the last band, or a drag past the view, picks the last letter.
            itemPosition = dealList.size() - 1;
        }

        // Position of the selected letter's header in the list
        int listLocation = (int) dealList.get(itemPosition);
        // Each earlier letter adds one header row. With dealList [0, 2] and letter 1 picked, the
        // list moves to row 2 + 1 = 3, which is the "B" header.
        listLocation += itemPosition;
        if (listLocation > totalListSize) {
            listLocation = totalListSize;
        }

        companiesListView.setSelection(listLocation);
    }

    /**
     * Groups runs of equal letters into LetterIndex entries holding the letter and its first and
     * last positions. For example, [A, A, B] gives (A, 0, 1) and (B, 2, 2).
     */
    private List<LetterIndex> getListArrayIndex(String[] letters) {

        String tmpLetter;
        int tmpPos = 0;
        tmpLetter = "";

        ArrayList<LetterIndex> tmpIndexList = new ArrayList<LetterIndex>();

        for (int i = 0; i < letters.length; i++) {
            // if previous letter is different from actual letter, then add
            // letter to the index
            String currentLetter = letters[i];

            if (!currentLetter.equals(tmpLetter)) {

                // Closes the run that just ended, using the position where it started. On the
                // first element this gives an empty placeholder that is not added.
                LetterIndex letterIndex = new LetterIndex(tmpLetter, tmpPos - 1, i - 1);

                tmpLetter = currentLetter;
                // Stored one higher than the run's start, so tmpPos - 1 recovers the start.
                tmpPos = i + 1;

                if (i > 0) {
                    tmpIndexList.add(letterIndex);
                }
            }
        }

        // Add the last letter into the index
        LetterIndex letterIndex = new LetterIndex(tmpLetter, tmpPos - 1, letters.length - 1);
        tmpIndexList.add(letterIndex);

        return tmpIndexList;
    }

    /**
     * Rebuilds the side index from the first letters of every row, headers included. A header's
     * letter equals its group's letter, so each group makes one run.
     */
    public void displayIndexList(List<CompanyStoryIndex> listCompanyStoryIndex) {

        // Removes letter views from any earlier call, so they are not added twice.
        sideIndex.removeAllViews();
        String[] firstLetters = new String[listCompanyStoryIndex.size()];
        int index = 0;

        for (CompanyStoryIndex companyStoryIndex : listCompanyStoryIndex) {
            firstLetters[index++] = companyStoryIndex.getCompanyName().substring(0, 1)
                                    .toUpperCase(Locale.US);
        }

        indexList = getListArrayIndex(firstLetters);

        indexListSize = indexList.size();
        double tmpIndexListSize = (double) indexListSize;
        // Always 1.0 for a non-empty index, so the loop below adds exactly one letter view per
        // run.
        double delta = indexListSize / tmpIndexListSize;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        TextView tmpTV;
        for (double i = 1; i <= indexListSize; i = i + delta) {
            // Converts the 1-based loop counter back to a 0-based list index.
            LetterIndex tmpIndexItem = indexList.get((int) i - 1);
            String tmpLetter = tmpIndexItem.letter;

            tmpTV = (TextView) layoutInflater.inflate(R.layout.search_index_letter, null);

            tmpTV.setText(tmpLetter);
            // Every letter gets weight 1, so the letters split the index height evenly, matching
            // the equal bands used in displayListItem.
            tmpTV.setLayoutParams(params);

            sideIndex.addView(tmpTV);

        }

        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event, including moves, rescrolls the list, so dragging along the
                // index scrolls through the letters.
                sideIndexY = event.getY();
                displayListItem();
                return true;
            }
        });
    }

    /*
     * Click listener for the actual text search results
     */
    private class SearchClickListener implements AdapterView.OnItemClickListener {
        /**
         * Opens a search result and logs an analytics event when the adapter still holds a search
         * text.
         */
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            SearchStoryAdapter adapter = (SearchStoryAdapter) searchListView.getAdapter();
            final String storyId = (String) adapter.getItem(position);
            if (!TextUtils.isEmpty(storyId)) {

                if (panelListener != null) {
                    panelListener.hidePanelView(true);
                }

                CacheManager cacheManager = CacheManager.getInstance(view.getContext());
                // Looks the story up among cached search results, not the regular story cache, so
                // results from other issues can be found too.
                Story story = cacheManager.getCachedSearchStory(storyId);
                if (story != null && !TextUtils.isEmpty(story.issueId)) {

                    // A positive clipped time marks a saved clipping. Clippings open in the
                    // clippings screen and use the clipping's own issue date and title.
                    boolean isClippedResult = story.clippedTime > 0L;
                    String issueDate = null;
                    String issueTitle = null;
                    String source = null;

                    if (isClippedResult) {
                        issueDate = ClippingsUtils.getLongDate(story.clippedIssueDate);
                        issueTitle = story.clippedIssueTitle;
                        source = "source.searchother";
                    }
                    else {
                        // Other results use this fragment's issue date and title. The source tag
                        // tells whether the story belongs to this issue or another one.
                        issueDate = issue.date;
                        issueTitle = issue.title;
                        if (story.issueId.equals(issueId)) {
                            source = "source.searchcurrent";
                        }
                        else {
                            source = "source.searchother";
                        }
                    }

                    Intent intent;

                    if (isClippedResult) {
                        intent = ClippingsActivity.createIntent(getActivity(), storyId, null, null, false, source);
                        getActivity().startActivity(intent);
                    }
                    else if (isTablet) {
                        intent = IssueTabletActivity.createIntent(getActivity(), story.issueId,
                                storyId, source);
                        getActivity().startActivity(intent);
                    }
                    else {
                        intent = IssuePhoneActivity.createIntent(getActivity(), story.issueId,
                                storyId, source);
                        getActivity().startActivity(intent);
                    }

                    String searchString = adapter.getSearchParameter();
                    if (!TextUtils.isEmpty(searchString)) {
                        AnalyticsManager.logSearchEvent(story.printHeadline, issueDate, issueTitle,
                                searchString);

                    }
                }

            }
        }
    }

    /*
     * Click listener for the actual selected index item
     */
    private class CompanyClickListener implements AdapterView.OnItemClickListener {
        private List<CompanyStoryIndex> listCompanyStoryIndex;

        public CompanyClickListener(List<CompanyStoryIndex> listCompanyStoryIndex) {
            this.listCompanyStoryIndex = listCompanyStoryIndex;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes the same list given to the adapter, so header rows arrive here
            // too and are skipped below.
            CompanyStoryIndex companyStoryIndex = listCompanyStoryIndex.get(position);
            // Header should not be clicked
            if (!companyStoryIndex.isHeader()) {
                List<String> storyIds = companyStoryIndex.getCompanyStoryIds();

                // Several stories open the stories page. A single story opens directly at
                // storyIds.get(0).
                if (storyIds.size() > 1) {
                    // Show the list of stories
                    onCompanyClicked(companyStoryIndex.getCompanyName());
                }
                else {
                    // Go directly to the story

                    // Dismiss the sliding panel if it is showing
                    if (panelListener != null) {
                        panelListener.hidePanelView(true);
                    }

                    String storyId = storyIds.get(0);

                    CacheManager cacheManager = CacheManager.getInstance(view.getContext());
                    Story story = cacheManager.getStory(storyId);

                    Intent intent;
                    if (isTablet) {
                        intent = IssueTabletActivity.createIntent(getActivity(), story.issueId,
                                storyId, "source.searchindex");
                        getActivity().startActivity(intent);
                    }
                    else {
                        intent = IssuePhoneActivity.createIntent(getActivity(), story.issueId,
                                storyId, "source.searchindex");
                        getActivity().startActivity(intent);
                    }
                }

                // Logged for both the story-list path and the direct-open path.
                AnalyticsManager.logIndexCompanyEvent(companyStoryIndex.getCompanyName());
            }
        }
    }

    /**
     * Opens a story from the company stories page. It is reused across companies, with its ID list
     * replaced through setStoryIds.
     */
    private class StoryItemClickListener implements AdapterView.OnItemClickListener {
        private List<String> storyIds;

        public StoryItemClickListener(List<String> storyIds) {
            this.storyIds = storyIds;
        }

        public void setStoryIds(List<String> storyIds) {
            this.storyIds = storyIds;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes the same ID list given to the stories adapter in
            // displayStoriesForCompany.
            String storyId = storyIds.get(position);
            if (!TextUtils.isEmpty(storyId)) {
                if (panelListener != null) {
                    panelListener.hidePanelView(true);
                }

                CacheManager cacheManager = CacheManager.getInstance(view.getContext());
                Story story = cacheManager.getStory(storyId);

                Intent intent;
                if (isTablet) {
                    intent = IssueTabletActivity.createIntent(getActivity(), story.issueId, storyId,
                            "source.searchindex");
                    getActivity().startActivity(intent);
                }
                else {
                    intent = IssuePhoneActivity.createIntent(getActivity(), story.issueId, storyId,
                            "source.searchindex");
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * Fills the list before flipping, so the new page never shows the previous company's stories.
     */
    private void onCompanyClicked(String company) {
        // Display the list of stories for the company
        displayStoriesForCompany(company);

        // Flip over to the story list
        viewFlipper.setDisplayedChild(VIEWFLIPPER_STORIES_PAGE);
        // Saved for displayStoriesForCompany when a later instance restores the stories page.
        lastCompanyName = company;
    }

    /**
     * A company that is not in the map, or that has no stories, leaves the page unchanged.
     */
    private void displayStoriesForCompany(String company) {
        List<String> storyIds = companiesAndStories.get(company);
        if (storyIds != null && storyIds.size() > 0) {
            if (isTablet) {
                // Tablets show the company in the layout's title view. Phones put it in the panel
                // title and turn on the up button.
                companyTitle.setText(company);
            }
            else {
                currentCompany = company;
                if (panelListener != null) {
                    panelListener.setPanelTitle(company);
                    panelListener.setPanelUpButtonEnabled(true);
                }
            }

            SearchStoryAdapter adapter = (SearchStoryAdapter) storiesListView.getAdapter();
            if (adapter == null) {
                // Null other-issue IDs and a null search text show a plain story list with nothing
                // highlighted.
                storiesListView.setAdapter(new SearchStoryAdapter(getActivity(), storyIds, null,
                        null));
            }
            else {
                adapter.setStoryIds(storyIds, null);
                adapter.setSearchParameter(null);
                adapter.notifyDataSetChanged();
            }

            // The same listener is reused and given the new IDs, so clicks map to the list
            // currently shown.
            StoryItemClickListener clickListener = (StoryItemClickListener) storiesListView
                                                   .getOnItemClickListener();
            if (clickListener == null) {
                storiesListView.setOnItemClickListener(new StoryItemClickListener(storyIds));
            }
            else {
                clickListener.setStoryIds(storyIds);
            }
        }
    }

    /**
     * Keeps the panel title, up button and the title container in step with whichever flipper page
     * is shown.
     */
    private class ChildChangedListener implements AnimatedViewFlipper.ChildChangedListener {

        public void onChildChanged(int child) {
            switch (child) {
                case VIEWFLIPPER_INDEX_PAGE:
                    if (!isTablet && panelListener != null) {
                        panelListener.setPanelTitle(getString(R.string.search_and_index));
                        panelListener.setPanelUpButtonEnabled(false);
                    }
                    searchIndexTitleContainer.setVisibility(View.VISIBLE);
                    break;

                case VIEWFLIPPER_STORIES_PAGE:
                    if (!isTablet && panelListener != null) {
                        // Uses the company saved by displayStoriesForCompany on phones.
                        panelListener.setPanelTitle(currentCompany);
                        panelListener.setPanelUpButtonEnabled(true);
                    }
                    searchIndexTitleContainer.setVisibility(View.VISIBLE);
                    break;

                case VIEWFLIPPER_SEARCH_PAGE:
                    if (!isTablet && panelListener != null) {
                        panelListener.setPanelTitle(getString(R.string.search_and_index));
                        panelListener.setPanelUpButtonEnabled(true);
                    }
                    // The results page hides the issue title area.
                    searchIndexTitleContainer.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Reacts to every edit of the search box. Over-length text is trimmed, the QA phrase toggles
     * QA mode, other non-empty text starts a search, and empty text returns to the index.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable e) {
            // The watcher attaches itself as a span before trimming. The change caused by delete
            // comes back here with that span present, so it is removed and the edit is ignored
            // rather than searched twice.
            if (e.getSpanStart(this) >= 0) {
                // Ignore changes we made below
                // =============================
                e.removeSpan(this);

            }
            else if (e.length() > maxNumCharacters) {
                // Fix the number of characters so it won't go over maxLength defined in the xml
                // =========
                e.setSpan(this, 0, 0, 0);
                // Removes every character from index maxNumCharacters onward. For example, with a
                // limit of 30, a typed 31st character or any longer pasted tail is dropped and the
                // text is back at 30 before any search runs.
                e.delete(maxNumCharacters, e.length());
                // The field stays non-null for TOAST_DISMISS_DELAY, so overflows within that time
                // do not create another toast.
                if (searchLimitToast == null) {
                    searchLimitToast = CustomToast.createStyledToast(getActivity(),
                            getString(R.string.search_name_too_long, maxNumCharacters), false);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            searchLimitToast = null;
                        }
                    }, TOAST_DISMISS_DELAY);
                }
            }
            else if (e.length() > 0) {
                // We want to search at this point, but let's check if it might match our cheat
                // =============
                String searchString = e.toString();

                // Use a traditional compare here since we're comparing against ALL the input
                if (MAGIC_WORDS_FOR_QA_MODE.equals(searchString)) {
                    // Setting the text to empty then runs this watcher's empty-text branch. The
                    // return stops the phrase itself from being searched.
                    BusinessweekApplication.getInstance().toggleQAMode();

                    // Clear the UI
                    searchTextView.setText("");
                    return;
                }

                // Show the loading when searching the list
                viewFlipper.setDisplayedChild(VIEWFLIPPER_SEARCH_PAGE);
                // Stays in the loading state until SearchCompleteCallback calls success.
                loadingView.setLoading();

                // Search the stories for matching the string
                if (searchCompleteCallback == null) {
                    searchCompleteCallback = new SearchCompleteCallback();
                }
                CacheManager.getInstance(viewFlipper.getContext()).searchStoriesForString(issueId,
                        searchString, searchCompleteCallback);

                // Show the cancel button
                cancelButton.setVisibility(View.VISIBLE);
            }
            else {
                // There is no search text, go back to the index view and hide the "clear" button
                // =============
                viewFlipper.setDisplayedChild(VIEWFLIPPER_INDEX_PAGE);
                // Cleared so onPause and a later restore do not bring back an old search.
                currentSearchString = null;
                cancelButton.setVisibility(View.GONE);

                // Clear the cached search results
                CacheManager cacheManager = CacheManager.getInstance(viewFlipper.getContext());
                cacheManager.clearCachedSearchResults();
            }
        }
    };

    /**
     * Compares each new root height with the last one recorded. A shorter view hides the side
     * index and a taller one shows it again. The first layout only records a baseline. The
     * visibility changes only when the height changes.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int lastViewHeight = 0;
        private View container;

        public GlobalLayoutListener(View container) {
            this.container = container;
        }

        public void onGlobalLayout() {
            // A recorded height of 0 means no baseline yet, so this layout pass only stores the
            // current height.
            if (lastViewHeight == 0) {
                lastViewHeight = container.getHeight();
            }
            else {
                int newViewHeight = container.getHeight();
                if (newViewHeight < lastViewHeight) {
                    sideIndex.setVisibility(View.INVISIBLE);
                    lastViewHeight = newViewHeight;
                }
                else if (newViewHeight > lastViewHeight) {
                    sideIndex.setVisibility(View.VISIBLE);
                    lastViewHeight = newViewHeight;
                }
            }
        }
    }
}
