/*
 * Shows the user's clipped stories as a list that can be sorted (newest, oldest, title), filtered
 * by a search box, and trimmed by multi-select delete through a contextual action bar and a
 * confirm dialog. Stories come from CacheManager.getClippedStories. The loaded order is kept in
 * unsortedClippedStories, a copy in clippedStories feeds sorting and searching, and
 * ClippingsAdapter holds whatever list is on screen. Sort type, search text, a backup of the
 * selection and a dialog-was-open flag are static, so they outlive one instance. A new instance
 * built with newInstance(true) uses them to restore the sort, the search, the selection and the
 * dialog. A local broadcast reloads the list while the fragment is resumed.
 */
package com.torlelor.bbwa.clippings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.ConfirmDialogFragment;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.CustomFonts;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.customviews.LoadingView;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.hover.ContentHoverDialog;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.panel.PanelListener;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Acts as click listener for the sort tabs and the search clear button, and as the listener for
 * the delete confirm dialog it opens.
 */
public class ClippingsListFragment extends Fragment implements View.OnClickListener, ConfirmDialogFragment.ConfirmDialogListener  {
	private static final String TAG = ClippingsListFragment.class.getSimpleName();

	/**
	 * SORT_UNKNOWN is only the starting value of currentSortType; onCreateView replaces it with
	 * SORT_NEWEST on first use, and sortClippings has no case for it, so it would leave the
	 * adapter's list as it is.
	 */
	public static final int SORT_UNKNOWN = -1;
	public static final int SORT_NEWEST = 0;
	public static final int SORT_OLDEST = 1;
	public static final int SORT_TITLE = 2;

	/**
	 * Child indices shared by both view flippers: 0 is the empty-state child, 1 the list child.
	 */
	private static final int FLIPPER_NO_CLIPPINGS = 0;
	private static final int FLIPPER_CLIPPING_LIST = 1;
	
	/**
	 * Argument key written by newInstance(boolean) and read back in onCreate.
	 */
	private static final String FROM_ORIENTATION_CHANGE = "from_orientation_change";
	/**
	 * Request code given to the confirm dialog with setTargetFragment.
	 */
	private static final int CLIPPINGS_CONFIRM_REQUEST_CODE = 254774647;

	/**
	 * Set only when the host activity implements PanelListener, so it may be null; every use
	 * checks for that.
	 */
	private PanelListener panelListener;
	/**
	 * Taken from the arguments in onCreate and cleared by the first onCreateActionMode after a
	 * restore, so only that first action mode reuses the restored selection.
	 */
	private boolean isRestoringFromOrientationChange;

	private LoadingView clippingsLoadingView;
	private LoadingView listLoadingView;
	private ViewFlipper clippingsListViewFlipper;

    /**
     * While true the adapter shows checkboxes and a row tap toggles its checkbox instead of
     * opening the story.
     */
    private boolean editViewOpen = false;
    /**
     * Static so it survives into the next instance: closeCAB sets it when a dialog existed, and a
     * restored onCreateActionMode reopens the dialog and resets it.
     */
    private static boolean confirmDialogWasOpen;

    /**
     * Static copy of the selection made by closeCAB; onCreateView copies it back only when
     * restoring, and always empties it afterwards.
     */
    private static LinkedList<String> backupSelectedClippingIds = new LinkedList<String>();
    /**
     * Ids of checked stories; onItemCheckedStateChanged checks contains before adding, so an id
     * appears at most once.
     */
    private LinkedList<String> selectedClippingIds = new LinkedList<String>();
    private ActionMode actionMode;
    /**
     * One instance shared by the list view's modal choice mode and the manual startActionMode in
     * the row long-click handler.
     */
    private ClippingsMultiChoiceModeListener multiChoiceModeListener = new ClippingsMultiChoiceModeListener();

    /**
     * Used only to clear searchLimitToast after 2000 ms.
     */
    private Handler handler = new Handler();
    /**
     * True between onResume and onPause; closeCAB dismisses the dialog only while this holds.
     */
    private boolean fragmentVisible;
    
    private ConfirmDialogFragment confirmDialogFragment;

	/**
	 * The list exactly as the cache returned it; refreshContentsIfNeeded compares it position by
	 * position with a fresh read.
	 */
	private ArrayList<Story> unsortedClippedStories;
	/**
	 * Copy of the loaded list that sorting, searching and the empty-search case use as their
	 * source.
	 */
	private ArrayList<Story> clippedStories;

	private ListView listView;
	private ClippingsAdapter listAdapter;

    private EditText clippingsSearch;
    /**
     * Static search text; set by the SearchAsyncTask constructor, cleared when the field becomes
     * empty or the clear button is used, and passed on to ClippingsActivity.
     */
    private static String currentSearchString = null;
    private View searchClearButton;

