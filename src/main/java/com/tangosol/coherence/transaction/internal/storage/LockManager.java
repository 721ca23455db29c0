package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.TransactionId;

import java.util.HashMap;
import java.util.Map;

/**
 * The write locks of rows, each held by one transaction; all instances share the same locks.
 */
public class LockManager
    {
    public LockManager()
        {
        }

    /**
     * Lock the row without waiting: true if newly locked, false if already held by xid, else throw.
     */
    public boolean acquireLock(TransactionId xid, TableInfo info, SyntheticKey key)
        {
        synchronized (s_mapLocks)
            {
            // The table is normalized so that different TableInfo types naming the same table
            // share one lock map.
            TableInfo                        infoKey  = toKey(info);
            Map<SyntheticKey, TransactionId> mapTable = s_mapLocks.get(infoKey);

            if (mapTable == null)
                {
                mapTable = new HashMap<SyntheticKey, TransactionId>();
                s_mapLocks.put(infoKey, mapTable);
                }

            TransactionId xidHolder = mapTable.get(key);

            if (xidHolder == null)
                {
                mapTable.put(key, xid);
                return true;
                }
            if (xidHolder.equals(xid))
                {
                return false;
                }
            throw new IllegalStateException("Key " + key + " of " + info
                    + " is locked by another transaction");
            }
        }

    /**
     * Release the lock of the row, whoever holds it.
     */
    public void unlock(TableInfo info, SyntheticKey key)
        {
        synchronized (s_mapLocks)
            {
            TableInfo                        infoKey  = toKey(info);
            Map<SyntheticKey, TransactionId> mapTable = s_mapLocks.get(infoKey);

            if (mapTable != null)
                {
                mapTable.remove(key);
                // Empty table maps are removed so the static map does not keep tables that hold no
                // locks.
                if (mapTable.isEmpty())
                    {
                    s_mapLocks.remove(infoKey);
                    }
                }
            }
        }

    // ----- helpers --------------------------------------------------------

    /**
     * Return a TableInfo for the same table that compares by service and table name.
     */
    private static TableInfo toKey(TableInfo info)
        {
        return info instanceof TableInfoImpl
                ? info
                : new TableInfoImpl(info.getTableName(), info.getServiceName());
        }

    // ----- data members ---------------------------------------------------

    /**
     * The holder of each locked row, per table.
     */
    private static final Map<TableInfo, Map<SyntheticKey, TransactionId>> s_mapLocks =
            new HashMap<TableInfo, Map<SyntheticKey, TransactionId>>();
    }
