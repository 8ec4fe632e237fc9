package com.torlelor.mobile.collections;

/**
 * A generic object pool interface.
 */
public interface IPool<T> {

    /**
     * Borrow an item from the pool. Callers must eventually return the item using {@link #returnItem(Object)}
     *
     * @return A pool item.
     */
    T borrowItem();

    /**
     * Return a borrowed pool item back into the pool.
     *
     * @param item The item to return.
     */
    void returnItem(T item);
}