    private View newestSortButton;
    private View oldestSortButton;
    private View titleSortButton;

    /**
     * Static, so a recreated fragment keeps the last chosen sort.
     */
    private static int currentSortType = SORT_UNKNOWN;

    /**
     * At most one search runs: searchClippingsForString cancels the previous task before starting
     * a new one.
     */
    private static SearchAsyncTask searchAsyncTask;
    private ViewFlipper clippingSearchViewFlipper;
    /**
     * Read from resources in onAttach, which runs before the view exists and the text watcher can
     * fire.
     */
    private int maxNumCharacters;
    /**
     * Non-null for 2000 ms after a limit toast is built, so repeated oversize pastes within that
     * time build no new toast.
     */
    private Toast searchLimitToast;

	/**
	 * No arguments are set, so onCreate treats this as a fresh start.
	 */
	public static ClippingsListFragment newInstance() {
		ClippingsListFragment fragment = new ClippingsListFragment();
		return fragment;
	}

	/**
	 * Pass true when replacing an instance lost to an orientation change, so the static selection
	 * and dialog state are restored.
	 */
	public static ClippingsListFragment newInstance(boolean fromOrientationChange) {
		ClippingsListFragment fragment = new ClippingsListFragment();

		Bundle args = new Bundle();
        args.putBoolean(FROM_ORIENTATION_CHANGE, fromOrientationChange);
        fragment.setArguments(args);
		return fragment;
	}
	
    /**
     * Contextual action bar callback; it keeps selectedClippingIds in step with the rows the list
     * view reports as checked.
     */
    private class ClippingsMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Returns true only for delete; any other item reports false so it is not treated as
            // handled.
            boolean returnValue = true;
            
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // With nothing selected, delete does nothing and no dialog appears.
                    if (selectedClippingIds.size() > 0) {
                        displayConfirmDialog(mode);
                    }
                    break;
                
