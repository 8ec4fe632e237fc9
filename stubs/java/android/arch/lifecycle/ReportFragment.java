// Stand-in for android.arch.lifecycle 1.1.1 (not served by any registry): only what the support library 28 AARs call.
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

/** A headless framework fragment that passes its activity's lifecycle events on to the activity's LifecycleRegistry. */
@SuppressWarnings("deprecation")
public class ReportFragment extends Fragment {
    private static final String TAG = "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag";

    public static void injectIfNeededIn(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag(TAG) == null) {
            manager.beginTransaction().add(new ReportFragment(), TAG).commit();
            manager.executePendingTransactions();
        }
    }

    private void dispatch(Lifecycle.Event event) {
        Activity activity = getActivity();
        // The real fragment first handles a LifecycleRegistryOwner activity; this stub serves only
        // a LifecycleOwner with a LifecycleRegistry.
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatch(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatch(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatch(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatch(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatch(Lifecycle.Event.ON_DESTROY);
    }
}
