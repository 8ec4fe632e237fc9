/*
 * Object pool that keeps items in two sets, available and borrowed; borrowItem moves an item from
 * the first to the second and returnItem moves it back, rejecting nulls and items not currently
 * borrowed.
 */
package com.torlelor.mobile.collections;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Basic implementation of a generic pool structure.
 */
public class Pool<T> implements IPool<T> {
    private final Set<T> mAvailable;
    private final Set<T> mBorrowed;

    /**
     * A null or empty collection is rejected; equal items collapse into one entry, so three equal
     * items give a one-item pool.
     */
    public Pool(Collection<T> items) {
        if((null == items) || (0 == items.size())) {
            throw new IllegalArgumentException();
        }

        mAvailable = new HashSet<T>(items);
        mBorrowed = new HashSet<T>(items.size());
    }

    @Override
    public T borrowItem() {
        // Which item is handed out depends on HashSet iteration order, not on return order.
        Iterator<T> iter = mAvailable.iterator();
        if(!iter.hasNext()) {
            throw new IllegalArgumentException("Pool empty");
        }

        T res = iter.next();
        mBorrowed.add(res);
        mAvailable.remove(res);

        return res;
    }

    @Override
    public void returnItem(T item) {
        if(null == item) {
            throw new IllegalArgumentException("Item is null");
        } else if(mAvailable.contains(item)) {
            throw new IllegalArgumentException("Already returned " + item.toString());
        } else if(!mBorrowed.contains(item)) {
            throw new IllegalArgumentException("Not borrowed " + item.toString());
        }

        mBorrowed.remove(item);
        mAvailable.add(item);
    }
}
