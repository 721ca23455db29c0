/*
 * Counts the rows of a table that the operation's transaction can see, limited to the partitions
 * that appear in the message context, and stores the count in the results under the aggregate key.
 * It first gathers those partitions from the context entries, then picks a read version, either
 * the "version" binding or the member's current write version. It then walks the table's values
 * index and counts each key that is not deleted, lies in one of those partitions and passes the
 * transaction visibility check.
 */
package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.ValuesKeyExtractor;
import com.tangosol.coherence.transaction.internal.ValuesKeyIndex;
import com.tangosol.coherence.transaction.internal.XidManager;
import com.tangosol.coherence.transaction.internal.operation.AggregateOperation;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.operation.SizeOperation;
import com.tangosol.coherence.transaction.internal.storage.FixedPartitionKey;
import com.tangosol.coherence.transaction.internal.storage.IndexedXidSyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * StorageSize
 * 
 */

public class StorageSize
        implements Component
    {
    /**
     * @see com.tangosol.coherence.transaction.internal.component.Component#invoke(com.tangosol.coherence.transaction.internal.Message)
     */
    @Override
    public Message invoke(Message msg)
        {
        // Stays zero when the table has no values index, so a count of zero is still written to
        // the results.
        int cSize = 0;

        Results result = msg.getResults();
        Operation op = msg.getOperation();

        TableInfo tableInfo = new TableInfoImpl(op.getTableName(), op
                .getServiceName());
        ValuesKeyIndex valuesIndex = ValuesKeyExtractor.getIndex(tableInfo);

        if (valuesIndex != null)
            {
            Set setEntries = (Set) msg.getContext();
            // Duplicate partitions collapse here; context entries in partitions 5, 5 and 7 give
            // the set {5, 7}.
            Set setPartitions = new HashSet();
            for (Iterator iter = setEntries.iterator(); iter.hasNext();)
                {
                Map.Entry entry = (Map.Entry) iter.next();
                // Context entry keys are expected to be FixedPartitionKey instances; only their
                // partition is used, not their values.
                FixedPartitionKey ptKey = (FixedPartitionKey) entry.getKey();
                setPartitions.add(ptKey.getPartition());
                }

            long lVersion;
            // A version bound on the message takes priority; otherwise the member's current write
            // version is read.
            Object oVersion = msg.getBinding("version");
            if (oVersion == null)
                {
                LocalMemberState memberState = LocalMemberState.getMemberState(op
                        .getServiceName());
                lVersion = memberState.getCurrentWriteVersion();
                }
            else
                {
                lVersion = ((Long) oVersion).longValue();
                }

            // Every key in the index is visited; the filters below decide which ones count.
            Collection colKeys = valuesIndex.getValues();
            for (Iterator iter = colKeys.iterator(); iter.hasNext();)
                {
                IndexedXidSyntheticKey xidSynKey = (IndexedXidSyntheticKey) iter
                        .next();

                if (!xidSynKey.isEntryDeleted())
                    {
                    // count only keys of the partitions in this request
                    int nPartition = SyntheticKey
                            .getPartition(xidSynKey.getKey());
                    // Keys from partitions outside this request are skipped, so each partition's
                    // rows are counted only by the request that carries it.
                    if (setPartitions.contains(nPartition))
                        {
                        // Visibility is decided from the transaction id, the operation's current
                        // synthetic keys and the chosen version.
                        if (XidManager.isKeyVisibleByTx(xidSynKey, op.getXid(),
                                ((SizeOperation) op).getCurrentXidSynKeys(),
                                lVersion, tableInfo))
                            {
                            cSize++;
                            }
                        }
                    }
                }
            }
        
        // Runs in every case, including when no index exists.
        result.put(AggregateOperation.AGGREGATE_KEY, cSize);
        
        return msg;
        }
    }
