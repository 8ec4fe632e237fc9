/*
 * Shows the user's downloaded issues in a list, with a banner above it that offers to download the
 * latest issue when that issue should be shown and is not yet downloaded. It also offers a
 * multi-select mode for archiving issues after a confirmation dialog. onCreateView fills the
 * adapter from the CacheManager's downloaded list. onResume registers a local broadcast receiver:
 * it reloads the list when an issue is downloaded or archived, and rebuilds the banner when the
 * issue list download finishes or fails. Selection is kept as issue ids in selectedIssueIds and
 * shared between the adapter's rows, the edit button and the contextual action mode. The static
 * backupSelectedIssueIds and confirmDialogWasOpen carry the selection and the open dialog from one
 * instance to the next. This works only when closeCAB runs on the old instance before a new one is
 * made with orientationChange set to true.
 */
package com.torlelor.bbwa.coverflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.ConfirmDialogFragment;
import com.torlelor.bbwa.app.LowOnSpaceDialogFragment;
import com.torlelor.bbwa.app.NoWiFiDialogFragment;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsActivity;
import com.torlelor.bbwa.customviews.LoadingView;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadCoverImageReceiver;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadReceiver;
import com.torlelor.bbwa.download.DownloadSource;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.issue.IssueUtils;
import com.torlelor.bbwa.panel.PanelListener;

import java.util.ArrayList;
import java.util.LinkedList;

