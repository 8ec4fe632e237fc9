package com.torlelor.bbwa.coverflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.AntiAliasedDrawable;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.customviews.ProgressCircle;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadReceiver;
import com.torlelor.bbwa.download.DownloadSource;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.issue.IssueUtils;
import com.torlelor.bbwa.subscription.SubscriptionHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pager over issues grouped by month, padded at both ends with blank cells so the first and last
 * issues can sit in the middle of a multi-cell page. Position p maps to an issue only when
 * emptyEndViewsCount <= p < emptyEndViewsCount + total issues.
 */
public class CoverFlowPagerAdapter extends PagerAdapter
{
    /**
     * Flipper child indices used by this adapter: 0 is the download button, 1 is shown after
     * cancel and while archiving, 2 holds the progress circle, 4 is the queued state and 5 is the
     * locked back-issue state.
     */
    private static final int FLIPPER_QUEUED_CHILD = 4;
    private static final int FLIPPER_LOCKED_CHILD = 5;
    
    /**
     * The issue list.
     */
    private ArrayList<ArrayList<Issue>> issueList = new ArrayList<ArrayList<Issue>>();

    /**
     * The total number of view. 
     */
    private int count = 0;
    
    /**
     * The number of child view to limit.
     */
    private int childViewLimit = 1;
    
    /**
     * The number of blank cells to show at the end.
     */
    private int emptyEndViewsCount = 0;

    /**
     * The listener for certain user actions.
     */
    private CoverFlowPagerListener listener;
    
    /**
     * Duration for all toast displays (in ms)
     */
    private static final int TOAST_DELAY = 2000;
    
    /**
     * Toast shown when the subscription is not valid.
     */
    private Toast activateToast;
    
    /**
     * Toast shown when a back issue is available for purchase.
     */
    private Toast backIssueToast;
    
    /**
     * Toast shown when the issue is outside the subscription range.
     */
    private Toast expiredToast;
    
    /**
     * Clears the toast locks on the thread that created the adapter.
     */
    private Handler handler = new Handler();

    /**
     * The listener for certain user actions.
     */
    public interface CoverFlowPagerListener
    {
        /**
         * Event fired when the user clicks a cover cell.
         */
        void onPageClicked(int position);
        
        /**
         * Event fired when user fails to download after tap.
         */
        void onFailedToDownload(Issue issue);
        
        /**
         * Event fired when user taps download but no connectivity is available.
         */
        void onWifiDisabled();
    }
    