                default:
                    returnValue = false;
                    break;
            }
            
            return returnValue;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        	editViewOpen = true;
        	actionMode = mode;
        	// A fresh action mode starts with an empty selection; a restored one keeps the ids
        	// copied in onCreateView and reopens the dialog if the previous instance had it open.
        	if (!isRestoringFromOrientationChange) {
        		selectedClippingIds.clear();
        		confirmDialogWasOpen = false;
        	} else {
        		if (confirmDialogWasOpen) {
        			displayConfirmDialog(mode);
        			confirmDialogWasOpen = false;
        		}
        		isRestoringFromOrientationChange = false;
        	}
            // Returning true lets the action mode start.
            mode.getMenuInflater().inflate(R.menu.clippings_list_context_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	// Only rows currently attached to the list are reset here; rows bound later are reset
        	// by getView, since editViewOpen is false by then.
        	for (int i = 0; i < listView.getChildCount(); i++) {
        		View v = listView.getChildAt(i);
        		CheckBox checkBox = (CheckBox)v.findViewById(R.id.clipping_checkbox);
        		checkBox.setVisibility(View.GONE);
        		
        		if (checkBox != null) {
        			checkBox.setChecked(false);
        		}
        	}
        	editViewOpen = false;
        	actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
           	// The selection is stored as story ids, not positions, so getView can find a row's
           	// state after the list is re-sorted or filtered.
           	Story story = listAdapter.getItem(position);
        	if (story != null) {
        		if (checked) {
        			if (!selectedClippingIds.contains(story.id)) {
            			selectedClippingIds.add(story.id);
        			}
        		} else {
        			selectedClippingIds.remove(story.id);
        		}
        		
        		String tempString = BusinessweekApplication.getInstance().getString(R.string.clippings_selected);
        		// The resource string is a format with the count filled in, so with three rows
        		// checked the title shows that string with 3.
        		String selected = String.format(tempString, selectedClippingIds.size());
        		mode.setTitle(selected);

        		// Unchecking the last row ends the action mode, which through onDestroyActionMode
        		// also closes the edit view.
        		if (selectedClippingIds.size() == 0) {
            		mode.finish();
        		}
        	}
        }
    }

	/**
	 * Registered in onResume and unregistered in onPause, so updates are applied only while
	 * resumed; the reload passes false, leaving the sort tab styling untouched.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Matches the same string resource used to build the IntentFilter in onResume.
			if (action.equals(BusinessweekApplication.getInstance().getString(R.string.ACTION_CLIPPINGS_UPDATED))) {
				clippingsLoadingView.setLoading();
				populateClippings(false);
				clippingsLoadingView.success();
			}
		}
	};

	/**
	 * Drives the search: it caps the length, searches non-empty text and restores the full list
	 * when the field is emptied.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// the span was added if it existed
			if (s.getSpanStart(this) >= 0) {
				// Reached on the nested callback caused by the delete below; the marker is removed
				// and nothing else runs, so that pass neither searches nor shows another toast.
				s.removeSpan(this);
			} else if (s.length() > maxNumCharacters) {
				// this should only happen if this event was a result of a paste
				// set span
				s.setSpan(this, 0, 0, 0);
				// Removes every character from the limit onward. For example, with a limit of 30
				// and a pasted text of 40 characters, the characters from index 30 are dropped.
				s.delete(maxNumCharacters, s.length());
				
				// The toast is built only when none was built in the last 2000 ms; the posted
				// runnable then clears the field again.
				if (searchLimitToast == null) {
					searchLimitToast = CustomToast.createStyledToast(getActivity(),
							getString(R.string.search_name_too_long, maxNumCharacters), false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							searchLimitToast = null;
						}
					} , 2000);
				}
			} else if (s.length() > 0) {
				// Text within the limit: show the clear button and start an asynchronous search
				// over clippedStories.
				searchClearButton.setVisibility(View.VISIBLE);
				String searchText = s.toString();
				searchClippingsForString(searchText);
			} else {
				// Empty field: hide the clear button, forget the search and put clippedStories
				// back on screen with the list child showing.
				searchClearButton.setVisibility(View.INVISIBLE);
				currentSearchString = null;
				listAdapter.setClippings(clippedStories);
				listAdapter.notifyDataSetChanged();
				clippingSearchViewFlipper.setDisplayedChild(FLIPPER_CLIPPING_LIST);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The no-argument newInstance() leaves the arguments unset, which counts as a fresh start.
        Bundle args = getArguments();
        // Arguments are read here so the flag is set before onCreateView and onResume use it.
        isRestoringFromOrientationChange = args != null && args.getBoolean(FROM_ORIENTATION_CHANGE, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The search limit comes from resources; for example, with a limit of 30 a 40-character
		// paste is cut to 30 by the text watcher.
		maxNumCharacters = getResources().getInteger(R.integer.search_max_num_characters);
		if (activity instanceof PanelListener) {
			panelListener = (PanelListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the fragment holds no reference to the detached activity.
		panelListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// After an orientation change the selection saved by closeCAB is put back before any row
    	// is bound.
    	if (isRestoringFromOrientationChange) {
    		selectedClippingIds.clear();
    		selectedClippingIds.addAll(backupSelectedClippingIds);
    	}
    	//flush the contents of the backup clippingIds
        backupSelectedClippingIds.clear();
		View view = inflater.inflate(R.layout.clippings_list_fragment_layout, container, false);
		//to eliminate the event cascade in the event view.
        view.setOnClickListener(null);
		clippingsLoadingView = (LoadingView) view.findViewById(R.id.clippings_loading_view);
		listLoadingView = (LoadingView) view.findViewById(R.id.clippings_list_loading_view);
		// Starts in the success state; only SearchAsyncTask switches it to loading while a search
		// runs.
		listLoadingView.success();
		clippingsListViewFlipper = (ViewFlipper) view.findViewById(R.id.clippings_list_view_flipper);
		clippingSearchViewFlipper = (ViewFlipper) view.findViewById(R.id.clippings_search_view_flipper);
		// Search results start on the list child; SearchAsyncTask switches to the empty child when
		// nothing matches.
		clippingSearchViewFlipper.setDisplayedChild(FLIPPER_CLIPPING_LIST);
		listView = (ListView) view.findViewById(R.id.clippings_list_view);
		listAdapter = new ClippingsAdapter();
        // In modal multiple choice, the first row checked through setItemChecked starts the action
        // mode and every change reaches multiChoiceModeListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceModeListener);
		listView.setAdapter(listAdapter);

	    // Closing the edit view clears the selection and ends any action mode; opening it only
	    // shows checkboxes, and the action mode starts when the first box is checked.
	    Button edit = (Button) view.findViewById(R.id.clippings_edit);
	    edit.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (editViewOpen) {
	        		editViewOpen = false;
	        		selectedClippingIds.clear();
	        		if (actionMode != null) {
	        			actionMode.finish();
	        		}
	        	} else {
	        		editViewOpen = true;
	        	}
	        	// Rows are rebound so checkbox visibility and click behavior follow the new
	        	// editViewOpen value.
	        	listAdapter.notifyDataSetChanged();
	        }
	    });

	    searchClearButton = view.findViewById(R.id.clippings_search_clear);
		searchClearButton.setOnClickListener(this);
		searchClearButton.setVisibility(View.INVISIBLE);

	    // Newest is styled as the selected tab by default; sortClippings restyles all three tabs
	    // whenever it is called with updateButtons true.
	    newestSortButton = view.findViewById(R.id.newest_sort_button);
	    ((TextView)newestSortButton.findViewById(R.id.tab_button_title)).setText(R.string.clippings_new_sort_title);
	    newestSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.VISIBLE);
	    ((TextView)newestSortButton.findViewById(R.id.tab_button_title)).setTextColor(BusinessweekApplication.getInstance().getResources().getColor(R.color.Black));
	    newestSortButton.setOnClickListener(this);

	    oldestSortButton = view.findViewById(R.id.oldest_sort_button);
	    ((TextView)oldestSortButton.findViewById(R.id.tab_button_title)).setText(R.string.clippings_old_sort_title);
	    oldestSortButton.setOnClickListener(this);

	    titleSortButton = view.findViewById(R.id.title_sort_button);
	    ((TextView)titleSortButton.findViewById(R.id.tab_button_title)).setText(R.string.clippings_title_sort_title);
	    titleSortButton.setOnClickListener(this);

	    clippingsSearch = (EditText) view.findViewById(R.id.clippings_search);
	    clippingsSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The watcher is attached before populateClippings, so restoring a saved search with
		// setText below re-runs that search.
		clippingsSearch.addTextChangedListener(searchTextWatcher);

		// A known sort type means an earlier instance chose one, so the tabs are restyled to
		// match; otherwise newest is used with the default styling set above.
		if (currentSortType != SORT_UNKNOWN) {
		    populateClippings(true);
		} else {
			currentSortType = SORT_NEWEST;
		    populateClippings(false);
		}

	    // On phones the panel header is set to the clippings title with the up button disabled.
	    if (!BusinessweekApplication.isTablet() && panelListener != null) {
	    	panelListener.setPanelTitle(getString(R.string.clippings));
	    	panelListener.setPanelUpButtonEnabled(false);
	    }
	    
		clippingsLoadingView.success();
		return view;
	}

	/**
	 * Reloads from the cache; with a saved search, setText fires the watcher, whose async search
	 * sorts its matches when done, otherwise the full copy is sorted at once.
	 */
	private void populateClippings(boolean updateButtons) {

		//get new clippings from db
	    unsortedClippedStories = CacheManager.getInstance(getActivity()).getClippedStories();
	    clippedStories = new ArrayList<Story>(unsortedClippedStories);
	    
	    if (!TextUtils.isEmpty(currentSearchString)) {
	    	clippingsSearch.setText(currentSearchString);
	    } else {
		    sortClippings(clippedStories, currentSortType, updateButtons);
		}
	    // The outer flipper shows the empty child only when the cache holds no clippings at all;
	    // no search matches are handled by the search flipper instead.
	    clippingsListViewFlipper.setDisplayedChild((clippedStories == null || clippedStories.size() == 0) ? FLIPPER_NO_CLIPPINGS : FLIPPER_CLIPPING_LIST);
	    		
	}

	/**
	 * Filters clippedStories on a background thread and shows the sorted matches on the UI thread.
	 */
	private class SearchAsyncTask extends AsyncTask<Void, ArrayList<Story>, ArrayList<Story>> {

		private String searchText;
		
		public SearchAsyncTask(String searchText) {
			this.searchText = searchText;
			// Saved at construction, not on completion, so a cancelled search still leaves its
			// text as the current search.
			currentSearchString = searchText;
		}

		@Override
		protected void onPreExecute() {
		    listLoadingView.setLoading();
		}

		@Override
		protected ArrayList<Story> doInBackground(Void... params) {
			ArrayList<Story> searchedStories = new ArrayList<Story>();
			
			// The query is lowercased with the US locale and must be a substring of
			// normalizedContent as stored; for example a query of Apple becomes apple, and stories
			// with empty content never match.
			for (Story clippedStory : clippedStories) {
				String normalizedContent = clippedStory.normalizedContent;
				if (!TextUtils.isEmpty(normalizedContent) && searchText != null && normalizedContent.contains(searchText.toLowerCase(Locale.US))) {
					searchedStories.add(clippedStory);
				}
			}
			
		    return searchedStories;
		    
		}

		@Override
		protected void onPostExecute(ArrayList<Story> searchedStories) {
		    // The unsorted matches are set first so the empty check can use getCount;
		    // sortClippings then replaces them with the sorted result and resets the adapter.
		    listLoadingView.success();
		    listAdapter.setClippings(searchedStories);
		    clippingSearchViewFlipper.setDisplayedChild((listAdapter.getCount() == 0) ? FLIPPER_NO_CLIPPINGS : FLIPPER_CLIPPING_LIST);
		    sortClippings(searchedStories, currentSortType, true);
		    
		    // Cleared so the next search has no finished task to cancel.
		    searchAsyncTask = null;
		}
	}

	/**
	 * Empty text starts nothing; a running task is cancelled first, and AsyncTask skips
	 * onPostExecute for a cancelled task, so stale results never reach the adapter.
	 */
	private void searchClippingsForString(String searchText) {
		if (!TextUtils.isEmpty(searchText)) {
			if (searchAsyncTask != null) {
				searchAsyncTask.cancel(true);
				searchAsyncTask = null;
			}
			searchAsyncTask = new SearchAsyncTask(searchText);
			searchAsyncTask.execute();			
		}
	}
	
	@Override
	public void onResume() {	
		super.onResume();
		fragmentVisible = true;
		IntentFilter filter = new IntentFilter(BusinessweekApplication.getInstance().getString(R.string.ACTION_CLIPPINGS_UPDATED));
		LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).registerReceiver(broadcastReceiver, filter);

		// When restoring with a selection, the edit view is reopened 10 ms later on the flipper's
		// message queue and rows are rebound to show their checkboxes.
		if (isRestoringFromOrientationChange && selectedClippingIds.size() > 0) {
			clippingsListViewFlipper.postDelayed(new Runnable() {
				@Override
				public void run() {
					editViewOpen = true;
		        	listAdapter.notifyDataSetChanged();
				}
			} , 10);
		}
		// Picks up clippings added or removed while the fragment was not resumed.
		refreshContentsIfNeeded();
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard left open by the search field before the fragment pauses.
		Activity activity = getActivity();
		if (activity != null && listView != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(listView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		super.onPause();
		fragmentVisible = false;
		// An IllegalArgumentException from unregistering is only logged.
		try {
			LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException ex) {
			DebugUtils.Log.i(TAG, "Receiver already unregistered.");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//This is necessary because dialogs in general need to be torn down if they
		//are open when the fragment gets torn down
		if (confirmDialogFragment != null) {
			confirmDialogFragment.dismiss();
		}
	}
	
	/**
	 * Refreshes only when the cache differs from what was loaded: a different size, or a different
	 * id at any position. For example, loaded ids a,b against cached a,c differ at index 1.
	 * Nothing happens if no list was loaded yet, and entries that are null or have an empty loaded
	 * id are not compared.
	 */
	private void refreshContentsIfNeeded() {
		boolean refreshContents = false;
		
		ArrayList<Story> currentClippedStories = CacheManager.getInstance(getActivity()).getClippedStories();
		
		if (unsortedClippedStories != null) {
			if (unsortedClippedStories.size() == currentClippedStories.size()) {
				for (int index = 0; index < unsortedClippedStories.size(); index++) {
					Story displayedClippedStory = unsortedClippedStories.get(index);
					Story currentClippedStory = currentClippedStories.get(index);
					if (displayedClippedStory != null && currentClippedStory != null && !TextUtils.isEmpty(displayedClippedStory.id) && !displayedClippedStory.id.equals(currentClippedStory.id)) {
						refreshContents = true;
						break;
					}
				}
			} else {
				refreshContents = true;
			}
		}
		if (refreshContents) {
			// A changed list ends any action mode, since positions and selected ids may no longer
			// match the rows.
			closeCAB();

			unsortedClippedStories = currentClippedStories;
			clippedStories = new ArrayList<Story>(unsortedClippedStories);

			sortClippings(clippedStories, currentSortType, true);
		    // Re-applying the saved search fires the watcher: a non-empty text re-runs the search,
		    // null or empty shows clippedStories.
		    clippingsSearch.setText(currentSearchString);

		    clippingsListViewFlipper.setDisplayedChild((clippedStories == null || clippedStories.size() == 0) ? FLIPPER_NO_CLIPPINGS : FLIPPER_CLIPPING_LIST);
		}
	}

	/**
	 * Saves the selection and dialog state into the static fields before ending the action mode,
	 * so a new instance built with the restore flag can rebuild both.
	 */
	public void closeCAB() {
		backupSelectedClippingIds.clear();
		backupSelectedClippingIds.addAll(selectedClippingIds);
		//If the dialog is open when this is being destroyed, it needs to be torn down and destroyed
		//This is needed for CAB destroy events that happen from an orientation change only
		if (confirmDialogFragment != null) {
			if (fragmentVisible) {
				confirmDialogFragment.dismiss();
				confirmDialogFragment = null;
			}
			confirmDialogWasOpen = true;
		}
		// finish leads to onDestroyActionMode, which resets editViewOpen and actionMode;
		// selectedClippingIds is not cleared here.
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	
	/**
	 * The action mode is handed to the dialog and comes back in the ConfirmDialogListener
	 * callbacks, which let onConfirmDialog end it.
	 */
	private void displayConfirmDialog(ActionMode mode) {
		confirmDialogFragment = ConfirmDialogFragment.newInstance(R.string.dialog_clippings_title_confirm_delete, R.string.dialog_clippings_body_confirm_delete, R.string.confirm, R.string.cancel);
		confirmDialogFragment.setTargetFragment(this, CLIPPINGS_CONFIRM_REQUEST_CODE);
		confirmDialogFragment.setActionMode(mode);
		confirmDialogFragment.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());	
	}

	/**
	 * Copies the selected ids, passes them to the cache's processStoryClipped, then looks each one
	 * up again to log an unclip event, plus a note event when the story has a note. Ids the cache
	 * no longer returns are not logged.
	 */
	@Override
	public void onConfirmDialog(ConfirmDialogFragment dialog, ActionMode mode) {

	    clippingsLoadingView.setLoading();
	    
		ArrayList<String> clippingIds = new ArrayList<String>(selectedClippingIds);
		CacheManager.getInstance(getActivity()).processStoryClipped(clippingIds);

		for (String clippingId : clippingIds) {
			Story story = CacheManager.getInstance(getActivity()).getClippedStory(clippingId);
			
			if (story != null) {
				String clippedIssueDateString = ClippingsUtils.getLongDate(story.clippedIssueDate);

				AnalyticsManager.logClippingEvent("Unclipped", story.id, story.printHeadline, story.pubDate, story.section, story.authors, clippedIssueDateString, story.clippedIssueTitle, "clip.removed");

				if (story.hasNote) {
					//TODO replace this with a NoteManager or NoteUtils call, whichever makes sense
					AnalyticsManager.logNoteEvent("Deleted", story.printHeadline);
				}
			}
		}
		// Ending the action mode closes the edit view and hides every checkbox.
		if (mode != null) {
			mode.finish();
		}
	}

	/**
	 * Cancelling keeps the action mode and its selection open.
	 */
	@Override
	public void onCancelDialog(ConfirmDialogFragment dialog, ActionMode mode) {
	}

	@Override
	public void onDismissDialog(ConfirmDialogFragment dialog, ActionMode mode) {
		// Cleared so closeCAB and onDestroyView do not act on a dialog that is already gone.
		confirmDialogFragment = null;
	}

	
	
	/**
	 * Stores the sort type in the static field, restyles the tabs when updateButtons is true, and
	 * puts the sorted result in the adapter. With updateButtons the adapter is set on the list
	 * view again; otherwise rows are only notified.
	 */
	private void sortClippings(ArrayList<Story> storiesToSort, int sortType, boolean updateButtons) {
		currentSortType = sortType;
		switch (currentSortType) {
			case SORT_OLDEST: 
				if (updateButtons) {	
				    oldestSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.VISIBLE);
				    newestSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.INVISIBLE);
				    titleSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.INVISIBLE);

				    Resources resources =  BusinessweekApplication.getInstance().getResources();
				    ((TextView)oldestSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Black));
				    ((TextView)newestSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Grey));
				    ((TextView)titleSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Grey));
				}
			    // Oldest and newest both use sortByDate, passing true here and false for newest.
			    listAdapter.setClippings(ClippingsUtils.sortByDate(storiesToSort, true));
				break;
			case SORT_TITLE: 
				if (updateButtons) {
					titleSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.VISIBLE);
					oldestSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.INVISIBLE);
					newestSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.INVISIBLE);

					Resources resources =  BusinessweekApplication.getInstance().getResources();
					((TextView)titleSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Black));
					((TextView)oldestSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Grey));
					((TextView)newestSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Grey));
				}
			    listAdapter.setClippings(ClippingsUtils.sortByTitle(storiesToSort));
				break;
			case SORT_NEWEST: 
				if (updateButtons) {
				    newestSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.VISIBLE);
				    oldestSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.INVISIBLE);
				    titleSortButton.findViewById(R.id.tab_button_selector).setVisibility(View.INVISIBLE);
	
				    Resources resources =  BusinessweekApplication.getInstance().getResources();
				    ((TextView)newestSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Black));
				    ((TextView)oldestSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Grey));
				    ((TextView)titleSortButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Grey));
				}
			    listAdapter.setClippings(ClippingsUtils.sortByDate(storiesToSort, false));
				break;
			default:
				break;
		}
		// Setting the adapter again makes the list view rebuild its rows, not only refresh them.
		if (updateButtons) {
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sort tabs re-sort the adapter's current list, so an active search filter is kept. The clear
	 * button acts only during a search: setText fires the watcher, which restores clippedStories,
	 * and that list is then sorted without restyling.
	 */
	@Override
	public void onClick(View v) {
		if (v == newestSortButton) {
			sortClippings(listAdapter.getClippings(), SORT_NEWEST, true);
		} else if (v == oldestSortButton) {
			sortClippings(listAdapter.getClippings(), SORT_OLDEST, true);
		} else if (v == titleSortButton) {
			sortClippings(listAdapter.getClippings(), SORT_TITLE, true);
		} else if (v == searchClearButton) {
			if (!TextUtils.isEmpty(currentSearchString)) {
				currentSearchString = null;
				clippingsSearch.setText("");
			    sortClippings(listAdapter.getClippings(), currentSortType, false);
			}
		}
	}

	
	/**
	 * Holds a reference to the list it is given, without copying it; getClippings returns that
	 * same list.
	 */
	private class ClippingsAdapter extends BaseAdapter {

		private ArrayList<Story> clippings;

		public void setClippings(ArrayList<Story> clippings) {
			this.clippings = clippings;
		}
		
		public ArrayList<Story> getClippings() {
			return clippings;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			int count = 0;
			if (clippings != null) {
				count = clippings.size();
			}
			return count;
		}

		@Override
		public Story getItem(int position) {
			return clippings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the multi-choice callback finds stories by position through
			// getItem.
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows are rebound in full each time, listeners included, so no state carries
			// over from the story a row showed before.
			Context context = parent.getContext();

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.clippings_list_item_layout, parent, false);
			}

			TextView headline = (TextView) convertView.findViewById(R.id.clipping_headline);
			TextView sectionDate = (TextView) convertView.findViewById(R.id.clipping_section_date);
			TextView deck = (TextView) convertView.findViewById(R.id.clipping_deck);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.clipping_checkbox);
			// The listener is set before the setChecked calls below, so binding also passes each
			// row's state to listView.setItemChecked, which in modal mode reaches
			// onItemCheckedStateChanged.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					listView.setItemChecked(position, isChecked);
				}
			});

			// With no action mode, a long press starts one and checks this row; during an action
			// mode it toggles this row's checkbox.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					CheckBox checkBox = (CheckBox)v.findViewById(R.id.clipping_checkbox);
		            if (actionMode == null) {
		            	// Start the CAB using the ActionMode.Callback defined above
		            	actionMode = getActivity().startActionMode(multiChoiceModeListener);
		            	checkBox.setChecked(true);
		            	checkBox.setVisibility(View.VISIBLE);
		            } else if (checkBox != null){
		        		if (checkBox.isChecked()) {
		        			checkBox.setChecked(false);
		        		} else {
		        			checkBox.setChecked(true);
		            	}
		            }
		            return true;
				}
			});

			final Story story = getItem(position);
            // Checkbox state is taken from selectedClippingIds, not from the recycled view, so it
            // follows the story.
            if (editViewOpen) {
            	checkBox.setVisibility(View.VISIBLE);
            	if (selectedClippingIds.contains(story.id)) {
            		checkBox.setChecked(true);
            	} else {
            		checkBox.setChecked(false);
            	}
            } else {
            	checkBox.setVisibility(View.GONE);
            	checkBox.setChecked(false);
            }
            
            
			// The headline is parsed as HTML and shown as plain text; toString drops the markup
			// styling.
			if (!TextUtils.isEmpty(story.printHeadline)) {
				Spanned htmlHeadline = Html.fromHtml(story.printHeadline);
				headline.setText(htmlHeadline.toString());
			} else {
				headline.setText("");
			}
			
			String section = "";
			int sectionColor = ReaderUtils.getSectionColor(story.section, story.specialSectionIndex);
			
			String datestring = ClippingsUtils.getShortDate(story.clippedIssueDate);

			Spannable span;
			
			// With a section of 4 characters and a 6-character date, the text is 11 characters:
			// the section font and color cover 0 to 4, and the date font covers 4 to 11, including
			// the space.
			if (!TextUtils.isEmpty(story.section)) {
				section = story.section;
				span  = new SpannableString(section + " " + datestring);
				Typeface sectionFont = CustomFonts.getTypeface(context, context.getString(R.string.Roboto_Black));
				span.setSpan(new CustomTypefaceSpan(null, sectionFont, R.dimen.font_clipping_section_date_size), 0, section.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(sectionColor), 0, section.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// With no section, section stays empty, so the date span below starts at 0.
				span  = new SpannableString(datestring);
			}
			
			Typeface dateFont = CustomFonts.getTypeface(context, context.getString(R.string.BWHaasText_55Roman));
			span.setSpan(new CustomTypefaceSpan(null, dateFont, R.dimen.font_clipping_section_date_size), section.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sectionDate.setText(span);
			
			if (!TextUtils.isEmpty(story.printDeck)) {
				Spanned htmlDeck = Html.fromHtml(story.printDeck);
				deck.setText(htmlDeck.toString());
			} else {
				deck.setText("");
			}

			// Tap behavior is fixed when the row is bound, so a change of editViewOpen takes
			// effect only after notifyDataSetChanged.
			if (editViewOpen) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		        		if (checkBox.isChecked()) {
		        			checkBox.setChecked(false);
		        		} else {
		        			checkBox.setChecked(true);
		            	}
					}
				});
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = getActivity();
						if (activity != null) {
							if (panelListener != null) {
								panelListener.hidePanelView(true);
							}
							// Opens the story with the current search and sort; the note preview
							// tap makes the same call with true instead of false.
							Intent intent = ClippingsActivity.createIntent(activity, story.id, currentSearchString, currentSortType, false, "source.clip");
							startActivity(intent);
						}
					}
				});
			}
			
			// The preview needs notes initialized, pen features enabled, a story with a note, and
			// an existing image. For issue I1 and story S9 the path ends in
			// Clippings/I1/S9/note-S9.png under the files directory.
			ImageView notePreview = (ImageView) convertView.findViewById(R.id.clipping_note_preview);
			if (NoteUtils.isInitialized() && ConfigManager.getInstance(context).areSpenFeaturesEnabled() && story != null && story.hasNote) {
				String accessoryViewPath = CacheUtils.getFilesDir().getAbsolutePath() + File.separator + "Clippings" + File.separator + story.issueId + File.separator + story.id + File.separator + "note-" + story.id + ".png";
				File imageFile = new File(accessoryViewPath);
				if (imageFile.exists()) {
					CacheManager.getInstance(convertView.getContext()).loadNotePreviewAsync(notePreview, accessoryViewPath, true);
					notePreview.setVisibility(View.VISIBLE);
					// In edit view the preview takes no taps, so a tap goes to the row and toggles
					// its checkbox.
					if (editViewOpen) {
						notePreview.setOnClickListener(null);
					} else {
						notePreview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Activity activity = getActivity();
								if (activity != null) {
									if (panelListener != null) {
										panelListener.hidePanelView((activity instanceof ClippingsActivity));
									}
									Intent intent = ClippingsActivity.createIntent(activity, story.id, currentSearchString, currentSortType, true, "source.clip");
									startActivity(intent);
								}
							}
						});
					}

					// Hover listeners need API level 14.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						notePreview.setOnHoverListener(new ClippingsListNoteHoverListener(story, accessoryViewPath));
					}
				}
			} else {
				notePreview.setVisibility(View.GONE);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				convertView.setOnHoverListener(new ClippingsListHoverListener(story));
			}
			
			return convertView;
		}
	}

	/**
	 * Shows a hover preview of the story on hover enter and dismisses it on exit; it returns false
	 * when pen features are off or for other actions, leaving those events unconsumed.
	 */
	@SuppressLint("NewApi")
	private class ClippingsListHoverListener implements View.OnHoverListener {
		private Story story;

		public ClippingsListHoverListener(Story story) {
			this.story = story;
		}

		@Override
		public boolean onHover(View view, MotionEvent event) {
			boolean result = true;
			switch (event.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					ConfigManager configManager = ConfigManager.getInstance(view.getContext());
					if (configManager.areSpenFeaturesEnabled()) {
						if (story != null) {
						   	// Passes 1 on tablets and 2 otherwise.
						   	ContentHoverDialog.show(view, story, true, BusinessweekApplication.isTablet() ? 1 : 2);
						   	AnalyticsManager.logHoverEvent("Clippings");
						}
					} else {
						result = false;
					}
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					ContentHoverDialog.dismiss(view);
					break;
				default:
					result = false;
			}
			return result;
		}
	}

	/**
	 * Like the row hover listener, but previews the note image path and logs the hover as Note; an
	 * empty path shows nothing while still consuming the event.
	 */
	@SuppressLint("NewApi")
	private class ClippingsListNoteHoverListener implements View.OnHoverListener {
		private String imagePath;
		private Story story;

		public ClippingsListNoteHoverListener(Story story, String imagePath) {
			this.story = story;
			this.imagePath = imagePath;
		}

		@Override
		public boolean onHover(View view, MotionEvent event) {
			boolean result = true;
			switch (event.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					ConfigManager configManager = ConfigManager.getInstance(view.getContext());
					if (configManager.areSpenFeaturesEnabled()) {
						if (!TextUtils.isEmpty(imagePath)) {
							ContentHoverDialog.show(view, story, imagePath, BusinessweekApplication.isTablet() ? 1 : 2);
							AnalyticsManager.logHoverEvent("Note");
						}
					} else {
						result = false;
					}
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					ContentHoverDialog.dismiss(view);
					break;
				default:
					result = false;
			}
			return result;
		}
	}
}
