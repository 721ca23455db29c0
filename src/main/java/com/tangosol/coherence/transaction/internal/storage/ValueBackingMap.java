package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.DefaultConfigurableCacheFactory;
import com.tangosol.net.cache.LocalCache;
import com.tangosol.util.Converter;

/**
* The ValueBackingMap is a backing map implementation for the transaction
* storage values tables.
* <p>
* When processing a write-request to the values table, VBM will determine if
* the put should register an update dependency for the related version.
*
*/
public class ValueBackingMap
        extends LocalCache
    {
    /**
     * Constructor that requires at least a {@link BackingMapManagerContext}
     * and the name of the associated table.
     *
     * @param sTable  the name of the values table
     * @param context the context used to obtain a handle to local storage
     * @param sHighUnits the high units setting for Cache Eviction
     */
    public ValueBackingMap(String sTable, BackingMapManagerContext context, String sHighUnits)
        {
        CacheFactory.log("Transactional Storage High Units: " + sHighUnits,
                         5);
        m_context = context;
        m_tableInfo = new TableInfoImpl(Schema.getLogicalTableName(sTable),
                context.getCacheService().getInfo().getServiceName());

        // The binary unit calculator makes high units count bytes, so sHighUnits is parsed as a
        // memory size, e.g. "10M" gives 10485760; the size must fit in an int.
        setUnitCalculator(INSTANCE_BINARY);
        setHighUnits((int)DefaultConfigurableCacheFactory.parseMemorySize(sHighUnits));
        // Constructing the eviction policy also submits its reaper loop to the service thread
        // pool.
        setEvictionPolicy(new ValuesEvictionPolicy(m_tableInfo));
        }

    @Override
    @SuppressWarnings("unchecked")
    public Object put(Object key, Object value)
        {
        // Only puts for keys this member does not own, and only values carrying internal
        // decoration 3, register a lock and a version dependency, both before the value is stored.
        if (!m_context.isKeyOwned(key))
            {
            // register an update version as a dependency
            Object lock = m_context.getInternalValueDecoration(value, 3);

            if (lock != null)
                {
                Converter conv = m_context.getKeyFromInternalConverter();
                XidSyntheticKey xidKey = (XidSyntheticKey) conv.convert(key);
                // The write lock is taken before the dependency is recorded.
                ensureWriteLock(xidKey);
                ensureWriteVersionDependency(lock, xidKey);
                }
            }
        return super.put(key, value);
        }

    /**
    * This method is responsible for adding or updating version dependencies in
    * response to the backing map put caused by a presumably successful write
    * request to this backing map.
    *
    * @param lock  the lock version is taken from the entry, not "current write
    *              version" because a concurrent write will bump that value
    * @param xidKey represents the Xid key of the written value
    */
    private void ensureWriteVersionDependency(Object lock, XidSyntheticKey xidKey)
        {
        // The decoration must hold a Long; any other type throws ClassCastException before the put
        // happens.
        long lVersion = (Long) lock;

        LocalMemberState lms = LocalMemberState.getMemberState(m_tableInfo.getServiceName());
        LocalPartitionState lps = lms.ensureLocalPartitionState(
                SyntheticKey.getPartition(xidKey.getKey()));
        VersionDependencyManager dependencyManager = lps.getDependencyManager
                ();
        // The member's current write version is raised to the entry's lock version, never
        // lowered, before the dependency is added; the dependency targets the lock version.
        lms.setCurrentWriteVersion(Math.max(lVersion, lms.getCurrentWriteVersion()));
        dependencyManager.addDependency(xidKey.getXid(), lVersion);
        }

    /**
     * Acquire the write lock for the entry on behalf of the entry's xid.
     *
     * @param xidKey  the synthetic xid key
     */
    private void ensureWriteLock(XidSyntheticKey xidKey)
        {
        // The lock is taken on the plain synthetic key, not the xid key, so all xids writing one
        // key share a single lock.
        SyntheticKey synKey = new SyntheticKey(xidKey.getKey());

        LockManager lockManager = ServiceContext.getContext(
                m_tableInfo.getServiceName()).getLockManager();
            lockManager.acquireLock(xidKey.getXid(), m_tableInfo, synKey);
        }

    // ----- data members --------------------------------------------------

    /**
     * The logical TableInfo to which this VBM is associated.
     */
    private TableInfo m_tableInfo;

    /**
     * The BackingMapManagerContext is used to check key ownership and to
     * convert keys and values from their internal form.
     */
    private BackingMapManagerContext m_context;
    }
