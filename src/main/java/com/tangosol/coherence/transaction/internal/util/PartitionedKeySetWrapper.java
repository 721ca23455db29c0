package com.tangosol.coherence.transaction.internal.util;

import com.tangosol.coherence.transaction.internal.OptimisticNamedCacheImpl;
import com.tangosol.coherence.transaction.internal.operation.KeySetOperation;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set of keys of a transactional cache that runs its operation on first use.
 */
public class PartitionedKeySetWrapper
        extends AbstractSet
    {
    public PartitionedKeySetWrapper(KeySetOperation op, OptimisticNamedCacheImpl cache)
        {
        m_op    = op;
        m_cache = cache;
        }

    public Iterator iterator()
        {
        return getKeys().iterator();
        }

    public int size()
        {
        return getKeys().size();
        }

    public boolean contains(Object o)
        {
        return getKeys().contains(o);
        }

    public boolean remove(Object o)
        {
        return getKeys().remove(o);
        }

    // ----- helpers --------------------------------------------------------

    private synchronized Set getKeys()
        {
        // The operation runs once, on first use. Later changes to the cache are not reflected in
        // this set.
        Set setKeys = m_setKeys;

        if (setKeys == null)
            {
            // remove delegates here, so removing a key also removes it from the cache.
            m_setKeys = setKeys = new KeySetWrapper(m_cache.invoke(m_op).getResults().keySet(), m_cache);
            }
        return setKeys;
        }

    // ----- data members ---------------------------------------------------

    private final KeySetOperation          m_op;
    private final OptimisticNamedCacheImpl m_cache;
    private Set                            m_setKeys;
    }
