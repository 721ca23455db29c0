package com.tangosol.coherence.transaction.internal.util;

import com.tangosol.coherence.transaction.internal.OptimisticNamedCacheImpl;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entries of a transactional cache, ordered by value if a comparator is given, that write through.
 */
public class EntrySetWrapper
        extends AbstractSet
    {
    public EntrySetWrapper(Set setEntries, OptimisticNamedCacheImpl cache)
        {
        this(setEntries, cache, null);
        }

    public EntrySetWrapper(Set setEntries, OptimisticNamedCacheImpl cache, Comparator comparator)
        {
        m_setEntries = setEntries;
        m_cache      = cache;
        m_comparator = comparator;
        }

    public Iterator iterator()
        {
        // The order is needed before the first next(), so a sorted copy is made up front.
        Collection    colEntries = m_setEntries;
        final boolean fSorted    = m_comparator != null;

        if (fSorted)
            {
            List listEntries = new ArrayList(colEntries);

            // Sorts the entries by value, not by key, through the given comparator.
            // Collections.sort is stable, so entries with equal values keep their set order.
            Collections.sort(listEntries, new Comparator()
                {
                public int compare(Object o1, Object o2)
                    {
                    return m_comparator.compare(((Map.Entry) o1).getValue(), ((Map.Entry) o2).getValue());
                    }
                });
            colEntries = listEntries;
            }

        final Iterator iter = colEntries.iterator();

        return new Iterator()
            {
            public boolean hasNext()
                {
                return iter.hasNext();
                }

            public Object next()
                {
                m_entry = (Map.Entry) iter.next();
                // SimpleEntry copies the key and value, so setValue changes the wrapper and the
                // cache, not the backing entry.
                return new EntryWrapper(m_entry);
                }

            public void remove()
                {
                // Throws before the first next() and after a second remove(), as Iterator
                // requires.
                if (m_entry == null)
                    {
                    throw new IllegalStateException();
                    }
                m_cache.remove(m_entry.getKey());
                // The iterator walks the sorted copy, so removing through it would leave the
                // backing set unchanged. The entry is removed from the set directly.
                if (fSorted)
                    {
                    m_setEntries.remove(m_entry);
                    }
                else
                    {
                    iter.remove();
                    }
                m_entry = null;
                }

            private Map.Entry m_entry;
            };
        }

    public int size()
        {
        return m_setEntries.size();
        }

    // ----- inner class EntryWrapper ---------------------------------------

    /**
     * An entry whose setValue also puts the value into the cache.
     */
    private class EntryWrapper
            extends AbstractMap.SimpleEntry
        {
        EntryWrapper(Map.Entry entry)
            {
            super(entry);
            }

        public Object setValue(Object oValue)
            {
            // The cache is written first; if put throws, the entry keeps its old value.
            m_cache.put(getKey(), oValue);
            return super.setValue(oValue);
            }
        }

    // ----- data members ---------------------------------------------------

    private final Set                      m_setEntries;
    private final OptimisticNamedCacheImpl m_cache;
    private final Comparator               m_comparator;
    }
