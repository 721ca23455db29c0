package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.util.Base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The committed versions, and their transactions, of each row of one table in one partition.
 */
public class VersionIndex
    {
    public VersionIndex(String sTable)
        {
        m_sTable = sTable;
        }

    public String getTable()
        {
        return m_sTable;
        }

    /**
     * Record a version of the row; the first version ever recorded for a row is its initial one.
     */
    public synchronized void addVersion(SyntheticKey key, long lVersion, TransactionId xid)
        {
        TreeMap<Long, TransactionId> mapVersions = m_mapKeys.get(key);

        if (mapVersions == null)
            {
            mapVersions = new TreeMap<Long, TransactionId>();
            m_mapKeys.put(key, mapVersions);
            }
        if (!m_mapInitial.containsKey(key))
            {
            m_mapInitial.put(key, xid);
            }
        mapVersions.put(lVersion, xid);
        }

    /**
     * Return the transaction of the greatest version of the row not above the ceiling, or null.
     */
    public synchronized TransactionId getXid(SyntheticKey key, long lCeiling)
        {
        TreeMap<Long, TransactionId> mapVersions = m_mapKeys.get(key);
        Map.Entry<Long, TransactionId> entry = mapVersions == null ? null : mapVersions.floorEntry(lCeiling);

        return entry == null ? null : entry.getValue();
        }

    /**
     * Return the transaction of the greatest version of the row below xid's version, or null.
     */
    public synchronized TransactionId getPreviousXid(SyntheticKey key, TransactionId xid)
        {
        TreeMap<Long, TransactionId> mapVersions = m_mapKeys.get(key);

        if (mapVersions != null)
            {
            // Versions are scanned in ascending order, so the first match is the lowest version
            // written by xid.
            for (Map.Entry<Long, TransactionId> entry : mapVersions.entrySet())
                {
                if (Base.equals(entry.getValue(), xid))
                    {
                    Map.Entry<Long, TransactionId> entryPrev = mapVersions.lowerEntry(entry.getKey());

                    return entryPrev == null ? null : entryPrev.getValue();
                    }
                }
            }
        return null;
        }

    /**
     * Return a snapshot of the SyntheticKeys of the rows.
     */
    public synchronized Iterable getAllKeys()
        {
        return new ArrayList<SyntheticKey>(m_mapKeys.keySet());
        }

    /**
     * Return the lowest superseded version of any row, or Long.MAX_VALUE if there is none.
     */
    public synchronized long getOldestHistoricalVersion()
        {
        long lOldest = Long.MAX_VALUE;

        for (TreeMap<Long, TransactionId> mapVersions : m_mapKeys.values())
            {
            if (mapVersions.size() > 1)
                {
                lOldest = Math.min(lOldest, mapVersions.firstKey());
                }
            }
        return lOldest;
        }

    /**
     * Drop each row's versions below its greatest version not above the ceiling; return them.
     */
    public synchronized Set<XidSyntheticKey> pruneVersions(long lCeiling)
        {
        Set<XidSyntheticKey> setPruned = new HashSet<XidSyntheticKey>();

        for (Map.Entry<SyntheticKey, TreeMap<Long, TransactionId>> entry : m_mapKeys.entrySet())
            {
            SyntheticKey                 key         = entry.getKey();
            TreeMap<Long, TransactionId> mapVersions = entry.getValue();
            Long                         lFloor      = mapVersions.floorKey(lCeiling);

            if (lFloor != null)
                {
                // The head map is a view, so clearing it removes those versions from the row's
                // map.
                SortedMap<Long, TransactionId> mapOld = mapVersions.headMap(lFloor);

                for (Iterator<TransactionId> iter = mapOld.values().iterator(); iter.hasNext(); )
                    {
                    setPruned.add(new XidSyntheticKey(key, iter.next()));
                    }
                mapOld.clear();
                }
            }
        return setPruned;
        }

    /**
     * Return true if the key's transaction wrote the initial version of its row.
     */
    public synchronized boolean isInitialKey(XidSyntheticKey key)
        {
        TransactionId xidInitial = m_mapInitial.get(new SyntheticKey(key.getKey()));

        return xidInitial != null && xidInitial.equals(key.getXid());
        }

    // ----- data members ---------------------------------------------------

    private final String m_sTable;

    /**
     * The versions of each row, mapped to the transactions that wrote them.
     */
    private final Map<SyntheticKey, TreeMap<Long, TransactionId>> m_mapKeys =
            new HashMap<SyntheticKey, TreeMap<Long, TransactionId>>();

    /**
     * The transaction that wrote the initial version of each row.
     */
    private final Map<SyntheticKey, TransactionId> m_mapInitial = new HashMap<SyntheticKey, TransactionId>();
    }
