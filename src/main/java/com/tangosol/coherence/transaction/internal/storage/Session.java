package com.tangosol.coherence.transaction.internal.storage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Records, per table, the keys of the rows that a transaction wrote.
 */
public class Session
    {
    public Session()
        {
        }

    /**
     * Add the XidSyntheticKeys to those recorded for the table.
     */
    public void recordSyntheticKeys(String sTable, Set setXidKeys)
        {
        Set setKeys = m_mapSynKeys.get(sTable);

        if (setKeys == null)
            {
            setKeys = new HashSet();
            m_mapSynKeys.put(sTable, setKeys);
            }
        setKeys.addAll(setXidKeys);
        }

    /**
     * Return the map of table name to the Set of XidSyntheticKeys recorded for it.
     */
    public Map getSyntheticKeyMap()
        {
        // Not synchronized; callers must not share a session across threads without their own
        // locking.
        return m_mapSynKeys;
        }

    public void clear()
        {
        m_mapSynKeys.clear();
        }

    // ----- data members ---------------------------------------------------

    private final Map<String, Set> m_mapSynKeys = new HashMap<String, Set>();
    }
