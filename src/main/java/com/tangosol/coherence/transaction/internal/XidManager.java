package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.net.Member;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* Gives out transaction ids, each made of the block of the member that
* creates it (the upper 32 bits) and a counter; and finds the rows of a
* transaction.
*/
public class XidManager
    {
    // ----- transaction ids --------------------------------------------------

    /**
    * Return a new transaction id of the member's block.
    */
    public synchronized TransactionId newXid(Member member)
        {
        // Synchronized so no two calls get the same counter value. The mask keeps a counter that
        // has wrapped to negative in the lower 32 bits. For example, block 0x1234 and counter 5
        // give 0x0000123400000005. After 2^32 ids the counter repeats.
        return new SimpleXid(getBlockId(member) << 32 | (++m_nCounter & 0xFFFFFFFFL));
        }

    /**
    * The blocks of the transaction ids that the member gave out.
    */
    public Set getBlockIds(Member member)
        {
        // Each member has one block, so the set always holds exactly one id.
        return Collections.singleton(Long.valueOf(getBlockId(member)));
        }

    /**
    * The block of a member: its identity's hash.
    */
    protected static long getBlockId(Member member)
        {
        // Masking keeps the hash in 0..0xFFFFFFFF, so the shift by 32 fills only the upper half.
        // For example, hash -1 gives 0xFFFFFFFF.
        return member.hashCode() & 0xFFFFFFFFL;
        }

    /**
    * An aggregator of values entries into the keys of each transaction, by
    * transaction id.
    */
    public InvocableMap.EntryAggregator getLockedXidsAggregator(TableInfo info)
        {
        // The table is not used, and the aggregator holds no state.
        return new LockedXidsAggregator();
        }

    // ----- rows -------------------------------------------------------------

    public static XidSyntheticKey getXidSynKeyFromEntry(BinaryEntry entry, TableInfo info)
        {
        // The entry's key must already be an XidSyntheticKey. The table is not used.
        return (XidSyntheticKey) entry.getKey();
        }

    /**
    * The natural key of the row, from the key index of its partition.
    */
    public static Object getNaturalKey(XidSyntheticKey key, TableInfo info)
        {
        // The inner key gives both the partition and the row's position in that partition's key
        // index of the table.
        return LocalMemberState.getMemberState(info.getServiceName())
                .getLocalPartitionState(SyntheticKey.getPartition(key.getKey()))
                .getKeyIndex(info.getTableName()).getNaturalKey(SyntheticKey.getIndex(key.getKey()));
        }

    /**
    * Check whether the transaction sees this version of the row: a row that
    * the transaction wrote shows only its own version; any other shows the
    * version committed last at or below the given one.
    */
    public static boolean isKeyVisibleByTx(XidSyntheticKey key, TransactionId xid, Set setCurrentXidSynKeys,
            long lVersion, TableInfo info)
        {
        SyntheticKey synKey = new SyntheticKey(key.getKey());
        // A null set means the transaction wrote nothing. If it did write this row, only its own
        // version is visible, whatever lVersion is.
        if (setCurrentXidSynKeys != null && setCurrentXidSynKeys.contains(new XidSyntheticKey(synKey, xid)))
            {
            return key.getXid().equals(xid);
            }
        // Otherwise the version index decides which transaction's version is visible at lVersion.
        // The key is visible only if it belongs to that transaction.
        TransactionId xidVisible = LocalMemberState.getMemberState(info.getServiceName())
                .getLocalPartitionState(synKey.getPartition()).ensureVersionIndex(info.getTableName())
                .getXid(synKey, lVersion);
        return key.getXid().equals(xidVisible);
        }

    // ----- inner class: LockedXidsAggregator ----------------------------------

    /**
    * Groups the keys of values entries by their transaction's id.
    */
    public static class LockedXidsAggregator
            implements InvocableMap.EntryAggregator, Serializable
        {
        public Object aggregate(Set setEntries)
            {
            // Each transaction id, boxed as a Long, maps to the set of its keys. No entries give
            // an empty map.
            Map mapKeys = new HashMap();
            for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
                {
                XidSyntheticKey key = (XidSyntheticKey) ((Map.Entry) iter.next()).getKey();
                Long            LId = Long.valueOf(key.getXid().getId());
                Set             set = (Set) mapKeys.get(LId);
                if (set == null)
                    {
                    // The first key of a transaction creates its set.
                    mapKeys.put(LId, set = new HashSet());
                    }
                set.add(key);
                }
            return mapKeys;
            }
        }

    // ----- data members ---------------------------------------------------

    /**
    * The counter of the transaction ids given out.
    */
    private int m_nCounter;
    }
