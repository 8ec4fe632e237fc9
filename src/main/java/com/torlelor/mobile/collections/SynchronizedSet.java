/*
 * Set whose every operation forwards to a set wrapped by Collections.synchronizedSet, so each
 * single call locks that set; getCopy adds a snapshot of all elements taken under the same lock.
 */
package com.torlelor.mobile.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Exposes a synchronized decorator interface added for getCopy which synchronizes and copies a given set.
 */
public class SynchronizedSet<T> implements Set<T> {
    private final Set<T> mSet;

    public SynchronizedSet() {
        mSet = Collections.synchronizedSet(new HashSet<T>());
    }

    /**
     * Holding the inner set's lock while the HashSet constructor walks it keeps calls through this
     * object from changing the set mid-copy; the returned copy is separate and can be iterated
     * freely.
     */
    public Set<T> getCopy() {
        synchronized(mSet) {
            return new HashSet<T>(mSet);
        }
    }

    @Override
    public boolean add(T t) {
        return mSet.add(t);
    }

    @Override
    public void clear() {
        mSet.clear();
    }

    @Override
    public boolean isEmpty() {
        return mSet.isEmpty();
    }

    @Override
    public int size() {
        return mSet.size();
    }

    @Override
    public boolean contains(Object object) {
        return mSet.contains(object);
    }

    @Override
    public Iterator<T> iterator() {
        // Returns the wrapped set's own live iterator; for a stable view while other threads
        // write, iterate over getCopy instead.
        return mSet.iterator();
    }

    @Override
    public Object[] toArray() {
        return mSet.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return mSet.toArray(array);
    }

    @Override
    public boolean remove(Object object) {
        return mSet.remove(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return mSet.containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return mSet.addAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return mSet.retainAll(collection);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return mSet.removeAll(collection);
    }

}