    /**
     * Creates a cover flow pager adapter.
     * 
     * @param listener Callback for user actions.
     */
    public CoverFlowPagerAdapter(CoverFlowPagerListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Sets the issue list.
     *  
     * @param issueList Issue list to set.
     */
    public void setIssueList(ArrayList<ArrayList<Issue>> issueList)
    {
        // The list is kept as passed, not copied, so later changes to it are not reflected in
        // count until this or setChildViewLimit runs again.
        this.issueList = issueList;
        
        // Recalculate the count
        calculateCount();
        
        notifyDataSetChanged();
    }

    /**
     * Sets the child view limit.
     * 
     * @param childViewLimit Number of child view to limit.
     */
    public void setChildViewLimit(int childViewLimit)
    {
        // Zero or negative limits are ignored, which keeps getPageWidth from dividing by zero.
        if (childViewLimit > 0)
        {
            this.childViewLimit = childViewLimit;
            
            // If the child view limit is odd, then we set the empty end views count
            if (childViewLimit % 2 == 1)
            {
                // One blank per side for each cell beside the centre one, e.g. a limit of 5 gives
                // 2 blanks on each end. An even limit leaves the previous blank count unchanged.
                emptyEndViewsCount = (childViewLimit - 1) / 2;
            }
            
            // Recalculate the count
            calculateCount();
            
            notifyDataSetChanged();
        }
    }
    
    /**
     * Calculates the total page count taking into account the child view limit
     * and the issue list divided by month.
     */
    private void calculateCount()
    {        
        // A null list yields a count of 0 with no blank cells at all.
        count = 0;
        if (issueList != null)
        {
            // Start at 0 and add each month of issues
            for (int i = 0; i < issueList.size(); i++)
            {
                // Total issues across all months; e.g. months of 3 and 4 issues with 2 blanks per
                // side gives 3 + 4 + 4 = 11 pages.
                count += issueList.get(i).size();
            }
            
            // Add the empty end cells times 2
            count += (emptyEndViewsCount * 2);
        }
    }
    
    /**
     * Returns the last issue in the list.
     */
    public Issue getLastIssue()
    {
        return IssueUtils.getLastIssue(issueList);
    }
    
    /**
     * Returns the position of the last issue of the previous month.
     * Returns -1 if no such issue is found.
     */
    public int getPreviousMonthPosition(int currentPosition)
    {
        // Example with months of 3 and 4 issues and 2 blanks: month 0 covers 2-4 and month 1
        // covers 5-8, so position 6 returns 4. Anything in month 0, including the leading blanks,
        // returns -1.
        int position = -1;
        if (issueList != null)
        {   
            // Start after the 1st empty end views
            int startPosition = emptyEndViewsCount;
            for (int i = 0; i < issueList.size(); i++)
            {
                if (currentPosition < startPosition + issueList.get(i).size())
                {
                    if (i > 0)
                    {
                        // One before the current month's first position is the last issue of the
                        // previous month.
                        position = startPosition - 1;
                    }
                    break;
                }
                
                startPosition += issueList.get(i).size();
            }
        }
        
        return position;
    }
    
    /**
     * Returns the position of the first issue of the next month.
     * Returns -1 if no such issue is found.
     */
    public int getNextMonthPosition(int currentPosition)
    {
        // With the same example, position 3 returns 5. A position in the last month returns the
        // first trailing blank, e.g. 9, and a position past all issues returns -1.
        int position = -1;
        if (issueList != null)
        {   
            // Start after the 1st empty end views
            int startPosition = emptyEndViewsCount;
            for (int i = 0; i < issueList.size(); i++)
            {
                if (currentPosition < startPosition + issueList.get(i).size())
                {
                    if (i < issueList.size())
                    {
                        // First position after the current month.
                        position = startPosition + issueList.get(i).size();
                    }
                    break;
                }
                
                startPosition += issueList.get(i).size();
            }
        }
        
        return position;
    }
    
    /**
     * Returns the empty end cell count.
     * @return Empty end cell count.
     */
    public int getEmptyEndViewsCount()
    {
        return emptyEndViewsCount;
    }
    
    /**
     * Returns the last position of a valid issue.
     * @return The last position of a valid issue.
     */
    public int getLastActivePosition()
    {
        int lastActivePosition = 0;
        // Issues only, without the blanks on either side.
        int activeCount = getCount() - (emptyEndViewsCount * 2);
        if (activeCount > 0)
        {
            // Example: 7 issues with 2 blanks per side gives 2 + 7 - 1 = 8. With no issues the
            // result is 0.
            lastActivePosition = emptyEndViewsCount + activeCount - 1;
        }
        
        return lastActivePosition;
    }
    
    /**
     * Returns the issue at the passed in position.
     * Returns null if cannot find issue.
     * 
     * @param position Position to query.
     * @return The issue that corresponds to the position.
     */
    public Issue getIssue(int position)
    {
        Issue issue = null;
        // Leading blanks return null, and the loop running out returns null for trailing blanks.
        if (position >= 0 && position >= emptyEndViewsCount)
        {
            // Start after the 1st empty end views
            int startPosition = emptyEndViewsCount;
            for (int i = 0; i < issueList.size(); i++)
            {
                if (position < startPosition + issueList.get(i).size())
                {
                    issue = issueList.get(i).get(position - startPosition);
                    break;
                }
                
                startPosition += issueList.get(i).size();
            }
        }

        return issue;
    }

    /**
     * Includes the blank cells at both ends.
     */
    @Override
    public int getCount()
    {
        return count;
    }

    /**
     * Forces every page to be rebuilt on notifyDataSetChanged, so labels, download states and
     * subscription gating reflect the latest data.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
    
    @Override
    public float getPageWidth(int position)
    {
        // Each page takes an equal share of the width, e.g. a limit of 5 shows five cells at 0.2
        // each.
        return 1f / childViewLimit;
    }

    /**
     * The hover listener uses API 14 calls, guarded by the SDK check further down.
     */
    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Get the context
        final Context context = container.getContext();
        
        // Get the view
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; it is added to the container only when the position holds an
        // issue.
        View view = inflater.inflate(R.layout.cover_flow_pager_issue_layout, null);
        
        // Get the views
        final ImageView image = (ImageView) view.findViewById(R.id.cover_flow_issue_image);
        ImageView label = (ImageView) view.findViewById(R.id.cover_flow_issue_label);
        TextView date = (TextView) view.findViewById(R.id.cover_flow_issue_date);
        
        // Get download views
        final Button cancel = (Button) view.findViewById(R.id.cover_flow_cancel_button);
        final ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.cover_flow_download_view_flipper);
        
