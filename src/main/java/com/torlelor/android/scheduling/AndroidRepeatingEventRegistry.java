/*
 * Schedules and cancels repeating events with AlarmManager for the shared logic in
 * RepeatingEventRegistry, which calls doScheduleEvent and doCancelEvent. Each event maps to one
 * broadcast PendingIntent aimed at RepeatEventBroadcastReceiver and keyed by the event id, so
 * scheduling and cancelling rebuild the same intent.
 */
package com.torlelor.android.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.torlelor.mobile.logging.ILogger;
import com.torlelor.mobile.scheduling.IRepeatingEventFactory;
import com.torlelor.mobile.scheduling.RepeatingEvent;
import com.torlelor.mobile.scheduling.RepeatingEventRegistry;

public class AndroidRepeatingEventRegistry extends RepeatingEventRegistry {

    private final Context mContext;

    public AndroidRepeatingEventRegistry(Context context, ILogger logger, IRepeatingEventFactory factory) {
        super(factory, logger);
        mContext = context;
    }

    @Override
    protected void doScheduleEvent(RepeatingEvent e) {
        PendingIntent ev = buildIntentForEvent(e);

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    
        // The elapsed-realtime clock keeps counting during sleep and ignores wall-clock changes; a
        // triggerAfter of 60000 puts the first alarm one minute from now.
        long showupDownloadTime = SystemClock.elapsedRealtime();
        showupDownloadTime += e.getTriggerAfter();
        
        // the standard AlarmManager intervals can be scheduled inexactly
        boolean selfManaged = false;
        // The five values equal AlarmManager's INTERVAL_FIFTEEN_MINUTES, HALF_HOUR, HOUR, HALF_DAY
        // and DAY; only these take setInexactRepeating, so an interval of 600000 goes to
        // setRepeating.
        switch ((int) e.getInterval()) {
            case 900000:   // 15 min
            case 1800000:  // 30 min
            case 3600000:  // 1 hour
            case 43200000: // 12 hours
            case 86400000: // 24 hours
            	selfManaged = true;
                break;
            default:
            	selfManaged = false;
            	break;
        }
                
        
        if (selfManaged) {
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                                   showupDownloadTime, 
                                   e.getInterval(), 
                                   ev);
        } else {
        	am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                            showupDownloadTime,
                            e.getInterval(),
                            ev);
        }
    }

    private PendingIntent buildIntentForEvent(RepeatingEvent e) {

        Intent intent = new Intent(mContext, RepeatEventBroadcastReceiver.class);
        intent.putExtra("EVENT_ID", e.getId());
        intent.setData(Uri.fromParts("event", String.valueOf(e.getId()), null));

        // Request code 0 and only the immutable flag; extras are ignored when intents are compared, so the
        // per-event data keeps one PendingIntent per event id.
        PendingIntent ev = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return ev;
    }

    @Override
    protected void doCancelEvent(RepeatingEvent e) {

        // Rebuilding with the same component and data yields a PendingIntent that matches the one
        // registered with AlarmManager, and that matching PendingIntent is what gets cancelled.
        PendingIntent ev = buildIntentForEvent(e);
        if (ev != null) {
            ev.cancel();
        }
    }
}
