// Stand-in for android.arch.lifecycle 1.1.1 (not served by any registry): only what the support library 28 AARs call.
package android.arch.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds a value and hands each new one to the observers whose owner is at least STARTED (or at once when it gets there). */
public abstract class LiveData<T> {
    private final Map<Observer<? super T>, LifecycleOwner> observers = new LinkedHashMap<>();
    private T value;
    private int version;
    private final Map<Observer<? super T>, Integer> seen = new LinkedHashMap<>();

    public void observe(final LifecycleOwner owner, final Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Here a second owner for the same observer replaces the first; the real LiveData throws
        // instead.
        observers.put(observer, owner);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeObserver(observer);
                    source.getLifecycle().removeObserver(this);
                } else {
                    considerNotify(observer);
                }
            }
        });
        considerNotify(observer);
    }

    public void removeObserver(Observer<? super T> observer) {
        observers.remove(observer);
        seen.remove(observer);
    }

    /**
     * No main-thread check here, unlike the real LiveData, whose setValue throws when called off
     * the main thread.
     */
    protected void setValue(T value) {
        this.value = value;
        version++;
        for (Observer<? super T> observer : new java.util.ArrayList<>(observers.keySet())) {
            considerNotify(observer);
        }
    }

    public T getValue() {
        return value;
    }

    private void considerNotify(Observer<? super T> observer) {
        LifecycleOwner owner = observers.get(observer);
        if (owner == null || version == 0 || !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        Integer last = seen.get(observer);
        if (last == null || last < version) {
            seen.put(observer, version);
            observer.onChanged(value);
        }
    }
}
