/*
 * Keeps every placed home-screen widget showing the latest issue feed. An update comes either from
 * the system's onUpdate or from the custom update-widget broadcast sent by updateWidget, and
 * either way it runs UpdateAsyncTask. The task first draws from the feed JSON cached in
 * ConfigManager, then fetches a fresh feed on a worker thread, stores it back in ConfigManager and
 * draws again. Drawing binds each widget's story list to WidgetService and then signals a data
 * change, so the feed must already be stored when populateWidgets runs. Without a valid feed,
 * widgets fall back to a default view that opens the cover flow.
 */
package com.torlelor.bbwa.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.SplashScreenActivity;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.dataobjects.WidgetIssueDetail;
import com.torlelor.bbwa.dataobjects.WidgetIssueDetailWrapper;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.gson.Gson;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The task of the provider is to update the widget data, either on onUpdate
 * or when an intent with the update-widget action is received.
 */

public class WidgetProvider extends AppWidgetProvider
{
    /**
     * One instance per update request; its fields carry the result from the background step to the
     * UI-thread steps that draw it.
     */
    private class UpdateAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private Context context;
        private WidgetIssueDetail widgetIssueDetail;
        /**
         * True when neither the cache nor the network gave a valid issue; selects the default
         * view.
         */
        private boolean offlineMode;
        private boolean isDownloaded;
        /**
         * Widgets to redraw; when null or empty the task still fetches and caches the feed but
         * draws nothing.
         */
        private int[] appWidgetIds;

