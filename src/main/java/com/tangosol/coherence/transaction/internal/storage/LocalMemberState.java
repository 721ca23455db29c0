package com.tangosol.coherence.transaction.internal.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The transaction state of this JVM's members of one service.
 */
public class LocalMemberState
    {
    /**
     * Private: instances come only from getMemberState, so there is one per service name in the
     * JVM.
     */
    private LocalMemberState()
        {
        }

    /**
     * Return the state of the service, creating it on first use.
     */
    public static LocalMemberState getMemberState(String sService)
        {
        synchronized (s_mapStates)
            {
            LocalMemberState state = s_mapStates.get(sService);

            if (state == null)
                {
                state = new LocalMemberState();
                s_mapStates.put(sService, state);
                }
            return state;
            }
        }

    /**
     * Return the version that reads and writes are currently based on.
     */
    public long getCurrentWriteVersion()
        {
        return m_lCurrentWriteVersion;
        }

    public void setCurrentWriteVersion(long lVersion)
        {
        m_lCurrentWriteVersion = lVersion;
        }

    /**
     * Return the state of the partition, creating it on first use.
     */
    public LocalPartitionState getLocalPartitionState(int iPartition)
        {
        return ensureLocalPartitionState(iPartition);
        }

    /**
     * Return the state of the partition, creating it on first use.
     */
    public synchronized LocalPartitionState ensureLocalPartitionState(int iPartition)
        {
        LocalPartitionState state = m_mapPartitions.get(iPartition);

        if (state == null)
            {
            state = new LocalPartitionState(this, iPartition);
            m_mapPartitions.put(iPartition, state);
            }
        return state;
        }

    /**
     * Return a snapshot of the partition states.
     */
    public synchronized Collection<LocalPartitionState> getAllPartitions()
        {
        return new ArrayList<LocalPartitionState>(m_mapPartitions.values());
        }

    public JmxStats getJmxStats()
        {
        return m_jmxStats;
        }

    // ----- constants and data members -------------------------------------

    /**
     * The lock under which version dependencies and the current write version change together.
     */
    public final Object VERSION_LOCK = new Object();

    /**
     * The state of each service, by service name.
     */
    private static final Map<String, LocalMemberState> s_mapStates = new HashMap<String, LocalMemberState>();

    private volatile long m_lCurrentWriteVersion;

    private final Map<Integer, LocalPartitionState> m_mapPartitions = new HashMap<Integer, LocalPartitionState>();

    private final JmxStats m_jmxStats = new JmxStats();
    }
