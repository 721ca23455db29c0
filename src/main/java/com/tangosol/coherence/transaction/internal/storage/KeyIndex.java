package com.tangosol.coherence.transaction.internal.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the index of each row of one table in one partition to the row's natural key.
 */
public class KeyIndex
    {
    public synchronized void add(long lIndex, Object oNatKey)
        {
        m_mapKeys.put(lIndex, oNatKey);
        }

    /**
     * Return the natural key of the row, or null if none is known (null may also be a key).
     */
    public synchronized Object getNaturalKey(long lIndex)
        {
        return m_mapKeys.get(lIndex);
        }

    public synchronized boolean containsNaturalKey(long lIndex)
        {
        return m_mapKeys.containsKey(lIndex);
        }

    // ----- data members ---------------------------------------------------

    private final Map<Long, Object> m_mapKeys = new HashMap<Long, Object>();
    }
