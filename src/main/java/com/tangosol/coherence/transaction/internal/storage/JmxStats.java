package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.net.CacheService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The statistics of the transactional tables of a service on this member.
 */
public class JmxStats
    {
    /**
     * Keep statistics for the table, if not kept yet.
     */
    public synchronized void registerCache(String sTable, CacheService service)
        {
        if (!m_mapTableStats.containsKey(sTable))
            {
            m_mapTableStats.put(sTable, new JmxTableStats(sTable));
            }
        }

    /**
     * Return the statistics of the table, or null if it is not registered.
     */
    public synchronized JmxTableStats getTableStats(String sTable)
        {
        return m_mapTableStats.get(sTable);
        }

    /**
     * Count one more transaction recovered after its member left.
     */
    public void incrementRecoveredCount()
        {
        m_cRecovered.incrementAndGet();
        }

    public long getRecoveredCount()
        {
        return m_cRecovered.get();
        }

    // ----- data members ---------------------------------------------------

    private final Map<String, JmxTableStats> m_mapTableStats = new HashMap<String, JmxTableStats>();
    private final AtomicLong                 m_cRecovered    = new AtomicLong();
    }
