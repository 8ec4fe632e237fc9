/*
 * Feeds a cover-flow list from issues held as a list of groups. On phones each row shows one
 * issue, and on tablets each row shows one group of up to five issues, as chosen by
 * BusinessweekApplication.isTablet(). setIssueList stores the groups and caches the row count that
 * getCount reports, and the position helpers translate between rows, groups and flat issue
 * indices, with row 0 mapped to the last group or the last issue. Each bound issue gets a cover,
 * date, label and a ViewFlipper whose displayed child follows the status held by CacheManager and
 * DownloadManager, plus click handlers that queue or cancel downloads and report space or
 * connectivity problems to the CoverFlowListListener. Recycled views remember their last issue id
 * so a DownloadReceiver still attached can drop them before rebinding, and shared toast fields
 * with a Handler suppress repeat toasts for TOAST_DELAY.
 */
package com.torlelor.bbwa.coverflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.customviews.ProgressCircle;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadReceiver;
import com.torlelor.bbwa.download.DownloadSource;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.download.DownloadUtils;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.issue.IssueUtils;
import com.torlelor.bbwa.subscription.SubscriptionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoverFlowListAdapter extends BaseAdapter {

    /**
     * Callbacks raised from download-button clicks: onFailedToDownload when DownloadManager
     * reports too little space, in which case nothing is queued, and onWifiDisabled when no
     * connectivity is available, in which case the download is still queued right after the
     * callback.
     */
    public interface CoverFlowListListener {
        public void onFailedToDownload(Issue issue);
        public void onWifiDisabled();
    }

    /**
     * Milliseconds a toast field stays non-null after its toast is created; while it is set, the
     * matching click does nothing, so repeated taps inside this window don't stack toasts.
     */
    private static final int TOAST_DELAY            = 2000;
    /**
     * Index of the ViewFlipper child shown while a download is queued; the other children are
     * addressed by literal index below: 0 is the download trigger, 1 is shown after a cancel and
     * during archiving, 2 is checked for a ProgressCircle and 3 is shown for a downloaded issue on
     * phones.
     */
    private static final int FLIPPER_QUEUED_CHILD   = 4;
    /**
     * Index of the ViewFlipper child shown for back issues available for purchase; its click
     * listener is only attached when the bound issue is such a back issue.
     */
    private static final int FLIPPER_LOCKED_CHILD   = 5;

    // The list of issues
    private ArrayList<ArrayList<Issue>> issueList = new ArrayList<ArrayList<Issue>>();

    // Full count of all issues
    private int count = 0;

    // Toasts
    private Handler handler     = new Handler();
    /**
     * The toast fields are shared by every row, so one toast of a kind blocks that toast for all
     * items until the Handler clears the field. The Handler is bound to the Looper of the thread
     * that constructs the adapter, which is where the clearing Runnables run.
     */
    private Toast activateToast = null;
    private Toast expiredToast  = null;
    private Toast backIssueToast = null;

    /**
     * Dereferenced on each download click without a null check.
     */
    private CoverFlowListListener listener;

    public CoverFlowListAdapter(CoverFlowListListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Replaces the groups and recomputes the cached count before notifying observers. count is
     * only recalculated here, so later changes to the nested lists are not reflected by getCount
     * until this is called again.
     */
    public void setIssueList(ArrayList<ArrayList<Issue>> list) {
        this.issueList  = list;
        // The layout kind is read at this moment, so the cached count matches whatever isTablet
        // returned when the list was set.
        this.count      = calculateCount(BusinessweekApplication.isTablet());
        this.notifyDataSetChanged();
    }

    /**
     * Counts rows for the given layout: one per group on tablets, one per issue on phones. Example
     * with group sizes [2, 3, 4]: a tablet gives 3 and a phone gives 9. A null list yields 0.
     * getRowPosition calls this with false to get the total number of issues on either device.
     */
    public int calculateCount(boolean isTablet) {
        int count = 0;

        if(issueList != null) {
            if(isTablet) {
                count = issueList.size();
            } else {
                for(int i=0; i < issueList.size(); ++i) {
                    count += issueList.get(i).size();
                }
            }
        }

        return count;
    }

    /**
     * Maps a phone row to an issue, with row 0 being the last issue of the last group and later
     * rows walking backwards through the groups. Returns null on tablets and for rows outside
     * 0..count-1, because their pos never falls inside any group's range.
     */
    public Issue getIssue(int position) {
        Issue issue = null;
        if(!BusinessweekApplication.isTablet()) {

            int totalCount = getCount();
            // Reverses the row into a 1-based index over the flattened groups: row 0 becomes the
            // last issue and row count-1 becomes the first.
            int pos = totalCount - position;
            int count = totalCount;

            // Walks the groups from last to first. After the subtraction, count is the number of
            // issues in the groups before i, so group i covers indices count+1 to count+size.
            // Example with sizes [2, 3]: row 0 gives pos 5, group 1 leaves count 2, and index
            // 5-2-1 = 2 picks the last issue of group 1. Row 4 gives pos 1, which misses group 1
            // and is found in group 0 at index 0.
            for(int i = issueList.size() - 1; i >= 0; --i) {

                count -= issueList.get(i).size();

                if(pos > count && pos <= (count + issueList.get(i).size())) {
                    issue = issueList.get(i).get(pos - count - 1);
                    break;
                }

            }

        }

        return issue;
    }

    public Issue getLastIssue() {
        return IssueUtils.getLastIssue(issueList);
    }

    /**
     * Returns the group for a tablet row, reversed so that row 0 is the last group; rows outside
     * the list give null. Example with 3 groups: row 0 returns group 2, and row 2 returns group 0.
     */
    public ArrayList<Issue> getIssueMonth(int position) {
        int size = issueList.size();
        ArrayList<Issue> issues;
        if( (position >= 0) && (position < size) ) {
            issues = issueList.get(size-1-position);
        } else {
            issues = null;
        }
        return issues;
    }

    /**
     * For a tablet row, returns the flat index, counted forward from the first group, of the
     * middle issue in that row's group. Returns 0 on phones, for a null list or for an
     * out-of-range row. Example with sizes [2, 3, 4]: row 0 is group 2, the earlier groups hold 5
     * issues, and 4/2 = 2 gives 7.
     */
    public int getAbsolutePosition(int rowPosition) {
        int absolutePosition = 0;
        if( (BusinessweekApplication.isTablet()) && (issueList != null) &&
            (rowPosition >= 0) && (rowPosition < issueList.size()) ) {
            // Row 0 maps to the last group, the same reversal getIssueMonth uses.
            int reverseRowPosition = issueList.size() - rowPosition - 1;
            int i = 0;
            for(i = 0; i < reverseRowPosition; ++i) {
                absolutePosition += issueList.get(i).size();
            }

            // Get middle issue
            absolutePosition += (issueList.get(reverseRowPosition).size() / 2);
        }
        return absolutePosition;
    }

    /**
     * Inverse of getAbsolutePosition. It finds the group whose forward range of flat indices holds
     * the index, then reverses that group into a tablet row. Example with sizes [2, 3, 4]: index 7
     * misses 0..1 and 2..4, lands in 5..8 of group 2, and gives row 3 - 2 - 1 = 0. Returns 0 on
     * phones and for indices outside 0..total-1.
     */
    public int getRowPosition(int absolutePosition) {
        int rowPosition = 0;
        // The upper bound is the total number of issues, computed with false even on tablets,
        // because absolute positions index single issues rather than rows.
        if( (BusinessweekApplication.isTablet()) && (issueList != null) &&
            (absolutePosition >= 0) &&
            (absolutePosition < calculateCount(false)) ) {
            int i                   = 0;
            int totalIssueSoFar     = 0;
            int reverseRowPosition  = 0;
            for(i = 0; i < issueList.size(); ++i) {
                if( (absolutePosition >= totalIssueSoFar) &&
                    (absolutePosition < (totalIssueSoFar+issueList.get(i).size())) ) {
                    reverseRowPosition = i;
                    break;
                }
                totalIssueSoFar += issueList.get(i).size();
            }
            rowPosition = issueList.size() - reverseRowPosition - 1;
        }
        return rowPosition;
    }

    /**
     * Reports the row count cached by setIssueList rather than recounting the groups.
     */
    @Override
    public int getCount() {
        return (count);
    }

    /**
     * Rows are bound by position through getIssue and getIssueMonth, so no item object or stable
     * id is exposed.
     */
    @Override
    public Object getItem(int position) {
        return (null);
    }

    @Override
    public long getItemId(int position) {
        return (0);
    }

    /**
     * Inflates a row when no recycled view is supplied, then binds it either as a phone row, one
     * issue with its subviews looked up on each bind, or as a tablet row, one group of issues
     * through a cached ViewHolder. The ViewHolder goes into the view's plain tag only on tablets;
     * phone rows keep their last issue id under a keyed tag instead.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        boolean isTablet = BusinessweekApplication.isTablet();

        if(convertView == null) {

            // Create the view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating against the parent without attaching gives the item layout params from the
            // parent while leaving attachment to the list.
            convertView = inflater.inflate(R.layout.cover_flow_list_item_layout, parent, false);

            // Create the view-holder
            if(isTablet) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

        } else {

            // Reuse the view-holder
            if(isTablet) {
                // Recycled tablet views got their ViewHolder at inflation, so the tag is reused
                // instead of finding the subviews again.
                viewHolder = (ViewHolder)convertView.getTag();
            }

        }

        // The isTablet value read once at the top selects both the holder handling and the binder,
        // keeping the two in step within a call.
        if(isTablet) {

            initTabletView(convertView.getContext(), position, viewHolder);

        } else {

            initPhoneView(position, convertView);

        }

        return (convertView);
    }

    /**
     * Binds one phone row: it finds the subviews, resolves the issue for the row, and sets the
     * label, flipper state, click handlers, cover and text. When getIssue returns null, nothing is
     * bound and only the hover listener is set, with a null issue. NewApi is suppressed because
     * setOnHoverListener needs API level 14, which the SDK_INT check at the end guards.
     */
    @SuppressLint("NewApi")
    private void initPhoneView(int position, View convertView) {
        final Context context = convertView.getContext();

        // Get references to the view components
        final ImageView image       = (ImageView)convertView.findViewById(R.id.cover_flow_issue_image);
        ImageView label             = (ImageView)convertView.findViewById(R.id.cover_flow_issue_label);
        TextView date               = (TextView)convertView.findViewById(R.id.cover_flow_issue_date);
        TextView title              = (TextView)convertView.findViewById(R.id.cover_flow_issue_title);
        final Button cancel         = (Button)convertView.findViewById(R.id.cover_flow_cancel_button);
        final ViewFlipper viewFlipper = (ViewFlipper)convertView.findViewById(R.id.cover_flow_download_view_flipper);
        final View overlay          = convertView.findViewById(R.id.cover_flow_issue_overlay);

        // Get the issue
        Issue issue = getIssue(position);

        // Check if issue exists
        if(issue != null) {

            // Captured by the download and cancel listeners below; both are recreated on each
            // bind, so a recycled phone row doesn't keep the previous issue's id in them.
            final String issueId = issue.id;

            // Check if subscription is valid and issue is in subscription date range
            final ConfigManager configManager   = ConfigManager.getInstance(context);
            boolean subscriptionValid           = SubscriptionHelper.isSubscriptionValid(configManager);
            final boolean issueIncludedInSubscription = SubscriptionHelper.isIssueIncludedInSubscription(configManager, issue);
            final boolean isBackIssue = SubscriptionHelper.isBackIssueAvailableForPurchase(configManager, issue);

            // Get the download status
            DownloadStatus downloadStatus = CacheManager.getInstance(context).getIssueStatus(issueId);

            // Check if the issue is downloaded and whether it has been archived
            boolean isIssueArchived = false;
            // An issue only counts as archived when it isn't fully downloaded, so a downloaded
            // issue never gets the archive label or has the label added to the overlays.
            if(downloadStatus != DownloadStatus.DOWNLOADED && CacheManager.getInstance(context).isIssueArchived(issueId)) {
                isIssueArchived = true;
            }

            // Check for user caught up
            if(position == 0 && !ConfigManager.getInstance(context).wasLatestIssueOpened(issueId)) {
                // The latest label goes only to row 0, which getIssue maps to the last issue of
                // the last group, and only until ConfigManager records that issue as opened.
                label.setBackgroundResource(R.drawable.label_latest_list);
                label.setVisibility(View.VISIBLE);
            } else if(isIssueArchived) {
                label.setBackgroundResource(R.drawable.label_archive_list);
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }

            // Custom views applied to every issue
            final ArrayList<View> customViews = new ArrayList<View>(Arrays.asList(cancel));
            // These lists travel with the flipper into the DownloadReceiver constructor,
            // updateView and removeView calls; for an archived issue the label is added to the
            // overlays as well.
            final ArrayList<View> customOverlays = new ArrayList<View>(Arrays.asList(overlay));
            if(isIssueArchived) {
                customOverlays.add(label);
            }

            // Download button click handling
            final Issue selectedIssue = issue;
            // Child 0 of the flipper is the download trigger. The click checks free space first
            // and stops with onFailedToDownload; a missing connection only calls onWifiDisabled,
            // and the download is still queued. Each click registers a new DownloadReceiver for
            // this flipper, with a Handler created on the thread that delivers the click.
            View subViewDownloadButton = viewFlipper.getChildAt(0);
            subViewDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore clicks without an issue
                    if(selectedIssue != null && issueId != null) {

                        // Check for enough space to download issue, warn user if not
                        if(!DownloadManager.getInstance(context).enoughSpaceForDownload()) {
                            listener.onFailedToDownload(selectedIssue);
                        } else {

                            // If not connected to internet, alert the user
                            if(!BusinessweekApplication.isConnectivityAvailable()) {
                                listener.onWifiDisabled();
                            }

                            // Get download receiver
                            DownloadReceiver receiver = new DownloadReceiver(new Handler(), viewFlipper, customViews, customOverlays);

                            // Queue up the download
                            DownloadManager.getInstance(context).downloadIssue(
                                    issueId,
                                    receiver,
                                    DownloadSource.COVERFLOW,
                                    false,
                                    selectedIssue.title,
                                    selectedIssue.date);

                        }

                    }
                }
            });

            // Cancel button click handling
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels through DownloadManager, then resets the item locally: it hides
                    // cancel, shows child 1 and zeroes the ProgressCircle at child 2, so a new
                    // download starts its progress from 0.
                    DownloadManager.getInstance(context).cancelIssueDownload(issueId);
                    cancel.setVisibility(View.GONE);
                    viewFlipper.setDisplayedChild(1);
                    View progressBar = viewFlipper.getChildAt(2);
                    if(progressBar instanceof ProgressCircle)
                        ((ProgressCircle)progressBar).setProgress(0);
                }
            });

            if(isBackIssue) {
                View lockedButton = viewFlipper.getChildAt(FLIPPER_LOCKED_CHILD);
                lockedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While backIssueToast is set, taps do nothing. The first tap while
                        // ConfigManager still allows the hint clears that setting and shows the
                        // toast, and later taps, once TOAST_DELAY has passed, start the purchase.
                        // The purchase therefore begins on the second tap at the earliest.
                        if(backIssueToast == null) {
                            if(ConfigManager.getInstance(context).getShowBackIssueToast()) {
                                ConfigManager.getInstance(context).setShowBackIssueToast(false);
                                backIssueToast = CustomToast.createStyledToast(context, context.getString(R.string.subscription_toast_back_issue_available_for_purchase), false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        backIssueToast = null;
                                    }
                                }, TOAST_DELAY);
                            } else {
                                SubscriptionHelper.startBackIssuePurchase(context);
                            }
                        }
                    }
                });
            }

            // Check for previous bound download receiver for recycled views
            final String prevIssueId = (String)convertView.getTag(R.string.tag_issue_id);
            // The keyed tag holds the issue id this view was last bound to. If it differs from the
            // new issue and that old issue is queued or downloading, its receiver may still hold
            // this flipper, so removeView is called before the view is rebound. This check must
            // run before the tag is overwritten below.
            if(prevIssueId != null && !prevIssueId.equals(issueId)) {

                // Get status to check for only issue another view could possibly be watching progress on
                DownloadStatus status = CacheManager.getInstance(context).getIssueStatus(prevIssueId);
                if(status == DownloadStatus.QUEUED || status == DownloadStatus.IN_PROGRESS) {

                    // Unbind the view from the download receiver
                    DownloadReceiver receiver = DownloadManager.getInstance(context).getDownloadReceiver(prevIssueId);
                    if (receiver != null)
                        receiver.removeView(viewFlipper, customViews, customOverlays);

                }

            }

            // Check if download is currently in progress
            DownloadReceiver receiver = DownloadManager.getInstance(context).getDownloadReceiver(issueId);

            // Save the issue id for next time view is recycled
            convertView.setTag(R.string.tag_issue_id, issueId);

            // Update the view status
            if(downloadStatus == DownloadStatus.DOWNLOADED) {
                // A downloaded issue shows child 3 on phones, with the overlay and cancel button
                // hidden.
                viewFlipper.setDisplayedChild(3);
                viewFlipper.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
            } else if(downloadStatus == DownloadStatus.QUEUED && receiver != null) {
                // Queued and in-progress states are handed to the registered receiver with true.
                // When no receiver is registered, they fall through to the later branches and end
                // at the locked child or the download child.
                viewFlipper.setDisplayedChild(FLIPPER_QUEUED_CHILD);
                receiver.updateView(viewFlipper, customViews, customOverlays, true);
            } else if(downloadStatus == DownloadStatus.IN_PROGRESS && receiver != null) {
                receiver.updateView(viewFlipper, customViews, customOverlays, true);
            } else if(downloadStatus == DownloadStatus.ARCHIVE_IN_PROGRESS) {
                // While archiving, child 1 is shown, and the visibility of the flipper, overlay
                // and cancel button is left as the recycled view had it.
                viewFlipper.setDisplayedChild(1);
            } else if (isBackIssue) {
                // Back issues show the locked child; the subscription checks further down keep the
                // flipper visible for them even outside the subscription range.
                viewFlipper.setDisplayedChild(FLIPPER_LOCKED_CHILD);
                viewFlipper.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
            } else {
                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
            }

            // Picks the cover URL in the order preferredGallery.url, thumbnail_2x, thumbnail. It
            // stays null when coverImages is null or all three are null, and it is then passed on
            // as null together with the placeholder.
            String coverImageUrl = null;

            if(issue.coverImages != null) {
                if(issue.coverImages.preferredGallery != null) {
                    coverImageUrl = issue.coverImages.preferredGallery.url;
                }

                if(coverImageUrl == null) {
                    coverImageUrl = issue.coverImages.thumbnail_2x;
                }

                if(coverImageUrl == null) {
                    coverImageUrl = issue.coverImages.thumbnail;
                }
            }

            // Load cover image for issue
            int width = BusinessweekApplication.getInstance().getResources().getInteger(R.integer.cover_flow_list_issue_image_width);
            // The target size comes from integer resources that tablet binding also uses, and the
            // placeholder drawable is passed along with the URL to the asynchronous load.
            int height = BusinessweekApplication.getInstance().getResources().getInteger(R.integer.cover_flow_list_issue_image_height);
            Drawable placeholder = BusinessweekApplication.getInstance().getResources().getDrawable(R.drawable.grid_cover_placeholder);
            DownloadManager.getInstance(context).downloadCoverImageAsync(image, coverImageUrl, width, height, placeholder, ImageView.ScaleType.FIT_CENTER);

            // Bind data model to components
            date.setText(issue.date);
            title.setText(issue.title);

            // Hide the download flipper if subscription isn't valid
            if(!subscriptionValid) {
                // Runs after the status branch, so it overrides any VISIBLE set there: without a
                // valid subscription the flipper is hidden whatever the download status.
                viewFlipper.setVisibility(View.GONE);
            }
            // Hide the download flipper if issue isn't in subscription range. Skip for back issues
            else if(!issueIncludedInSubscription && !isBackIssue) {
                // With a valid subscription, the flipper is still hidden for issues outside the
                // range, unless the issue is a back issue for purchase, which keeps its locked
                // child visible.
                viewFlipper.setVisibility(View.GONE);
            }

        }

        // Setup the hover listener
        if(Build.VERSION.SDK_INT >= 14) {
            // Reached even when no issue was found, so in that case the hover listener is created
            // with a null issue.
            View hoverMask = convertView.findViewById(R.id.cover_flow_issue_hover_mask);
            hoverMask.setOnHoverListener(new CoverFlowHighlightsHoverListener(issue, 2, "Cover"));
        }
    }

    /**
     * Tablet cancel handler, kept in the cancel button's plain tag and rebound by resetting its
     * fields, so one instance serves each button across recycling. A click cancels the download,
     * hides cancel, shows child 1 and resets the ProgressCircle at child 2.
     */
    private class CancelClickListener implements View.OnClickListener {

        private String issueId;
        private ViewHolder.IssueItem issueItem;

        public CancelClickListener(String issueId, ViewHolder.IssueItem issueItem) {
            this.issueId = issueId;
            this.issueItem = issueItem;
        }

        @Override
        public void onClick(View v) {
            DownloadManager.getInstance(v.getContext()).cancelIssueDownload(issueId);
            issueItem.cancel.setVisibility(View.GONE);
            issueItem.viewFlipper.setDisplayedChild(1);
            View progressBar = issueItem.viewFlipper.getChildAt(2);
            if(progressBar instanceof ProgressCircle)
                ((ProgressCircle)progressBar).setProgress(0);
        }

    }

    /**
     * Tablet version of the phone download handler, stored in the download trigger's plain tag and
     * refreshed field by field on rebind. Too little space stops with onFailedToDownload; no
     * connectivity only calls onWifiDisabled, and the download is then queued with a new
     * DownloadReceiver bound to this item's flipper, cancel button and overlays.
     */
    private class DownloadClickListener implements View.OnClickListener {

        private Issue issue;
        private String issueId;
        private ViewHolder.IssueItem issueItem;
        private ArrayList<View> customViews;
        private ArrayList<View> customOverlays;

        public DownloadClickListener(Issue issue, String issueId, ViewHolder.IssueItem issueItem, ArrayList<View> customViews, ArrayList<View> customOverlays) {
            this.issue = issue;
            this.issueId = issueId;
            this.issueItem = issueItem;
            this.customViews = customViews;
            this.customOverlays = customOverlays;
        }

        @Override
        public void onClick(View v) {
            // Ignore clicks without an issue
            if(issue != null && issueId != null) {

                // Check for enough space to download issue, warn user if not
                if(!DownloadManager.getInstance(v.getContext()).enoughSpaceForDownload()) {
                    listener.onFailedToDownload(issue);
                } else {

                    // If not connected to internet, alert the user
                    if(!BusinessweekApplication.isConnectivityAvailable()) {
                        listener.onWifiDisabled();
                    }

                    // Get download receiver
                    DownloadReceiver receiver = new DownloadReceiver(new Handler(), issueItem.viewFlipper, customViews, customOverlays);

                    // Queue up the download
                    DownloadManager.getInstance(v.getContext()).downloadIssue(
                            issueId,
                            receiver,
                            DownloadSource.COVERFLOW,
                            false,
                            issue.title,
                            issue.date);

                }

            }
        }

    }

    /**
     * Tablet cover-image click handler, kept in the image's keyed tag. initTabletView rewrites its
     * package-visible fields on each bind instead of creating a new one. position holds the tablet
     * row, not the index of the cell within the row.
     */
    private class ImageClickListener implements View.OnClickListener {

        int position;
        Issue issue;
        String issueId;
        boolean subscriptionValid;
        boolean issueIncludedInSubscription;
        boolean isBackIssue;

        public ImageClickListener(int position, Issue issue, String issueId, boolean subscriptionValid, boolean issueIncludedInSubscription, boolean isBackIssue) {
            this.position = position;
            this.issue = issue;
            this.issueId = issueId;
            this.subscriptionValid = subscriptionValid;
            this.issueIncludedInSubscription = issueIncludedInSubscription;
            this.isBackIssue = isBackIssue;
        }

        /**
         * Reads the status at click time rather than bind time. A downloaded issue opens
         * IssueTabletActivity and logs an analytics event. Otherwise an invalid subscription shows
         * the activation toast, and an issue outside the range that isn't a back issue shows the
         * expired toast. Any other undownloaded issue does nothing here, because downloads start
         * from the flipper.
         */
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if(context != null) {
                DownloadStatus status = CacheManager.getInstance(context).getIssueStatus(issueId);

                // Open the issue if already downloaded
                if(status == DownloadStatus.DOWNLOADED) {
                    context.startActivity(IssueTabletActivity.createIntent(context, issueId, false));

                    // Log analytics
                    AnalyticsManager.logIssueEvent("Issue Selected", issue.date, issue.title, "issue.open");

                    // Check for user caught up
                    if(position == 0) {

                        // Only row 0 can hold the latest issue. Comparing against the last issue
                        // of the cached list means only that one issue, not every cell in row 0,
                        // is recorded as opened, which drops its latest label on later binds.
                        ArrayList<ArrayList<Issue>> list = CacheManager.getInstance(context).getIssueList(false);
                        Issue last = IssueUtils.getLastIssue(list);
                        if(last != null) {
                            if(last.id != null) {
                                if(last.id.equals(issueId)) {
                                    // Set latest issue was opened
                                    ConfigManager.getInstance(context).setLatestIssueOpened(issueId);
                                }
                            }
                        }

                    }

                } else if(!subscriptionValid) {
                    // Shows the activation toast at most once per TOAST_DELAY; the posted Runnable
                    // clears the shared field afterwards.
                    if(activateToast == null) {
                        activateToast = CustomToast.createStyledToast(context, context.getString(R.string.subscription_toast_activate_to_access_content), false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activateToast = null;
                            }
                        }, TOAST_DELAY);
                    }
                } else if(!issueIncludedInSubscription && !isBackIssue) {
                    // Same throttling for the out-of-range toast, with its own field, so both
                    // toast kinds can show within one window.
                    if(expiredToast == null) {
                        expiredToast = CustomToast.createStyledToast(context, context.getString(R.string.subscription_toast_issue_outside_subscription_range), false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expiredToast = null;
                            }
                        }, TOAST_DELAY);
                    }
                }
            }
        }

    }

    /**
     * Caches one tablet row: the month heading and five issue cells, each with its subviews held
     * in an IssueItem. It is built once per inflated view and stored in that view's plain tag.
     */
    private class ViewHolder {

        /**
         * Matches the five cell ids looked up in the constructor; initTabletView loops over all
         * five cells and hides those beyond the group's size.
         */
        private static final int NUM_ITEMS_PER_ROW = 5;

        /**
         * Subviews of one cell plus the id of the issue last bound to it, which initTabletView
         * compares with the new issue to detach an old DownloadReceiver.
         */
        private class IssueItem {

            private String issueId;
            private ImageView image;
            private ImageView label;
            private TextView date;
            private Button cancel;
            private ViewFlipper viewFlipper;
            private View overlay;
            private View hoverMask;

            public IssueItem(ImageView image, ImageView label, TextView date, Button cancel, ViewFlipper viewFlipper, View overlay, View hoverMask) {
                this.image = image;
                this.label = label;
                this.date = date;
                this.cancel = cancel;
                this.viewFlipper = viewFlipper;
                this.overlay = overlay;
                this.hoverMask = hoverMask;
            }

            public void setIssueId(String issueId) {
                this.issueId = issueId;
            }

            public String getIssueId() {
                return issueId;
            }

        }

        private TextView textView;
        /**
         * Cell root views in layout order 1 to 5; index i lines up with issueItems index i and
         * with the i-th issue of the group.
         */
        private List<View> items = new ArrayList<View>(5);
        private List<IssueItem> issueItems = new ArrayList<IssueItem>(NUM_ITEMS_PER_ROW);

        public ViewHolder(View parentView) {
            this.textView = (TextView)parentView.findViewById(R.id.cover_flow_list_item_month);
            this.items.add(parentView.findViewById(R.id.cover_flow_list_item_issue_1));
            this.items.add(parentView.findViewById(R.id.cover_flow_list_item_issue_2));
            this.items.add(parentView.findViewById(R.id.cover_flow_list_item_issue_3));
            this.items.add(parentView.findViewById(R.id.cover_flow_list_item_issue_4));
            this.items.add(parentView.findViewById(R.id.cover_flow_list_item_issue_5));

            // Create the issue items
            for(int i=0; i < NUM_ITEMS_PER_ROW; i++) {
                // Each IssueItem looks up the same ids inside its own cell, so the lookups don't
                // collide across cells.
                this.issueItems.add(new IssueItem(
                        (ImageView)this.items.get(i).findViewById(R.id.cover_flow_issue_image),
                        (ImageView)this.items.get(i).findViewById(R.id.cover_flow_issue_label),
                        (TextView)this.items.get(i).findViewById(R.id.cover_flow_issue_date),
                        (Button)this.items.get(i).findViewById(R.id.cover_flow_cancel_button),
                        (ViewFlipper)this.items.get(i).findViewById(R.id.cover_flow_download_view_flipper),
                        this.items.get(i).findViewById(R.id.cover_flow_issue_overlay),
                        this.items.get(i).findViewById(R.id.cover_flow_issue_hover_mask)));
            }
        }

    }

    /**
     * Binds one tablet row to the group returned by getIssueMonth. The heading uses the first
     * issue's month and year, each cell with an issue is shown and bound, and the remaining cells
     * become INVISIBLE so they keep their space in the row. A null entry in the group also hides
     * its cell. NewApi is suppressed for the guarded setOnHoverListener call.
     */
    @SuppressLint("NewApi")
    private void initTabletView(final Context context, int position, ViewHolder viewHolder) {
        View view = null;

        List<View> issueViews = viewHolder.items;
        ArrayList<Issue> issues = getIssueMonth(position);

        // Parse the view
        int numberOfIssues = issueViews.size();
        for(int i=0; i < numberOfIssues; i++) {

            if(i < issues.size()) {

                // Set the month/year
                if(i == 0) {
                    viewHolder.textView.setText(issues.get(i).getMonthYear());
                }

                // Show this item
                view = issueViews.get(i);
                view.setVisibility(View.VISIBLE);

                Issue issue = issues.get(i);
                if(issue != null) {

                    final String issueId = issue.id;

                    // Check if subscription is valid and issue is in subscription date range
                    final ConfigManager configManager   = ConfigManager.getInstance(context);
                    final boolean subscriptionValid = SubscriptionHelper.isSubscriptionValid(configManager);
                    final boolean issueIncludedInSubscription = SubscriptionHelper.isIssueIncludedInSubscription(configManager, issue);
                    final boolean isBackIssue = SubscriptionHelper.isBackIssueAvailableForPurchase(configManager, issue);

                    // #################### //
                    // Image click listener //
                    // #################### //
                    ViewHolder.IssueItem issueItem = viewHolder.issueItems.get(i);
                    // The image, download and cancel listeners are reused from view tags when
                    // present and updated in place, so rebinding creates no new listener objects
                    // for them.
                    ImageClickListener imageClickListener = (ImageClickListener)issueItem.image.getTag(R.string.tag_image_onclick);
                    if(imageClickListener == null) {
                        imageClickListener = new ImageClickListener(position, issue, issueId, subscriptionValid, issueIncludedInSubscription, isBackIssue);
                        issueItem.image.setTag(R.string.tag_image_onclick, imageClickListener);
                        issueItem.image.setOnClickListener(imageClickListener);
                    } else {
                        // Overwrites the values captured when this listener was made for an
                        // earlier issue in this cell.
                        imageClickListener.position = position;
                        imageClickListener.issue = issue;
                        imageClickListener.issueId = issueId;
                        imageClickListener.subscriptionValid = subscriptionValid;
                        imageClickListener.issueIncludedInSubscription = issueIncludedInSubscription;
                        imageClickListener.isBackIssue = isBackIssue;
                    }

                    // Get the download status
                    DownloadStatus downloadStatus = CacheManager.getInstance(context).getIssueStatus(issueId);

                    // Check if the issue is downloaded and whether it has been archived
                    boolean isIssueArchived = false;
                    if(downloadStatus != DownloadStatus.DOWNLOADED && CacheManager.getInstance(context).isIssueArchived(issueId)) {
                        isIssueArchived = true;
                    }

                    // Check for user caught up
                    if(position == 0 && (i == issues.size()-1) && !ConfigManager.getInstance(context).wasLatestIssueOpened(issueId)) {
                        // On tablets the latest label needs row 0, the last cell of that group and
                        // an issue not yet recorded as opened; this is the same issue getIssue
                        // picks for phone row 0.
                        issueItem.label.setBackgroundResource(R.drawable.label_latest_grid);
                        issueItem.label.setVisibility(View.VISIBLE);
                    } else if(isIssueArchived) {
                        issueItem.label.setBackgroundResource(R.drawable.label_archive_grid);
                        issueItem.label.setVisibility(View.VISIBLE);
                    } else {
                        issueItem.label.setVisibility(View.GONE);
                    }

                    // Custom views applied to every issue
                    ArrayList<View> customViews = new ArrayList<View>(Arrays.asList(issueItem.cancel));
                    // New lists on each bind; they are written into the reused
                    // DownloadClickListener so that a later click builds its receiver with this
                    // cell's views.
                    ArrayList<View> customOverlays = new ArrayList<View>(Arrays.asList(issueItem.overlay));
                    if(isIssueArchived) {
                        customOverlays.add(issueItem.label);
                    }

                    // ######################## //
                    // Download button handling //
                    // ######################## //
                    View subViewDownloadButton = issueItem.viewFlipper.getChildAt(0);
                    DownloadClickListener downloadClickListener = (DownloadClickListener)subViewDownloadButton.getTag();
                    if(downloadClickListener == null) {
                        downloadClickListener = new DownloadClickListener(issue, issueId, issueItem, customViews, customOverlays);
                        subViewDownloadButton.setTag(downloadClickListener);
                        subViewDownloadButton.setOnClickListener(downloadClickListener);
                    } else {
                        downloadClickListener.issue = issue;
                        downloadClickListener.issueId = issueId;
                        downloadClickListener.issueItem = issueItem;
                        downloadClickListener.customViews = customViews;
                        downloadClickListener.customOverlays = customOverlays;
                    }

                    // ###################### //
                    // Cancel button handling //
                    // ###################### //
                    CancelClickListener cancelClickListener = (CancelClickListener)issueItem.cancel.getTag();
                    if(cancelClickListener == null) {
                        cancelClickListener = new CancelClickListener(issueId, issueItem);
                        issueItem.cancel.setTag(cancelClickListener);
                        issueItem.cancel.setOnClickListener(cancelClickListener);
                    } else {
                        cancelClickListener.issueId = issueId;
                        cancelClickListener.issueItem = issueItem;
                    }

                    if(isBackIssue) {
                        // Unlike the other handlers, the locked listener is a new anonymous object
                        // on each bind for back issues; its toast and purchase flow is the same as
                        // on phones.
                        View lockedButton = issueItem.viewFlipper.getChildAt(FLIPPER_LOCKED_CHILD);
                        lockedButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(backIssueToast == null) {
                                    if(ConfigManager.getInstance(context).getShowBackIssueToast()) {
                                        ConfigManager.getInstance(context).setShowBackIssueToast(false);
                                        backIssueToast = CustomToast.createStyledToast(context, context.getString(R.string.subscription_toast_back_issue_available_for_purchase), false);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                backIssueToast = null;
                                            }
                                        }, TOAST_DELAY);
                                    } else {
                                        SubscriptionHelper.startBackIssuePurchase(context);
                                    }
                                }
                            }
                        });
                    }

                    // ############################# //
                    // Previous issue recycle fixing //
                    // ############################# //
                    String prevIssueId = issueItem.getIssueId();
                    // Same detaching step as on phones, using the id stored in the IssueItem
                    // instead of a view tag; it must run before setIssueId overwrites that id.
                    if(prevIssueId != null && !prevIssueId.equals(issueId)) {

                        // Get status to check for only issue another view could possibly be watching progress on
                        DownloadStatus status = CacheManager.getInstance(context).getIssueStatus(prevIssueId);
                        if(status == DownloadStatus.QUEUED || status == DownloadStatus.IN_PROGRESS) {

                            // Unbind the view from the download receiver
                            DownloadReceiver receiver = DownloadManager.getInstance(context).getDownloadReceiver(prevIssueId);
                            if (receiver != null)
                                receiver.removeView(issueItem.viewFlipper, customViews, customOverlays);

                        }

                    }

                    // Check if download is currently in progress
                    DownloadReceiver receiver = DownloadManager.getInstance(context).getDownloadReceiver(issueId);

                    // Save the issue id for next time view is recycled
                    issueItem.setIssueId(issueId);

                    // Update the view status
                    if(downloadStatus == DownloadStatus.DOWNLOADED) {
                        // A downloaded issue hides the whole flipper on tablets rather than
                        // showing child 3, leaving the cover, whose click opens the issue.
                        issueItem.viewFlipper.setVisibility(View.GONE);
                        issueItem.overlay.setVisibility(View.GONE);
                        issueItem.cancel.setVisibility(View.GONE);
                    } else if(downloadStatus == DownloadStatus.QUEUED && receiver != null) {
                        // As on phones, queued and in-progress states go to the registered
                        // receiver and fall through to the later branches when none is registered.
                        issueItem.viewFlipper.setDisplayedChild(FLIPPER_QUEUED_CHILD);
                        receiver.updateView(issueItem.viewFlipper, customViews, customOverlays, true);
                    } else if(downloadStatus == DownloadStatus.IN_PROGRESS && receiver != null) {
                        receiver.updateView(issueItem.viewFlipper, customViews, customOverlays, true);
                    } else if(downloadStatus == DownloadStatus.ARCHIVE_IN_PROGRESS) {
                        issueItem.viewFlipper.setDisplayedChild(1);
                    } else if (isBackIssue) {
                        issueItem.viewFlipper.setDisplayedChild(FLIPPER_LOCKED_CHILD);
                        issueItem.viewFlipper.setVisibility(View.VISIBLE);
                        issueItem.overlay.setVisibility(View.VISIBLE);
                        issueItem.cancel.setVisibility(View.GONE);
                    } else {
                        issueItem.viewFlipper.setDisplayedChild(0);
                        issueItem.viewFlipper.setVisibility(View.VISIBLE);
                        issueItem.overlay.setVisibility(View.VISIBLE);
                        issueItem.cancel.setVisibility(View.GONE);
                    }

                    String coverImageUrl = null;

                    if(issue.coverImages != null) {
                        if(issue.coverImages.preferredGallery != null) {
                            coverImageUrl = issue.coverImages.preferredGallery.url;
                        }

                        if(coverImageUrl == null) {
                            coverImageUrl = issue.coverImages.thumbnail_2x;
                        }

                        if(coverImageUrl == null) {
                            coverImageUrl = issue.coverImages.thumbnail;
                        }
                    }

                    // Load cover image for issue
                    Resources resources = BusinessweekApplication.getInstance().getResources();
                    int width = resources.getInteger(R.integer.cover_flow_list_issue_image_width);
                    int height = resources.getInteger(R.integer.cover_flow_list_issue_image_height);
                    Drawable placeholder = resources.getDrawable(R.drawable.grid_cover_placeholder);
                    DownloadManager.getInstance(context).downloadCoverImageAsync(issueItem.image, coverImageUrl,
                            width,
                            height,
                            placeholder,
                            ImageView.ScaleType.FIT_CENTER);

                    // Bind data model to components
                    issueItem.date.setText(DownloadUtils.getShortDate(issue.date));

                    // Hide the download flipper if subscription isn't valid
                    if(!subscriptionValid) {
                        // Applied after the status branch so it overrides it, with the same rules
                        // as the phone binding.
                        issueItem.viewFlipper.setVisibility(View.GONE);
                    }
                    // Hide the download flipper if issue isn't in subscription range. Skip for back issues
                    else if(!issueIncludedInSubscription && !isBackIssue) {
                        issueItem.viewFlipper.setVisibility(View.GONE);
                    }

                    // Setup the hover listener
                    if(Build.VERSION.SDK_INT >= 14) {
                        // Rebuilt for each bind because the cell's issue can change;
                        // setOnHoverListener needs API level 14, hence the check.
                        issueItem.hoverMask.setOnHoverListener(new CoverFlowHighlightsHoverListener(issue, 2, "Cover"));
                    }

                } else {
                    // Hide this item since it is not valid
                    view = issueViews.get(i);
                    // A null entry leaves its cell invisible rather than gone, so the other cells
                    // keep their positions in the row.
                    view.setVisibility(View.INVISIBLE);
                }

            } else {

                // Hide this item since it is not valid
                view = issueViews.get(i);
                // Cells past the group's size are hidden the same way, so a short group still lays
                // out five slots.
                view.setVisibility(View.INVISIBLE);

            }

        }

    }

}