        public UpdateAsyncTask(final Context context, final int[] appWidgetIds)
        {
            super();
            this.context = context;
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        protected void onPreExecute()
        {
            //Check local cache for widget feed
            final String widgetFeed = ConfigManager.getInstance(context).getWidgetFeed();
            // Both the cached draw and the network fetch require the data-usage disclaimer to be
            // accepted, except on Wi-Fi-only devices.
            boolean dataUsageDisclaimerAccepted = ConfigManager.getInstance(context).getDataUsageDisclaimerAccepted();

            if (widgetFeed != null && (BusinessweekApplication.isWiFiOnlyDevice() || dataUsageDisclaimerAccepted))
            {
                Gson gson = WebServiceManager.getGsonInstance();

                final WidgetIssueDetailWrapper widgetIssueDetailWrapper = gson.fromJson(widgetFeed, WidgetIssueDetailWrapper.class);
                final WidgetIssueDetail cachedWidgetIssue = widgetIssueDetailWrapper.getWidgetDetails();

                if (cachedWidgetIssue != null && cachedWidgetIssue.isValid())
                {
                    widgetIssueDetail = cachedWidgetIssue;
                    offlineMode = false;
                    CacheManager cm =  CacheManager.getInstance(context);
                    isDownloaded = (cm.getIssueStatus(widgetIssueDetail.getId()) == DownloadStatus.DOWNLOADED ? true : false);

                    // Draws the cached issue right away on the UI thread, before the network
                    // request starts.
                    populateWidgets();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            boolean dataUsageDisclaimerAccepted = ConfigManager.getInstance(context).getDataUsageDisclaimerAccepted();

            if (BusinessweekApplication.isWiFiOnlyDevice() || dataUsageDisclaimerAccepted)
            {
                // Runs on a worker thread. A null response or any non-OK status leaves the fields
                // exactly as onPreExecute set them.
                final ResponseEntity<String> responseEntity = WebServiceManager.getInstance(context).requestWidgetFeed();

                if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK)
                {
                    try
                    {
                        // Parse JSON and populate feed object
                        Gson gson = WebServiceManager.getGsonInstance();

                        final String jsonString = responseEntity.getBody();
                        final WidgetIssueDetailWrapper widgetIssueDetailWrapper = gson.fromJson(jsonString, WidgetIssueDetailWrapper.class);
                        final WidgetIssueDetail widgetIssueDetailLatest = widgetIssueDetailWrapper.getWidgetDetails();

                        if (widgetIssueDetailLatest != null && widgetIssueDetailLatest.isValid())
                        {
                            // A fresh valid issue replaces the cached one. The raw JSON, not the
                            // parsed object, is stored, so that later readers can parse it
                            // themselves.
                            widgetIssueDetail = widgetIssueDetailLatest;
                            offlineMode = false;

                            CacheManager cm =  CacheManager.getInstance(context);
                            isDownloaded = (cm.getIssueStatus(widgetIssueDetail.getId()) == DownloadStatus.DOWNLOADED ? true : false);

                            // Cache the latest widget feed
                            ConfigManager.getInstance(context).setWidgetFeed(jsonString);
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse and storage failures are only logged, and the task continues with
                        // whatever issue onPreExecute loaded.
                        e.printStackTrace();
                    }
                }
            }

            // The task goes offline only when neither source produced a valid issue; a valid
            // cached issue still counts as online when the fetch fails.
            if (widgetIssueDetail == null || !widgetIssueDetail.isValid())
            {
                offlineMode = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Second draw, using the network result if there was one; otherwise it repeats the
            // cached draw.
            populateWidgets();
        }

        private void populateWidgets()
        {
            if (appWidgetIds != null)
            {
                for (int i = 0; i < appWidgetIds.length; i++)
                {
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                    if (views != null)
                    {
                        // The default view hides the list and progress bar, and its image opens
                        // the cover flow.
                        if (offlineMode)
                        {
                            views.setViewVisibility(R.id.widget_progress_bar, View.GONE);
                            views.setViewVisibility(R.id.widget_online_view, View.GONE);
                            views.setViewVisibility(R.id.widget_default_view, View.VISIBLE);
                            Intent defaultIntent = SplashScreenActivity.createIntent(context, CoverFlowActivity.class);
                            // The widget id serves as the request code, so each widget gets its
                            // own PendingIntent, and FLAG_CANCEL_CURRENT replaces the one from its
                            // previous update.
                            PendingIntent defaultPendingIntent = PendingIntent.getActivity(context, appWidgetIds[i], defaultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            views.setOnClickPendingIntent(R.id.widget_default_image, defaultPendingIntent);
                        }
                        else
                        {
                            views.setViewVisibility(R.id.widget_default_view, View.GONE);
                            if (widgetIssueDetail != null && widgetIssueDetail.isValid())
                            {
                                views.setViewVisibility(R.id.widget_progress_bar, View.GONE);
                                views.setViewVisibility(R.id.widget_online_view, View.VISIBLE);
                                views.setTextViewText(R.id.widget_date, widgetIssueDetail.getDate());

                                // Intent to service class
                                Intent intent = new Intent(context, WidgetService.class);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

                                // The progress bar stands in for the list while the list has no
                                // items.
                                views.setEmptyView(R.id.widget_listview, R.id.widget_progress_bar);
                                // Binds this widget's list to WidgetService, which supplies the
                                // rows.
                                views.setRemoteAdapter(appWidgetIds[i], R.id.widget_listview, intent);

                                Class targetActivityClass;

                                if(isDownloaded)
                                {
                                    if (BusinessweekApplication.isTablet())
                                        targetActivityClass = IssueTabletActivity.class;
                                    else
                                        targetActivityClass = IssuePhoneActivity.class;
                                }
                                else
                                {
                                    targetActivityClass = CoverFlowActivity.class;
                                }

                                Intent targetIntent = SplashScreenActivity.createIntent(context, targetActivityClass, widgetIssueDetail.getId(),
                                        widgetIssueDetail.getDate(), null, null, null, false, false, true);

                                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetIds[i], targetIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                                // This is a template that each row completes with its own fill-in
                                // intent, so it has to stay mutable.
                                views.setPendingIntentTemplate(R.id.widget_listview, pendingIntent);
                            }
                        }

                        // Instruct the widget manager to update the widget
                        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds[i], views);
                        // Makes the list adapter reload its data (onDataSetChanged for a
                        // RemoteViewsFactory), so the rows reflect the feed just cached.
                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widget_listview);
                    }
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Uses the default serial executor, unlike the update path in onReceive.
        new UpdateAsyncTask(context, appWidgetIds).execute();
    }

    @SuppressLint("NewApi")
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions)
    {
        // This callback and the deleted, enabled and disabled callbacks below only delegate to
        // AppWidgetProvider; the provider keeps no per-widget fields to clean up.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The custom update action is handled before super, so it never reaches
        // AppWidgetProvider's own dispatch.
        if (intent.getAction().equals(context.getString(R.string.ACTION_UPDATE_WIDGET)))
        {
            if (intent.hasExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS))
            {
                int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                // Runs on the thread pool, so this update need not wait behind other AsyncTasks
                // queued on the serial executor.
                new UpdateAsyncTask(context, appWidgetIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                && ConfigManager.getInstance(context).getWidgetFeed() == null)
        {
            // A connectivity change matters only while no feed has ever been cached. Once the
            // device is connected and allowed to use data, a full update is requested.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            boolean dataUsageDisclaimerAccepted = ConfigManager.getInstance(context).getDataUsageDisclaimerAccepted();
            if (ni != null && ni.isConnected() && (BusinessweekApplication.isWiFiOnlyDevice() || dataUsageDisclaimerAccepted))
            {
                updateWidget();
            }
        }
        else
        {
            // Every other action, including the standard update broadcast that leads to onUpdate,
            // goes to AppWidgetProvider.
            super.onReceive(context, intent);
        }
    }

    /**
     * Lets any part of the app request a redraw of all placed widgets of this provider; it does
     * nothing when none are placed.
     */
    public static void updateWidget()
    {
        // Takes the application context, so callers need not pass one.
        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        if(appWidgetIds != null && appWidgetIds.length > 0)
        {
            Intent intent = new Intent(context.getString(R.string.ACTION_UPDATE_WIDGET));
            // Setting the component makes the broadcast explicit and delivered only to this
            // provider; onReceive then starts UpdateAsyncTask with these ids.
            intent.setComponent(new ComponentName(context, WidgetProvider.class));
            intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
        }
    }


}
