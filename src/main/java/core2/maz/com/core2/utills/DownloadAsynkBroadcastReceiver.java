/*
 * Receiver that, for any broadcast it gets, calls update() on the static field t when it is
 * non-null, ignoring the context and intent.
 */
package core2.maz.com.core2.utills;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast listener to trigger on download progress events.
 */
public class DownloadAsynkBroadcastReceiver extends BroadcastReceiver {
    public static XYZ t;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(t!=null) t.update();
    }

    public interface XYZ{
        void update();
    }
}
