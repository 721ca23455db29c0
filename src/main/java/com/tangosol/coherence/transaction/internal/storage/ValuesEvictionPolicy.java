/*
 * An eviction policy for a values table that evicts no entries itself; each eviction request wakes
 * a background reaper that prunes old versions. The constructor submits the policy to the service
 * context's thread pool. There, run waits on the policy's monitor, which requestEviction notifies,
 * then derives one version ceiling from all local partitions. It caps that ceiling a fixed number
 * of versions below the current write version and invokes a StorageReaperProcessor for each
 * partition. The processor records the ceiling as the partition's last GC ceiling, then removes or
 * rewrites the pruned keys in the physical versions table and removes them from the values table.
 */
package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.CacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.net.Service;
import com.tangosol.net.cache.ConfigurableCacheMap;
import com.tangosol.net.cache.OldCache;
import com.tangosol.util.Base;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.processor.AbstractProcessor;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
* An eviction policy for the values table.
* <p>
* This eviction policy initiates the orphan storage reaper by implementing
* the Runnable interface, which is run on the service context's thread pool.
*
*/
public class ValuesEvictionPolicy
        implements OldCache.EvictionPolicy, Runnable
    {
    public ValuesEvictionPolicy(TableInfo tableInfo)
        {
        m_tableInfo    = tableInfo;
        m_sTable       = tableInfo.getTableName();
        m_context      = ServiceContext.getContext(tableInfo.getServiceName());
        m_memberState  = m_context.getMemberState();

        // The policy is submitted last, after every final field is assigned, so the reaper thread
        // sees them set. The reaper starts as soon as the policy is built.
        m_context.getThreadPool().execute(this);
        }

    public void requestEviction(int cMaximum)
        {
        synchronized (this)
            {
            // notify wakes the reaper only if it is blocked in waitToBeNotified at that moment.
            // The requested maximum is not used.
            notify();
            }
        }

    public void entryTouched(ConfigurableCacheMap.Entry entry)
        {
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
        {
        return getClass().getName();
        }

    /**
    * {@inheritDoc}
    */
    @Override
    public void run()
        {
        try
            {
            // Interruption ends the loop: either this check fails, or wait throws
            // InterruptedException, which the outer catch absorbs.
            while (!Thread.interrupted())
                {
                waitToBeNotified();

                CacheFactory.log("Starting Transactional Storage Prune.", 5);

                // Errors from a pass are logged here and the loop continues, so one failed prune
                // does not stop later ones.
                try
                    {
                    Collection<LocalPartitionState> collPartitons = m_memberState.getAllPartitions();
                    long lCeiling = determineCeiling(collPartitons);
                    // Example: with lMin 98 and lMax 100, the ceiling is round(2*0.25+98+0.5) =
                    // 99. The cap is 100-5 = 95, so the ceiling becomes 95 and the warning is
                    // logged. With lMin 20, the ceiling is 41 and stays.
                    long lCeilingCap = m_memberState.getCurrentWriteVersion() - GC_MIN_VERSIONS;

                    if (lCeiling > lCeilingCap)
                        {
                        CacheFactory.log("Excessive transactional storage reaping (" +
                                m_tableInfo.getServiceName() + ":" + m_tableInfo.getTableName() +
                                ").  Check high-units setting may be too low.",
                            Base.LOG_WARN);

                        lCeiling = lCeilingCap;
                        }

                    for (LocalPartitionState lps : collPartitons)
                        {
                        // Every local partition gets a request with the same ceiling.
                        sendGcRequest(lps.getPartition(), lCeiling);
                        }
                    }
                catch (Exception e)
                    {
                    e.printStackTrace();
                    CacheFactory.log("An exception was caught by the Storage Reaper: " + e,
                                     Base.LOG_WARN);
                    }

                CacheFactory.log("Completed Transactional Storage Prune.", 5);
                }
            }
        catch (InterruptedException ignore)
            {
            }
        }

    private void sendGcRequest(int iPartition, long lCeiling)
        {
        NamedCache valuesTable = m_context.getSchema().getValuesTableByName(m_sTable);

        // The key carries the partition number, which process reads back to choose which
        // partition's indexes to prune.
        valuesTable.invoke(new FixedPartitionKey(iPartition, 0),
                           new StorageReaperProcessor(lCeiling, m_tableInfo));
        }

    private void waitToBeNotified()
            throws InterruptedException
        {
        // wait must hold the policy's monitor; requestEviction notifies on this same object.
        synchronized (this)
            {
            wait();
            }
        }

    /**
     * The ceiling is the version up to which old versions are deleted from
     * Storage.  It is determined as a fixed percentage (GC_THRESHOLD) of the
     * range between the oldest known version and the current write version.
     *
     * @param collPartitons  the collection of partitions
     *
     * @return  the ceiling
     */
    private long determineCeiling(Collection<LocalPartitionState> collPartitons)
        {
        // lMin starts at Long.MAX_VALUE so that the first real version seen lowers it.
        long lMin = Long.MAX_VALUE;
        long lMax = -1;

        for (LocalPartitionState lps : collPartitons)
            {
            // The upper bound is the member-wide current write version, the same for every
            // partition.
            lMax = m_memberState.getCurrentWriteVersion();

            long lLastGcCeiling = lps.getLastGcCeiling();

            // if it is the first time through for the partition, then use the
            // oldest table/version as a min
            if (lLastGcCeiling != -1)
                {
                // prior deleted version is ok
                lMin = Math.min(lMin, lLastGcCeiling + 1);
                }
            else
                {
                // For a partition that has never been pruned, the oldest historical version across
                // all its version indexes sets the lower bound.
                for (VersionIndex index : lps.getExistingVersionIndexes().values())
                    {
                    // determine the oldest version in the versions table
                    lMin = Math.min(lMin, index.getOldestHistoricalVersion());
                    }
                }
            }

        // Example: lMin 20 and lMax 100 give round(80*0.25+20+0.5) = round(40.5) = 41.
        return Math.round((lMax - lMin) * GC_THRESHOLD  + lMin + 0.5);
        }

    // ----- inner class StorageReaperProcessor -----------------------------

    public static class StorageReaperProcessor
            extends AbstractProcessor
            implements PortableObject
        {
        public StorageReaperProcessor()
            {
            }

        public StorageReaperProcessor(long lCeiling, TableInfo tableInfo)
            {
            m_lCeiling = lCeiling;
            m_tableInfo = tableInfo;
            }

        /**
         * Runs once per partition key. With no table info it returns at once and does nothing.
         */
        public Object process(InvocableMap.Entry entry)
            {
            // the table info is not serialized; without it there is nothing to do
            if (m_tableInfo == null)
                {
                return null;
                }

            deleteFromStorage(
                    ((PartitionIdentity) entry.getKey()).getPartition(),
                    m_lCeiling);

            return null;
            }

        private void deleteFromStorage(int iPartition, long lCeiling)
            {
            String sService = m_tableInfo.getServiceName();
            ServiceContext ctx = ServiceContext.getContext(sService);
            LocalMemberState lms = ctx.getMemberState();
            Service service = ctx.getService();

            LocalPartitionState lps = lms.getLocalPartitionState(iPartition);
            Collection<VersionIndex> collIndexes = lps.getExistingVersionIndexes().values();
            // The ceiling is recorded before pruning, so the next determineCeiling starts this
            // partition at ceiling+1.
            lps.setLastGcCeiling(lCeiling);

            for (VersionIndex index : collIndexes)
                {
                // The keys that pruneVersions returns for this ceiling are removed below from both
                // physical tables of the index's table.
                Set<XidSyntheticKey> setKeys = index.pruneVersions(lCeiling);

                String sTable = index.getTable();

                BackingMapManagerContext context = ((CacheService) service).getBackingMapManager().getContext();

                deleteFromVersions(context, sTable, setKeys, index);
                deleteFromValues(context, sTable, setKeys);
                }
            }

        private void deleteFromVersions(BackingMapManagerContext context, String sTable,
                                        Set<XidSyntheticKey> setKeys, VersionIndex index)
            {
            // remove from the transactional storage table
            sTable = Schema.getPhysicalVersionsTableName(sTable);
            Map map = context.getBackingMap(sTable);

            for (XidSyntheticKey key : setKeys)
                {
                Object binKey = context.getKeyToInternalConverter().convert(key);
                // Initial keys are kept in the versions table with their stored version negated,
                // for example 42 becomes -42. All other pruned keys are removed.
                if (index.isInitialKey(key))
                    {
                    long lVersion = ((Long)context.getValueFromInternalConverter()
                            .convert(map.get(binKey)));
                    // The negated version is converted back to internal form before the put,
                    // because the backing map holds internal values.
                    map.put(binKey, context.getValueToInternalConverter()
                            .convert(lVersion * -1));
                    }
                else
                    {
                    map.remove(binKey);
                    }
                }
            }

        private void deleteFromValues(BackingMapManagerContext context,
                                      String sTable, Set<XidSyntheticKey> setKeys)
            {
            sTable = Schema.getPhysicalValuesTableName(sTable);
            Map map = context.getBackingMap(sTable);

            for (Object key : setKeys)
                {
                // Keys are converted to internal form, because the backing map is keyed by
                // internal keys.
                map.remove(context.getKeyToInternalConverter().convert(key));
                }
            }

        /**
         * Nothing is read or written, so a processor rebuilt from POF has ceiling 0 and no table
         * info.
         */
        public void readExternal(PofReader in)
                throws IOException
            {
            }

        public void writeExternal(PofWriter out)
                throws IOException
            {
            }

        private transient long m_lCeiling;

        private transient TableInfo m_tableInfo;
        }

    // ----- constants and data members ------------------------------------

    /**
     * The fraction of the range between the oldest version and the current
     * write version that is pruned by a single reaping pass.
     */
    private static final double GC_THRESHOLD = 0.25;

    /**
     * The minimum number of versions behind the current write version that
     * the ceiling is kept.
     */
    private static final long GC_MIN_VERSIONS = 5L;

    /**
     * The service context provides the thread pool and the schema used to reach the values table.
     * The member state taken from it supplies partitions and the current write version.
     */
    private final ServiceContext m_context;
    private final LocalMemberState m_memberState;
    private final TableInfo m_tableInfo;
    private final String m_sTable;
    }
