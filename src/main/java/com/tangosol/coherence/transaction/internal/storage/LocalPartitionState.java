package com.tangosol.coherence.transaction.internal.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * The transaction state of one partition of a service on this member.
 */
public class LocalPartitionState
    {
    /**
     * Each partition gets its own dependency manager, tied to the member state.
     */
    public LocalPartitionState(LocalMemberState state, int iPartition)
        {
        m_iPartition        = iPartition;
        m_dependencyManager = new VersionDependencyManager(state);
        }

    public int getPartition()
        {
        return m_iPartition;
        }

    public VersionDependencyManager getDependencyManager()
        {
        return m_dependencyManager;
        }

    /**
     * Return the version index of the table, creating it on first use.
     */
    public synchronized VersionIndex ensureVersionIndex(String sTable)
        {
        VersionIndex index = m_mapVersionIndexes.get(sTable);

        if (index == null)
            {
            index = new VersionIndex(sTable);
            m_mapVersionIndexes.put(sTable, index);
            }
        return index;
        }

    /**
     * Return a snapshot of the version indexes, by table name.
     */
    public synchronized Map<String, VersionIndex> getExistingVersionIndexes()
        {
        return new HashMap<String, VersionIndex>(m_mapVersionIndexes);
        }

    /**
     * Return the key index of the table, creating it on first use.
     */
    public synchronized KeyIndex getKeyIndex(String sTable)
        {
        KeyIndex index = m_mapKeyIndexes.get(sTable);

        if (index == null)
            {
            index = new KeyIndex();
            m_mapKeyIndexes.put(sTable, index);
            }
        return index;
        }

    /**
     * Return the ceiling of the last pruning of the partition, or -1 if it was never pruned.
     */
    public long getLastGcCeiling()
        {
        return m_lLastGcCeiling;
        }

    public void setLastGcCeiling(long lCeiling)
        {
        m_lLastGcCeiling = lCeiling;
        }

    /**
     * Return the index of the next row created in the partition.
     */
    public synchronized long nextKeyIndex()
        {
        return m_lNextKeyIndex++;
        }

    // ----- data members ---------------------------------------------------

    private final int                       m_iPartition;
    private final VersionDependencyManager  m_dependencyManager;
    private final Map<String, VersionIndex> m_mapVersionIndexes = new HashMap<String, VersionIndex>();
    private final Map<String, KeyIndex>     m_mapKeyIndexes     = new HashMap<String, KeyIndex>();
    /**
     * -1 means the partition was never pruned.
     */
    private volatile long                   m_lLastGcCeiling    = -1L;
    private long                            m_lNextKeyIndex;
    }