public class MyDownloadsFragment extends ListFragment implements
                                                      ConfirmDialogFragment.ConfirmDialogListener {

   private static final String TAG = MyDownloadsFragment.class.getSimpleName();
   /**
    * Argument keys written by newInstance and read back in onCreate.
    */
   private static final String ISSUE_DOWNLOAD_IN_PROGRESS = "issue_list_download_ongoing";
   private static final String FROM_ORIENTATION_CHANGE = "from_orientation_change";
   private static final String OUT_OF_SPACE_MODE = "out_of_space_mode";
   /**
    * Child indexes of the ViewFlipper that holds the issue list, chosen by whether the downloaded
    * list is empty.
    */
   private static final int FLIPPER_NO_ISSUES = 0;
   private static final int FLIPPER_ISSUE_LIST = 1;
   /**
    * Index in the banner's button flipper, whose child 0 is the download button; shown while the
    * latest issue's download is queued.
    */
   private static final int FLIPPER_QUEUED_CHILD = 4;
   /**
    * Request code passed with setTargetFragment when the confirm dialog is shown.
    */
   private static final int MY_DOWNLOADS_CONFIRM_REQUEST_CODE = 369656237;
   /**
    * Added to each edge of the edit button's hit rectangle, in the pixel units getHitRect uses;
    * for example, a 100 by 40 button gets a touch area of 200 by 140.
    */
   private static final int TOUCH_DELEGATE_EXTENSION = 50;

   private MyDownloadsListener myDownloadsListener;
   private PanelListener panelListener;

   private MyDownloadsAdapter listAdapter;
   /**
    * When true, onCreateView hides the latest-issue banner instead of loading it.
    */
   private boolean issueDownloadInProgress;
   private ActionMode actionMode;
   private ConfirmDialogFragment confirmDialogFragment;
   /**
    * True while rows show their checkboxes. It is set by the edit button, by the action mode and
    * by out-of-space mode, and read by getView on every row bind.
    */
   private boolean editViewOpen;
   /**
    * Static so it outlives the instance: closeCAB sets it when a confirm dialog was open, and
    * onCreateActionMode on the restored instance reopens the dialog and clears it.
    */
   private static boolean confirmDialogWasOpen;
   private MyDownloadsMultiChoiceModeListener multiChoiceModeListener = new MyDownloadsMultiChoiceModeListener();
   private boolean isRestoringFromOrientationChange;
   private boolean outOfSpaceMode;
   /**
    * Set when the banner starts a download, and cleared on read by startedDownload().
    */
   private boolean startedDownload = false;

   private Issue latestIssue;
   private ViewGroup latestIssueContainer;
   private ViewFlipper latestIssueViewFlipper;
   private ViewFlipper issueListViewFlipper;
   private LoadingView loadingView;
   private DownloadCoverImageReceiver coverImageReceiver;
   private View myDownloadsView;
   private boolean fragmentVisible;

   /**
    * Static copy of the selection written by closeCAB. It is read back only by an instance created
    * with orientationChange true, and cleared in every onCreateView.
    */
   private static LinkedList<String> backupSelectedIssueIds = new LinkedList<String>();
   /**
    * Holds issue ids rather than positions, so a selection still matches the right rows after the
    * list is rebuilt; onItemCheckedStateChanged keeps it free of duplicates.
    */
   private LinkedList<String> selectedIssueIds = new LinkedList<String>();

   /**
    * The only path that sets the arguments onCreate reads; creating the fragment any other way
    * leaves getArguments() null there.
    */
   public static MyDownloadsFragment newInstance(boolean issueDownloadInProgress, boolean orientationChange, boolean outOfSpaceMode) {
      MyDownloadsFragment myDownloadsFragment = new MyDownloadsFragment();
      Bundle args = new Bundle();
      args.putBoolean(ISSUE_DOWNLOAD_IN_PROGRESS, issueDownloadInProgress);
      args.putBoolean(FROM_ORIENTATION_CHANGE, orientationChange);
      args.putBoolean(OUT_OF_SPACE_MODE, outOfSpaceMode);
      myDownloadsFragment.setArguments(args);

      return myDownloadsFragment;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      if (activity instanceof MyDownloadsListener) {
         myDownloadsListener = (MyDownloadsListener) activity;
      }
      if (activity instanceof PanelListener) {
         this.panelListener = (PanelListener) activity;
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
      this.myDownloadsListener = null;
      this.panelListener = null;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.issueDownloadInProgress = getArguments().getBoolean(ISSUE_DOWNLOAD_IN_PROGRESS, false);
      this.outOfSpaceMode = getArguments().getBoolean(OUT_OF_SPACE_MODE, false);
      this.isRestoringFromOrientationChange = getArguments().getBoolean(FROM_ORIENTATION_CHANGE, false);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Restores the previous instance's selection only when recreated after an orientation
      // change. The backup is cleared in every case, so a stale selection cannot leak into a
      // later, unrelated instance.
      if (isRestoringFromOrientationChange) {
         selectedIssueIds.clear();
         selectedIssueIds.addAll(backupSelectedIssueIds);
      }
      backupSelectedIssueIds.clear();

      this.myDownloadsView = inflater.inflate(R.layout.my_downloads_layout, container, false);
      final Context context = myDownloadsView.getContext();

      // Out-of-space mode opens the edit view at once so the user can pick issues to archive. Both
      // it and a download in progress set latestIssue to null, which makes populateLatestIssue
      // hide the banner. Only the normal case loads the latest issue from the cache.
      if (outOfSpaceMode) {
         this.editViewOpen = true;
         this.latestIssue = null;
         populateLatestIssue(myDownloadsView);
      } else if (issueDownloadInProgress) {
         this.latestIssue = null;
         populateLatestIssue(myDownloadsView);
      } else {
         setLatestIssueView();
      }
      this.loadingView = (LoadingView) myDownloadsView.findViewById(R.id.my_downloads_loading_view);
      this.issueListViewFlipper = (ViewFlipper) myDownloadsView.findViewById(R.id.my_downloads_issue_list_view_flipper);
      ListView listView = (ListView) myDownloadsView.findViewById(android.R.id.list);


      final Button edit = (Button) myDownloadsView.findViewById(R.id.my_downloads_edit);
      edit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Closing the edit view drops the selection and ends any action mode. Opening it only
            // reveals the checkboxes; the action mode starts once a row is checked.
            if (editViewOpen) {
               editViewOpen = false;
               selectedIssueIds.clear();
               if (actionMode != null) {
                  actionMode.finish();
               }
            } else {
               editViewOpen = true;
            }
            listAdapter.notifyDataSetChanged();
         }
      });

      final View parent = (View) myDownloadsView.findViewById(R.id.my_downloads_container);
      // getHitRect returns the button's laid-out bounds, which are only valid after layout, so the
      // enlargement runs as a posted task.
      parent.post(new Runnable() {

         // Post in the parent's message queue to make sure the parent
         // lays out its children before we call getHitRect()
         @Override
         public void run() {
            final Rect r = new Rect();
            edit.getHitRect(r);

            r.left -= TOUCH_DELEGATE_EXTENSION;
            r.right += TOUCH_DELEGATE_EXTENSION;
            r.top -= TOUCH_DELEGATE_EXTENSION;
            r.bottom += TOUCH_DELEGATE_EXTENSION;

            final TouchDelegate touchDelegate = new TouchDelegate(r, edit);

            // Sets the TouchDelegate on the parent view, such that touches
            // within the extended edges of the edit button will
            // be delegated to the button.
            if (View.class.isInstance(edit.getParent())) {
               ((View) edit.getParent()).setTouchDelegate(touchDelegate);
            }
         }
      });


      // In multiple-modal choice mode, checking an item through setItemChecked starts the action
      // mode with multiChoiceModeListener.
      listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
      listView.setMultiChoiceModeListener(multiChoiceModeListener);

      listAdapter = new MyDownloadsAdapter();
      ArrayList<Issue> downloadedIssueList = CacheManager.getInstance(context).getDownloadedIssueList();
      listAdapter.setIssueList(downloadedIssueList);
      setListAdapter(listAdapter);

      // An empty downloaded list shows the no-issues child; otherwise the list child is shown.
      issueListViewFlipper.setDisplayedChild(downloadedIssueList.size() == 0 ? FLIPPER_NO_ISSUES : FLIPPER_ISSUE_LIST);
      loadingView.success();

      // On phones the fragment sits in a panel, so it sets the panel title and disables the up
      // button; tablets skip this.
      if (!BusinessweekApplication.isTablet() && panelListener != null) {
         this.panelListener.setPanelTitle(getString(R.string.my_downloads));
         this.panelListener.setPanelUpButtonEnabled(false);
      }

      return myDownloadsView;
   }

   @Override
   public void onResume() {
      super.onResume();

      // Lets closeCAB know whether the confirm dialog can be dismissed right now.
      fragmentVisible = true;
      if (coverImageReceiver != null) {
         coverImageReceiver.register();
      }

      IntentFilter broadcastReceiverFilter = new IntentFilter(getString(R.string.ACTION_ISSUE_DOWNLOADED));
      broadcastReceiverFilter.addAction(getString(R.string.ACTION_ISSUE_ARCHIVED));
      // In out-of-space mode the issue-list actions are not registered, so setLatestIssueView
      // never runs and the banner stays hidden.
      if (!outOfSpaceMode) {
         broadcastReceiverFilter.addAction(getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED));
         broadcastReceiverFilter.addAction(getString(R.string.ACTION_ISSUE_LIST_DOWNLOAD_FAILED));
      }
      LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).registerReceiver(broadcastReceiver, broadcastReceiverFilter);

      // After an orientation change with a restored selection, the edit view is reopened 10 ms
      // later and the rows are rebound, so getView checks the boxes whose ids were restored.
      if (isRestoringFromOrientationChange && selectedIssueIds.size() > 0) {
         issueListViewFlipper.postDelayed(new Runnable() {
            @Override
            public void run() {
               editViewOpen = true;
               listAdapter.notifyDataSetChanged();
            }
         }, 10);
      }

      // The list is refreshed before the banner state, and the downloaded list may have changed
      // while the fragment was paused.
      refreshContentsIfNeeded();
      updateLatestIssueState();
   }

   @Override
   public void onPause() {
      super.onPause();
      fragmentVisible = false;

      if (coverImageReceiver != null) {
         coverImageReceiver.unregister();
      }

      // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
      // that case is only logged.
      try {
         LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
      } catch (IllegalArgumentException iae) {
         DebugUtils.Log.i(TAG, "Receiver already unregistered.");
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Dismisses an open confirm dialog along with the view, so it does not outlive the list it
      // acts on.
      if (confirmDialogFragment != null) {
         confirmDialogFragment.dismiss();
      }
   }

   /**
    * Reloads the list only when it differs from the cache: the counts differ, an id at the same
    * position differs, or the recorded unread flag differs. For example, if the adapter and the
    * cache both hold 3 issues and only the second one's unread flag changed, the list is reloaded.
    * The && binds tighter than ||, so the unread check runs even when the stored id is empty.
    */
   private void refreshContentsIfNeeded() {
      ArrayList<Issue> downloadedIssueList = CacheManager.getInstance(myDownloadsView.getContext()).getDownloadedIssueList();
      boolean refreshContents = false;

      if (listAdapter.getCount() == downloadedIssueList.size()) {
         for (int i = 0; i < listAdapter.getCount(); i++) {
            Issue issue = listAdapter.getItem(i);
            Issue downloadedIssue = downloadedIssueList.get(i);
            if (issue != null && downloadedIssue != null && (!TextUtils.isEmpty(issue.id) && !issue.id.equals(downloadedIssue.id) || listAdapter.getItemUnread(i) != downloadedIssue.unread)) {
               refreshContents = true;
               break;
            }
         }
      } else {
         refreshContents = true;
      }

      if (refreshContents) {
         // Positions may change once the list is replaced, so the action mode and any open dialog
         // are closed first; closeCAB also backs up the selection.
         closeCAB();
         listAdapter.setIssueList(downloadedIssueList);
         issueListViewFlipper.setDisplayedChild(downloadedIssueList.size() == 0 ? FLIPPER_NO_ISSUES : FLIPPER_ISSUE_LIST);
      }
   }


   /**
    * Copies the selection to the static backup before ending the action mode. A dialog is
    * dismissed only while the fragment is visible, but confirmDialogWasOpen is set either way, so
    * a restored instance can reopen it.
    */
   public void closeCAB() {
      //save a copy of the selected issue ids in the backupSelectedIssueIds list so they can be restored when the fragment is reloaded
      backupSelectedIssueIds.clear();
      backupSelectedIssueIds.addAll(selectedIssueIds);

      if (confirmDialogFragment != null) {
         if (fragmentVisible) {
            confirmDialogFragment.dismiss();
            confirmDialogFragment = null;
         }
         confirmDialogWasOpen = true;
      }
      if (actionMode != null) {
         actionMode.finish();
      }
   }


   /**
    * Read-and-reset: returns true once after the banner started a download, then false until
    * another download starts.
    */
   public boolean startedDownload() {
      boolean started = startedDownload;
      startedDownload = false;
      return started;
   }

   /**
    * getIssueList returns the issue list in nested lists, and IssueUtils.getLastIssue picks the
    * latest issue from them for the banner.
    */
   private void setLatestIssueView() {
      ArrayList<ArrayList<Issue>> allIssues = CacheManager.getInstance(myDownloadsView.getContext()).getIssueList(false);
      this.latestIssue = IssueUtils.getLastIssue(allIssues);
      populateLatestIssue(myDownloadsView);
   }

   /**
    * Looks up the banner views again and creates a new cover image receiver each time it runs. If
    * latestIssue is null, or IssueUtils says it should not be shown, the banner is hidden and no
    * listeners are set.
    */
   private void populateLatestIssue(View latestIssueView) {
      this.latestIssueContainer = (ViewGroup) latestIssueView.findViewById(R.id.my_downloads_new_issue_container);
      this.latestIssueViewFlipper = (ViewFlipper) latestIssueContainer.findViewById(R.id.my_downloads_new_issue_button_flipper);
      this.coverImageReceiver = new DownloadCoverImageReceiver(latestIssueContainer);

      if (latestIssue != null && IssueUtils.shouldDisplayNewIssue(myDownloadsView.getContext(), latestIssue)) {
         latestIssueContainer.setVisibility(View.VISIBLE);
         ViewGroup snackbarFooter = (ViewGroup) latestIssueContainer.findViewById(R.id.my_downloads_new_issue_viewgroup);
         snackbarFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Taps act only while child 0, the download button, is displayed; while the
               // download is queued or in progress, taps are ignored.
               int flipperState = latestIssueViewFlipper.getDisplayedChild();

               // child 0 is the download button
               if (flipperState == 0) {
                  DownloadManager downloadManager = DownloadManager.getInstance(myDownloadsView.getContext());
                  // Free space is checked first. Lacking connectivity only shows a dialog, and the
                  // download is still queued after it.
                  if (!downloadManager.enoughSpaceForDownload()) {
                     LowOnSpaceDialogFragment.newInstance(latestIssue.title).show(getActivity().getFragmentManager(),
                           LowOnSpaceDialogFragment.class.getSimpleName());
                  } else {
                     if (!BusinessweekApplication.isConnectivityAvailable()) {
                        NoWiFiDialogFragment.newInstance().show(getFragmentManager(), NoWiFiDialogFragment.class.getSimpleName());
                     }
                     // The receiver drives the banner's button flipper as the download progresses;
                     // updateLatestIssueState then shows the state at once.
                     DownloadReceiver receiver = new DownloadReceiver(new Handler(), latestIssueViewFlipper);

                     downloadManager.downloadIssue(latestIssue.id, receiver, DownloadSource.MY_DOWNLOADS_PANEL, false, latestIssue.title, latestIssue.date);
                     updateLatestIssueState();
                     startedDownload = true;
                  }
               }
            }
         });

         ImageView latestIssueImage = (ImageView) latestIssueContainer.findViewById(R.id.my_downloads_new_issue_image);
         TextView latestIssueDate = (TextView) latestIssueContainer.findViewById(R.id.my_downloads_new_issue_date);
         TextView latestIssueTitle = (TextView) latestIssueContainer.findViewById(R.id.my_downloads_new_issue_title);

         // Picks a cover URL: the preferred gallery image first, then the 2x thumbnail, then the
         // thumbnail. imageUrl stays null if coverImages or all three are missing.
         String imageUrl = null;
         if (latestIssue.coverImages != null) {
            if (latestIssue.coverImages.preferredGallery != null) {
               imageUrl = latestIssue.coverImages.preferredGallery.url;
            }

            if (imageUrl == null) {
               imageUrl = latestIssue.coverImages.thumbnail_2x;
            }

            if (imageUrl == null) {
               imageUrl = latestIssue.coverImages.thumbnail;
            }
         }
         int width = (int) BusinessweekApplication.getInstance().getResources().getInteger(R.integer.my_downloads_issue_image_width);
         int height = (int) BusinessweekApplication.getInstance().getResources().getInteger(R.integer.my_downloads_issue_image_height);
         DownloadManager.getInstance(myDownloadsView.getContext()).downloadCoverImageAsync(latestIssueImage, imageUrl, width, height, null, ImageView.ScaleType.FIT_CENTER);
         latestIssueDate.setText(latestIssue.date);
         latestIssueTitle.setText(latestIssue.title);


      } else {
         latestIssueContainer.setVisibility(View.GONE);
      }
   }

   /**
    * Maps the latest issue's cache status onto the banner. A downloaded issue hides the banner. A
    * queued download shows the queued child and lets the receiver update the view. An in-progress
    * download is shown by the receiver alone. Any other status, or a queued or in-progress one
    * with no receiver, shows the download button again. Nothing happens while latestIssue is null.
    */
   private void updateLatestIssueState() {
      if (latestIssue != null) {
         CacheManager cacheManager = CacheManager.getInstance(myDownloadsView.getContext());
         DownloadStatus status = cacheManager.getIssueStatus(latestIssue.id);
         DownloadManager downloadManager = DownloadManager.getInstance(myDownloadsView.getContext());
         DownloadReceiver receiver = downloadManager.getDownloadReceiver(latestIssue.id);

         if (status == DownloadStatus.DOWNLOADED) {
            latestIssueContainer.setVisibility(View.GONE);
         } else if (status == DownloadStatus.QUEUED && receiver != null) {
            latestIssueViewFlipper.setDisplayedChild(FLIPPER_QUEUED_CHILD);
            receiver.updateView(latestIssueViewFlipper);
         } else if (status == DownloadStatus.IN_PROGRESS && receiver != null) {
            receiver.updateView(latestIssueViewFlipper);
         } else {
            latestIssueViewFlipper.setDisplayedChild(0);
         }
      }

   }

   /**
    * Receives the actions registered in onResume. Download and archive actions reload the list
    * through the loading view and then refresh the banner state. Issue-list results rebuild the
    * banner from the cache.
    */
   private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();
         if (action.equals(context.getString(R.string.ACTION_ISSUE_DOWNLOADED)) || action.equals(context.getString(R.string.ACTION_ISSUE_ARCHIVED))) {
            loadingView.setLoading();
            ArrayList<Issue> issueList = CacheManager.getInstance(context).getDownloadedIssueList();
            listAdapter.setIssueList(issueList);
            issueListViewFlipper.setDisplayedChild(issueList.size() == 0 ? FLIPPER_NO_ISSUES : FLIPPER_ISSUE_LIST);
            loadingView.success();
            updateLatestIssueState();
         } else if (action.equals(context.getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED)) || action.equals(context.getString(R.string.ACTION_ISSUE_LIST_DOWNLOAD_FAILED))) {
            setLatestIssueView();
         }
      }

   };

   /**
    * Rows of downloaded issues. issueListUnreadStates records each issue's unread flag when the
    * list is set, with false for null issues, so refreshContentsIfNeeded can compare it against
    * fresh cache data.
    */
   private class MyDownloadsAdapter extends BaseAdapter {
      private ArrayList<Issue> issueList = new ArrayList<Issue>();
      private ArrayList<Boolean> issueListUnreadStates = new ArrayList<Boolean>();

      /**
       * Replaces the whole list and snapshot, then rebinds the rows.
       */
      public void setIssueList(ArrayList<Issue> issueList) {
         this.issueList = issueList;
         this.issueListUnreadStates = new ArrayList<Boolean>();

         if (this.issueList != null) {
            for (Issue issue : this.issueList) {
               if (issue != null) {
                  this.issueListUnreadStates.add(issue.unread);
               } else {
                  this.issueListUnreadStates.add(false);
               }
            }
         }

         notifyDataSetChanged();
      }

      @Override
      public int getCount() {
         return issueList.size();
      }

      /**
       * Returns null for out-of-range positions, so callers such as onItemCheckedStateChanged skip
       * them.
       */
      @Override
      public Issue getItem(int position) {
         if (position < 0 || position >= issueList.size()) {
            return null;
         }

         return issueList.get(position);
      }

      public boolean getItemUnread(int position) {
         if (position < 0 || position >= issueListUnreadStates.size()) {
            return false;
         }

         return issueListUnreadStates.get(position);
      }

      /**
       * Every row reports id 0; rows are identified through getItem and the issue id instead.
       */
      @Override
      public long getItemId(int position) {
         return 0;
      }

      @Override
      @SuppressLint("NewApi")
      public View getView(final int position, View convertView, ViewGroup parent) {

         // Rows are recycled, so the listeners below are set again on each bind for the current
         // position.
         if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_downloads_row_layout, parent, false);
         }

         ImageView coverImage = (ImageView) convertView.findViewById(R.id.my_downloads_issue_image);
         TextView issueDate = (TextView) convertView.findViewById(R.id.my_downloads_issue_date);
         TextView issueTitle = (TextView) convertView.findViewById(R.id.my_downloads_issue_title);
         ImageView openIssueButton = (ImageView) convertView.findViewById(R.id.my_downloads_open);
         final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.my_downloads_checkbox);

         // Forwards the checkbox state to the list view. That starts the action mode if needed and
         // reaches onItemCheckedStateChanged, which updates selectedIssueIds.
         checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               getListView().setItemChecked(position, isChecked);
            }
         });

         // A long press on a row starts the action mode by hand and checks the row; once the mode
         // is active, a long press toggles the row's checkbox.
         convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               CheckBox checkBox = (CheckBox) v.findViewById(R.id.my_downloads_checkbox);
               if (actionMode == null) {
                  actionMode = getActivity().startActionMode(multiChoiceModeListener);
                  checkBox.setChecked(true);
               } else if (checkBox != null) {
                  if (checkBox.isChecked()) {
                     checkBox.setChecked(false);
                  } else {
                     checkBox.setChecked(true);
                  }
               }
               return true;
            }
         });

         Issue issue = getItem(position);

         if (issue != null) {
            // In edit mode the checkbox mirrors selectedIssueIds, and a tap on the row toggles the
            // box instead of opening the issue.
            if (editViewOpen) {
               checkBox.setVisibility(View.VISIBLE);
               if (selectedIssueIds.contains(issue.id)) {
                  checkBox.setChecked(true);
               } else {
                  checkBox.setChecked(false);
               }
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
               // Outside edit mode, unchecking also reaches the list view through the checkbox
               // listener. The row click then opens the issue.
               checkBox.setVisibility(View.GONE);
               checkBox.setChecked(false);
               convertView.setOnClickListener(onClickListener);
            }

            // The tag carries the issue to onClickListener; a null issue clears it so a tap does
            // nothing.
            convertView.setTag(issue);

            String imageUrl = null;
            if (issue.coverImages != null) {
               if (issue.coverImages.preferredGallery != null) {
                  imageUrl = issue.coverImages.preferredGallery.url;
               }

               if (imageUrl == null) {
                  imageUrl = issue.coverImages.thumbnail_2x;
               }

               if (imageUrl == null) {
                  imageUrl = issue.coverImages.thumbnail;
               }
            }
            int width = (int) BusinessweekApplication.getInstance().getResources().getInteger(R.integer.my_downloads_issue_image_width);
            int height = (int) BusinessweekApplication.getInstance().getResources().getInteger(R.integer.my_downloads_issue_image_height);
            DownloadManager.getInstance(convertView.getContext()).downloadCoverImageAsync(coverImage, imageUrl, width, height, null, ImageView.ScaleType.FIT_CENTER);
            issueDate.setText(issue.date);
            issueTitle.setText(issue.title);

            // Unread issues get orange accents and the orange arrow; read issues get grey and
            // black.
            if (issue.unread) {
               coverImage.setBackgroundColor(BusinessweekApplication.getInstance().getResources().getColor(R.color.Orange));
               issueDate.setTextColor(BusinessweekApplication.getInstance().getResources().getColor(R.color.Orange));
               openIssueButton.setBackgroundResource(R.drawable.arrow_circle_orange);
            } else {
               coverImage.setBackgroundColor(BusinessweekApplication.getInstance().getResources().getColor(R.color.CoolGrey));
               issueDate.setTextColor(BusinessweekApplication.getInstance().getResources().getColor(R.color.Black));
               openIssueButton.setBackgroundResource(R.drawable.arrow_circle_grey);
            }

         } else {
            openIssueButton.setTag(null);
            convertView.setTag(null);
         }

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 1 for tablet, 2 for phone
            convertView.setOnHoverListener(new CoverFlowHighlightsHoverListener(issue, BusinessweekApplication.isTablet() ? 1 : 2, "My Downloads"));
         }

         return convertView;
      }

      /**
       * Opens an issue only when the cache reports it as downloaded. It hides the panel, picks the
       * tablet or phone issue activity, logs the event, and finishes the host when it is a
       * ClippingsActivity.
       */
      private View.OnClickListener onClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Context context = v.getContext();
            Issue issue = (Issue) v.getTag();

            if (context != null && issue != null) {
               DownloadStatus status = CacheManager.getInstance(v.getContext()).getIssueStatus(issue.id);
               if (status == DownloadStatus.DOWNLOADED) {
                  if (panelListener != null) {
                     panelListener.hidePanelView(true);
                  }

                  if (BusinessweekApplication.isTablet()) {
                     context.startActivity(IssueTabletActivity.createIntent(context, issue.id, false));
                  } else {
                     context.startActivity(IssuePhoneActivity.createIntent(context, issue.id, false));
                  }
                  AnalyticsManager.logIssueEvent("Issue Selected", issue.date, issue.title, "issue.open");

                  Activity activity = getActivity();
                  if (activity != null && activity instanceof ClippingsActivity) {
                     activity.finish();
                  }
               }
            }
         }
      };

   }

   /**
    * Owns the contextual action mode: creating it opens the edit view, checks update the selection
    * and title, and destroying it closes the edit view.
    */
   private class MyDownloadsMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
         boolean clickHandled = true;

         switch (item.getItemId()) {
         case R.id.menu_archive:
            // The archive action does nothing without a selection; otherwise it asks for
            // confirmation first.
            if (selectedIssueIds.size() > 0) {
               displayConfirmDialog(mode);
            }
            break;

         default:
            clickHandled = false;
         }

         return clickHandled;
      }

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
         // A fresh action mode starts with an empty selection and clears the dialog flag. When
         // restoring after an orientation change, the selection is kept and a dialog that was open
         // is shown again. The restore flag is then cleared so later modes start fresh.
         editViewOpen = true;
         actionMode = mode;
         if (!isRestoringFromOrientationChange) {
            selectedIssueIds.clear();
            confirmDialogWasOpen = false;
         } else {
            if (confirmDialogWasOpen) {
               displayConfirmDialog(mode);
               confirmDialogWasOpen = false;
            }
            isRestoringFromOrientationChange = false;
         }
         MenuInflater inflater = mode.getMenuInflater();
         inflater.inflate(R.menu.my_downloads_context_menu, menu);
         return true;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {

         // Only the rows on screen are reset here; rows bound later hide their checkboxes in
         // getView because editViewOpen is false.
         ListView listView = getListView();
         for (int i = 0; i < listView.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) listView.getChildAt(i).findViewById(R.id.my_downloads_checkbox);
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
         // Returning false reports that the menu needs no update.
         return false;
      }

      @Override
      public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
         // Ids are kept in the order they were checked. The title shows the selection count,
         // formatted into the my_downloads_selected string.
         Issue issue = listAdapter.getItem(position);

         if (issue != null) {
            if (checked) {
               if (!selectedIssueIds.contains(issue.id)) {
                  selectedIssueIds.add(issue.id);
               }
            } else {
               selectedIssueIds.remove(issue.id);
            }

            String cabTitle = String.format(BusinessweekApplication.getInstance().getString(R.string.my_downloads_selected), selectedIssueIds.size());
            mode.setTitle(cabTitle);
         }

      }

   }

   /**
    * The dialog targets this fragment, so its callbacks reach onConfirmDialog, onCancelDialog and
    * onDismissDialog. It also carries the action mode, which comes back in those callbacks so
    * confirming can end it.
    */
   private void displayConfirmDialog(ActionMode mode) {
      confirmDialogFragment = ConfirmDialogFragment.newInstance(R.string.dialog_my_downloads_title_confirm_archive, R.string.dialog_my_downloads_body_confirm_archive,
            R.string.confirm, R.string.cancel);
      confirmDialogFragment.setTargetFragment(this, MY_DOWNLOADS_CONFIRM_REQUEST_CODE);
      confirmDialogFragment.setActionMode(mode);
      confirmDialogFragment.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
   }

   /**
    * Archives every selected issue. If a non-clipped podcast from one of those issues is playing
    * or paused, it is stopped first and the host is told. The loading view stays in its loading
    * state until success() is next called, as the broadcast receiver does on download or archive
    * actions.
    */
   @Override
   public void onConfirmDialog(ConfirmDialogFragment dialog, ActionMode mode) {
      loadingView.setLoading();

      // A copy of the selection is what gets passed to archiveIssues.
      ArrayList<String> issueIdList = new ArrayList<String>(selectedIssueIds);
      DebugUtils.Log.i(TAG, issueIdList.toString());

      PodcastManager pm = PodcastManager.getInstance();
      if ((pm.isPlaying() || pm.isPaused()) && !pm.isClippedAudio()) {
         //we're playing a podcast, see if we need to stop it
         String podcastIssueId = pm.getPlaylistIssueId();
         if (null != podcastIssueId && selectedIssueIds.contains(podcastIssueId)) {
            pm.stopService();
            if (myDownloadsListener != null) {
               myDownloadsListener.audioPlaybackStopped();
            }
         }
      }

      CacheManager.getInstance(myDownloadsView.getContext()).archiveIssues(issueIdList);

      if (mode != null) {
         mode.finish();
      }
   }

   @Override
   public void onCancelDialog(ConfirmDialogFragment dialog, ActionMode mode) {

   }

   /**
    * Dropping the reference keeps closeCAB from treating a closed dialog as open.
    */
   @Override
   public void onDismissDialog(ConfirmDialogFragment dialog, ActionMode mode) {
      confirmDialogFragment = null;
   }

   /**
    * Host activities implement this to learn that archiving stopped podcast playback.
    */
   public interface MyDownloadsListener {
      void audioPlaybackStopped();
   }
}
