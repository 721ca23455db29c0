package com.tangosol.coherence.transaction.internal.util;

import com.tangosol.coherence.transaction.internal.OptimisticNamedCacheImpl;
import com.tangosol.coherence.transaction.internal.operation.EntrySetOperation;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * The values of a transactional cache, read by running the operation on first use.
 */
public class ValuesWrapper
        extends AbstractCollection
    {
    public ValuesWrapper(EntrySetOperation op, OptimisticNamedCacheImpl cache)
        {
        m_op    = op;
        m_cache = cache;
        }

    public Iterator iterator()
        {
        return getValues().iterator();
        }

    public int size()
        {
        return getValues().size();
        }

    // ----- helpers --------------------------------------------------------

    private synchronized Collection getValues()
        {
        // The operation runs once, on first use, and the values are kept for the life of this
        // object.
        Collection colValues = m_colValues;

        if (colValues == null)
            {
            // Unmodifiable, so values cannot be removed through this collection.
            m_colValues = colValues = Collections.unmodifiableCollection(
                    m_cache.invoke(m_op).getResults().values());
            }
        return colValues;
        }

    // ----- data members ---------------------------------------------------

    private final EntrySetOperation        m_op;
    private final OptimisticNamedCacheImpl m_cache;
    private Collection                     m_colValues;
    }
