package com.tangosol.util;

import java.util.Iterator;
import java.util.TreeMap;

/**
* A LongArray over a sorted map; not thread-safe.
*/
public class SparseArray
        implements LongArray
    {
    // ----- LongArray interface --------------------------------------------

    /**
    * {@inheritDoc}
    */
    public Object get(long lIndex)
        {
        return m_map.get(Long.valueOf(lIndex));
        }

    /**
    * Store the value at the index (null removes it) and return the old value.
    */
    public Object set(long lIndex, Object o)
        {
        // Storing null removes the index, so stored values are never null and a null from get
        // means absent.
        return o == null
                ? m_map.remove(Long.valueOf(lIndex))
                : m_map.put(Long.valueOf(lIndex), o);
        }

    /**
    * {@inheritDoc}
    */
    public Object remove(long lIndex)
        {
        return m_map.remove(Long.valueOf(lIndex));
        }

    /**
    * {@inheritDoc}
    */
    public long getFirstIndex()
        {
        // An array whose lowest index is -1 also returns -1. Use isEmpty to tell that case from an
        // empty array.
        return m_map.isEmpty() ? -1L : m_map.firstKey().longValue();
        }

    /**
    * {@inheritDoc}
    */
    public long getLastIndex()
        {
        return m_map.isEmpty() ? -1L : m_map.lastKey().longValue();
        }

    /**
    * {@inheritDoc}
    */
    public boolean isEmpty()
        {
        return m_map.isEmpty();
        }

    /**
    * {@inheritDoc}
    */
    public int getSize()
        {
        return m_map.size();
        }

    /**
    * {@inheritDoc}
    */
    public void clear()
        {
        m_map.clear();
        }

    /**
    * {@inheritDoc}
    */
    public Iterator iterator()
        {
        // TreeMap yields values by ascending index, negative indexes first. The iterator's remove
        // deletes from the map, and other changes during iteration fail fast.
        return m_map.values().iterator();
        }

    // ----- data members ---------------------------------------------------

    /**
    * The values by index.
    */
    private final TreeMap<Long, Object> m_map = new TreeMap<>();
    }
