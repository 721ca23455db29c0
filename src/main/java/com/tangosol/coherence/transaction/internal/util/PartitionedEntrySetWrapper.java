package com.tangosol.coherence.transaction.internal.util;

import com.tangosol.coherence.transaction.internal.OptimisticNamedCacheImpl;
import com.tangosol.coherence.transaction.internal.operation.EntrySetOperation;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Entries of a transactional cache, read by running the operation on first use.
 */
public class PartitionedEntrySetWrapper
        extends AbstractSet
    {
    public PartitionedEntrySetWrapper(EntrySetOperation op, OptimisticNamedCacheImpl cache)
        {
        m_op    = op;
        m_cache = cache;
        }

    public Iterator iterator()
        {
        return getEntries().iterator();
        }

    public int size()
        {
        return getEntries().size();
        }

    // ----- helpers --------------------------------------------------------

    private synchronized Set getEntries()
        {
        // The operation runs once, on the first call to iterator or size. Later changes to the
        // cache are not seen.
        Set setEntries = m_setEntries;

        if (setEntries == null)
            {
            // Entries are ordered by value when the operation gives a comparator, and removals
            // write through to the cache.
            m_setEntries = setEntries = new EntrySetWrapper(m_cache.invoke(m_op).getResults().entrySet(),
                    m_cache, m_op.getComparator());
            }
        return setEntries;
        }

    // ----- data members ---------------------------------------------------

    private final EntrySetOperation        m_op;
    private final OptimisticNamedCacheImpl m_cache;
    private Set                            m_setEntries;
    }
