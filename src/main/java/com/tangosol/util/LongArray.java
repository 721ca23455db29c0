package com.tangosol.util;

import java.util.Iterator;

/**
* An array of values indexed by long.
*/
public interface LongArray
    {
    /**
    * Return the value at the index, or null.
    */
    public Object get(long lIndex);

    /**
    * Store the value at the index and return the old value.
    */
    public Object set(long lIndex, Object o);

    /**
    * Remove the value at the index and return it.
    */
    public Object remove(long lIndex);

    /**
    * Return the lowest used index, or -1 when empty.
    */
    public long getFirstIndex();

    /**
    * Return the highest used index, or -1 when empty.
    */
    public long getLastIndex();

    /**
    * Return true if there are no values.
    */
    public boolean isEmpty();

    /**
    * Return the number of values.
    */
    public int getSize();

    /**
    * Remove all values.
    */
    public void clear();

    /**
    * Return an iterator of the values in index order; remove() removes the
    * current entry.
    */
    public Iterator iterator();
    }