        // The overlay and the cancel button are handed to the download receiver so it can drive
        // them during a download.
        final View overlay = (View) view.findViewById(R.id.cover_flow_issue_overlay);
        
        // Get the issue that the position refers to
        Issue issue = getIssue(position);
        // Blank end cells skip all binding and return a view that is never added to the container.
        if (issue != null)
        {
            final String issueId = issue.id;
            
            final ConfigManager configManager = ConfigManager.getInstance(context);  
            // Subscription state is read once here; the click handlers use these captured values,
            // so a change takes effect only after the page is rebuilt.
            final boolean isSubscriptionValid = SubscriptionHelper.isSubscriptionValid(configManager);
            final boolean isIssueIncludedInSubscription = SubscriptionHelper.isIssueIncludedInSubscription(configManager, issue);
            final boolean isBackIssue = SubscriptionHelper.isBackIssueAvailableForPurchase(configManager, issue);
            
            // Set the position tag and click listener
            image.setTag(R.id.cover_flow_pager_issue_position, position);
            // The position is kept as a tag and read back inside onClick; the cast is guarded with
            // instanceof.
            image.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // If the issue is downloaded, open it, else raise the event
                    DownloadStatus status = CacheManager.getInstance(context).getIssueStatus(issueId);
                    // The status is read again at click time because a download may have finished
                    // after this page was built.
                    if (status == DownloadStatus.DOWNLOADED)
                    {
                        if (BusinessweekApplication.isTablet())
                        {
                            // Start the issue activity
                            context.startActivity(IssueTabletActivity.createIntent(context, issueId, false));    
                        }
                        else
                        {
                            // Start the issue activity
                            context.startActivity(IssuePhoneActivity.createIntent(context, issueId, false));
                        }
                        
                        // Fire the Issue selected event.
                        AnalyticsManager.logIssueEvent("Issue Selected", issue.date, issue.title, "issue.open");

                        // Remember that the latest issue was opened
                        if (position == getLastActivePosition())
                        {
                            // Marks the newest issue as opened so the "latest" label is no longer
                            // shown when the page is next built.
                            ConfigManager.getInstance(context).setLatestIssueOpened(issueId);
                        }
                    }
                    else if (listener != null && v.getTag(R.id.cover_flow_pager_issue_position) instanceof Integer)
                    {
                        // Notify the listener about the click
                        int positionClicked = (Integer) v.getTag(R.id.cover_flow_pager_issue_position);
                        // Any issue that is not downloaded reports the click first; the toast that
                        // follows depends on the subscription state.
                        listener.onPageClicked(positionClicked);
                        
                        if (!isSubscriptionValid)
                        {
                            // If subscription not valid, show toast about how to go about using app.
                            if (activateToast == null)
                            {
                                // A non-null field acts as a lock so repeated taps create at most
                                // one toast per TOAST_DELAY period.
                                activateToast = CustomToast.createStyledToast(context, 
                                        context.getString(R.string.subscription_toast_activate_to_access_content), false);
                            
                                // Set handler to release the lock after the display duration
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        activateToast = null;
                                    }
                                }, TOAST_DELAY);
                            }
                        }
                        else if (!isIssueIncludedInSubscription && !isBackIssue)
                        {
                            // If the issue is outside the subscription range, show toast about not being able to access.
                            if (expiredToast == null)
                            {
                                expiredToast = CustomToast.createStyledToast(context, 
                                        context.getString(R.string.subscription_toast_issue_outside_subscription_range), false);
                                
                                // Set handler to release the lock after the display duration
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        expiredToast = null;
                                    }
                                }, TOAST_DELAY);
                            }
                        }
                    }
                }
            });
            
            // Determine if the issue is downloaded or archived
            DownloadStatus status = CacheManager.getInstance(context).getIssueStatus(issue.id);
            // Archived counts only when the issue is not also downloaded locally.
            boolean isArchived = (CacheManager.getInstance(context).isIssueArchived(issue.id) && status != DownloadStatus.DOWNLOADED);
            
            // Show the correct label based on the issue state
            if (position == getLastActivePosition() && !ConfigManager.getInstance(context).wasLatestIssueOpened(issueId))
            {
                // Don't show label if the latest issue was opened by the user
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.label_latest_swipe);
                Drawable drawable = new AntiAliasedDrawable(context.getResources(), bitmap);
                label.setImageDrawable(drawable);
                label.setVisibility(View.VISIBLE);
            }
            else if (isArchived)
            {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.label_archive_swipe);
                Drawable drawable = new AntiAliasedDrawable(context.getResources(), bitmap);
                label.setImageDrawable(drawable);
                label.setVisibility(View.VISIBLE);
            }
            else
            {
                label.setVisibility(View.GONE);
            }
            
            // Bind the X button and overlay view to the download receiver for updates
            ArrayList<View> customViews = new ArrayList<View>(Arrays.asList(cancel));
            // Mutable lists because the label is added below when the issue is archived.
            ArrayList<View> customOverlays = new ArrayList<View>(Arrays.asList(overlay));
            
            // If archived, bind the label to the receiver as well
            if (isArchived)
            {
                // Lets the receiver update the archive label along with the overlay as the
                // download progresses.
                customOverlays.add(label);
            }
            
            // Set the download issue button click listener
            View downloadIssue = viewFlipper.getChildAt(0);
            View downloadButton = downloadIssue.findViewById(R.id.cover_flow_download_button);
            downloadButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // Space is checked before starting; a lack of connectivity only notifies the
                    // listener and the download is still queued.
                    if (issueId != null)
                    {
                        // Check if there is enough space
                        if (!DownloadManager.getInstance(context).enoughSpaceForDownload())
                        {
                            listener.onFailedToDownload(issue);
                        }
                        else 
                        {
                            // Notify the listener if no connectivity is available
                            if (!BusinessweekApplication.isConnectivityAvailable())
                            {
                                listener.onWifiDisabled();
                            }

                            // Start the download and bind the receiver and views to the receiver
                            DownloadReceiver receiver = new DownloadReceiver(new Handler(), viewFlipper, customViews, customOverlays);
                            DownloadManager.getInstance(context).downloadIssue(issueId, receiver, DownloadSource.COVERFLOW, false, issue.title, issue.date);
                        }
                    }
                }
            });
            
            // Set the cancel issue button click listener
            cancel.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // Cancel the download
                    DownloadManager.getInstance(context).cancelIssueDownload(issueId);
                    
                    // Reset the buttons
                    cancel.setVisibility(View.GONE);
                    // Resets the flipper and the progress circle so a later download starts from
                    // 0.
                    viewFlipper.setDisplayedChild(1);
                    
                    // Reset the progress
                    View progressCircle = viewFlipper.getChildAt(2);
                    if (progressCircle instanceof ProgressCircle)
                    {
                        ((ProgressCircle) progressCircle).setProgress(0);
                    }
                }
            });
            
            // Get the download receiver and update the view
            DownloadReceiver receiver = DownloadManager.getInstance(context).getDownloadReceiver(issue.id);

            // Order matters: downloaded first, then an active or queued receiver, then archiving,
            // then locked, then the default download button. Queued or in-progress without a
            // receiver falls through to the later branches.
            if (status == DownloadStatus.DOWNLOADED)
            {
                // Reset the views
                viewFlipper.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
            }
            else if (status == DownloadStatus.QUEUED && receiver != null)
            {
                // Put in the queued state and update receiver
                viewFlipper.setDisplayedChild(FLIPPER_QUEUED_CHILD);
                // Rebinds the live receiver to this newly built page so progress keeps showing
                // after the page is recreated.
                receiver.updateView(viewFlipper, customViews, customOverlays);
            }
            else if (status == DownloadStatus.IN_PROGRESS && receiver != null)
            {
                // Update the receiver
                receiver.updateView(viewFlipper, customViews, customOverlays);
            }
            else if (status == DownloadStatus.ARCHIVE_IN_PROGRESS)
            {
                // Show the second flipper child while archiving is in progress
                viewFlipper.setDisplayedChild(1);
            }
            else if (isBackIssue)
            {
                // If back issue available for purchase, show locked state
                viewFlipper.setDisplayedChild(FLIPPER_LOCKED_CHILD);
                viewFlipper.setVisibility(View.VISIBLE);

                overlay.setVisibility(View.VISIBLE);
                
                cancel.setVisibility(View.GONE);
            }
            else
            {
                // Show the download button
                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                
                overlay.setVisibility(View.VISIBLE);
                
                cancel.setVisibility(View.GONE);
            }
            
            // If locked, set onclick to show the toast or start the purchase
            if (isBackIssue)
            {
                // Only back issues get a handler on the locked button.
                View lockedIssue = viewFlipper.getChildAt(FLIPPER_LOCKED_CHILD);
                View lockedButton = lockedIssue.findViewById(R.id.cover_flow_locked_button);
                lockedButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Show warning toast if needed, or start purchase
                        if (backIssueToast == null)
                        {
                            // The first tap ever shows an explanatory toast and clears the flag,
                            // so later taps start the purchase instead. Taps while the toast lock
                            // is held do nothing.
                            if (ConfigManager.getInstance(context).getShowBackIssueToast())
                            {
                                ConfigManager.getInstance(context).setShowBackIssueToast(false);
                                
                                backIssueToast = CustomToast.createStyledToast(context, 
                                        context.getString(R.string.subscription_toast_back_issue_available_for_purchase), false);
                                
                                // Set handler to release the lock after the display duration
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        backIssueToast = null;
                                    }
                                }, TOAST_DELAY);
                            }
                            else
                            {
                                SubscriptionHelper.startBackIssuePurchase(context);
                            }
                        }
                    }
                });
            }
            
            // Load the cover image
            String imageUrl = null;
            int width = 0;
            int height = 0;
            // Without cover images the URL stays null and the size stays 0 by 0.
            if(issue.coverImages != null)
            {
                // If high density tablet in portrait, use the large asset
                if (BusinessweekApplication.isTablet() && BusinessweekApplication.getScreenDensityDpi() >= 320 && BusinessweekApplication.isPortrait() &&
                		issue.coverImages.preferredGalleryLarge != null)
                {
                	imageUrl = issue.coverImages.preferredGalleryLarge.url;
                }
                else
                {   
                	if(issue.coverImages.preferredGallery != null)
                	{
                		imageUrl = issue.coverImages.preferredGallery.url;
                	}
                	
                    // Falls back from the gallery image to thumbnail_2x and then to thumbnail.
                    if (imageUrl == null)
                    {
                        imageUrl = issue.coverImages.thumbnail_2x;
                    }

                    if (imageUrl == null)
                    {
                        imageUrl = issue.coverImages.thumbnail;
                    }

                    width = BusinessweekApplication.getInstance().getResources()
                            .getInteger(R.integer.cover_flow_pager_issue_image_width);
                    height = BusinessweekApplication.getInstance().getResources()
                            .getInteger(R.integer.cover_flow_pager_issue_image_height);
                }
            }
            
            // Load the issue image from the cache or download it asychronously
            Drawable placeholder = BusinessweekApplication.getInstance().getResources().getDrawable(
                    R.drawable.swipe_cover_placeholder);
            DownloadManager.getInstance(context).downloadCoverImageAsync(image, imageUrl, width, height, 
                    placeholder, ScaleType.FIT_CENTER);
            
            // Set the issue's date text 
            date.setText(issue.date);
            
            // No downloads allowed when not subscribed
            if (!isSubscriptionValid)
            {
                viewFlipper.setVisibility(View.GONE);
            }
            else if (!isIssueIncludedInSubscription && !isBackIssue)
            {
                // No downloads allowed for issues outside the subscription
                viewFlipper.setVisibility(View.GONE);
            }
            
            // Set the hover listener on the hover mask
            if (Build.VERSION.SDK_INT >= 14)
            {
                View hoverMask = view.findViewById(R.id.cover_flow_issue_hover_mask);
                hoverMask.setOnHoverListener(new CoverFlowHighlightsHoverListener(issue, 2, "Cover"));   
            }
        
            container.addView(view);
        }
        
        return view;
    }

    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {  
        // instantiateItem returns the page view itself as the key.
        return view == object;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }
}
