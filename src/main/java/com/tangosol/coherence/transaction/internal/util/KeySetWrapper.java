package com.tangosol.coherence.transaction.internal.util;

import com.tangosol.coherence.transaction.internal.OptimisticNamedCacheImpl;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set of keys of a transactional cache; removing a key removes it from the cache.
 */
public class KeySetWrapper
        extends AbstractSet
    {
    public KeySetWrapper(Set setKeys, OptimisticNamedCacheImpl cache)
        {
        m_setKeys = setKeys;
        m_cache   = cache;
        }

    public Iterator iterator()
        {
        final Iterator iter = m_setKeys.iterator();

        return new Iterator()
            {
            public boolean hasNext()
                {
                return iter.hasNext();
                }

            public Object next()
                {
                m_oKey = iter.next();
                m_fNext = true;
                return m_oKey;
                }

            public void remove()
                {
                // Throws before the first next() and after a second remove(), as Iterator
                // requires.
                if (!m_fNext)
                    {
                    throw new IllegalStateException();
                    }
                // The cache is changed before the set, so a failing cache remove leaves the key in
                // the set.
                m_cache.remove(m_oKey);
                iter.remove();
                m_fNext = false;
                }

            private Object  m_oKey;
            private boolean m_fNext;
            };
        }

    public int size()
        {
        return m_setKeys.size();
        }

    public boolean contains(Object o)
        {
        return m_setKeys.contains(o);
        }

    public boolean remove(Object o)
        {
        // Returns false without touching the cache when the key is absent from the set.
        if (m_setKeys.contains(o))
            {
            m_cache.remove(o);
            m_setKeys.remove(o);
            return true;
            }
        return false;
        }

    // ----- data members ---------------------------------------------------

    private final Set                      m_setKeys;
    private final OptimisticNamedCacheImpl m_cache;
    }
