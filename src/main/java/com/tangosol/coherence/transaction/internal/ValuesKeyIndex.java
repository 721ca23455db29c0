package com.tangosol.coherence.transaction.internal;

import com.tangosol.util.MapIndex;

import java.util.Collection;
import java.util.Map;

/**
* The rows of a values table on this member: each binary key's
* IndexedXidSyntheticKey.
*/
public class ValuesKeyIndex
        implements MapIndex
    {
    /**
     * Keeps the given map itself rather than a copy, so later changes to that map show in the
     * index.
     */
    public ValuesKeyIndex(Map mapIndex)
        {
        m_mapIndex = mapIndex;
        }

    /**
     * The key must be in the form the map was built with. An unknown key gives null.
     */
    public Object get(Object oKey)
        {
        return m_mapIndex.get(oKey);
        }

    /**
    * The IndexedXidSyntheticKeys.
    */
    public Collection getValues()
        {
        // A view of the map's values, not a copy.
        return m_mapIndex.values();
        }

    /**
    * The IndexedXidSyntheticKey of each binary key.
    */
    private final Map m_mapIndex;
    }
