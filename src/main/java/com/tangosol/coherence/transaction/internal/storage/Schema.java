package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.io.Serializer;
import com.tangosol.net.CacheService;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
* The caches of a service's transactional tables. A logical table t is held
* in three caches: "tx-values-t" (each version of each row), "tx-versions-t"
* (each row version's commit version) and "tx-keys-t" (each natural key's
* row key); "tx-recovery" records which member recovers a departed one.
*/
public class Schema
    {
    public Schema(String sService)
        {
        m_sService = sService;
        }

    // ----- names ----------------------------------------------------------

    /**
    * The logical table of a physical cache name.
    */
    public static String getLogicalTableName(String sPhysical)
        {
        return sPhysical.substring(sPhysical.indexOf('-', PREFIX.length()) + 1);
        }

    public static String getPhysicalValuesTableName(String sTable)
        {
        return PREFIX + "values-" + sTable;
        }

    public static String getPhysicalVersionsTableName(String sTable)
        {
        return PREFIX + "versions-" + sTable;
        }

    public static String getPhysicalNaturalKeysTableName(String sTable)
        {
        return PREFIX + "keys-" + sTable;
        }

    // ----- tables ---------------------------------------------------------

    /**
    * The member of the service that this thread works for.
    */
    public CacheService getService()
        {
        return ServiceContext.getContext(m_sService).getService();
        }

    /**
    * Create the table's caches if they do not exist, and record the table.
    */
    public void ensureStorage(String sTable, ClassLoader loader)
        {
        getValuesTableByName(sTable);
        getVersionsTableByName(sTable);
        getNaturalKeysTableByName(sTable);
        m_setTables.add(sTable);
        }

    /**
     * A read-only view that shows tables added later.
     */
    public Set<String> getLogicalTableNames()
        {
        return Collections.unmodifiableSet(m_setTables);
        }

    public NamedCache getValuesTableByName(String sTable)
        {
        return getService().ensureCache(getPhysicalValuesTableName(sTable), null);
        }

    public NamedCache getVersionsTableByName(String sTable)
        {
        return getService().ensureCache(getPhysicalVersionsTableName(sTable), null);
        }

    public NamedCache getNaturalKeysTableByName(String sTable)
        {
        return getService().ensureCache(getPhysicalNaturalKeysTableName(sTable), null);
        }

    public NamedCache getRecoveryTable()
        {
        return getService().ensureCache(PREFIX + "recovery", null);
        }

    /**
    * A key for each partition of the service.
    */
    public Set<FixedPartitionKey> getPartitionSetKeys()
        {
        Set<FixedPartitionKey> setKeys = new HashSet<FixedPartitionKey>();
        for (int i = 0, c = ((DistributedCacheService) getService()).getPartitionCount(); i < c; i++)
            {
            setKeys.add(new FixedPartitionKey(i, 0));
            }
        return setKeys;
        }

    public Member getLocalMember()
        {
        return getService().getCluster().getLocalMember();
        }

    /**
    * The tables use the service's own format.
    */
    public Serializer getStorageSerializer()
        {
        return null;
        }

    // ----- data members ---------------------------------------------------

    /**
    * The prefix of the caches' names.
    */
    private static final String PREFIX = "tx-";

    private final String m_sService;

    /**
    * The logical tables ensured through this schema.
    */
    private final Set<String> m_setTables = ConcurrentHashMap.newKeySet();
    }
