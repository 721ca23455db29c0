package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.net.cache.CacheStatistics;

/**
 * The statistics of one transactional table.
 */
public class JmxTableStats
        implements CacheStatistics
    {
    /**
     * Holds only the table name. JmxStats.registerCache makes one instance per table.
     */
    public JmxTableStats(String sTable)
        {
        m_sTable = sTable;
        }

    public String getTableName()
        {
        return m_sTable;
        }

    // ----- data members ---------------------------------------------------

    private final String m_sTable;
    }
