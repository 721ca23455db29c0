/*
 * Sets the commit version from the operation on the version dependency of each transaction found
 * in the context entries. Each entry key is an XidSyntheticKey, which supplies both the partition
 * and the transaction id. The entry values are not used.
 */
package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.operation.UpdateCommitVersionOperation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LocalPartitionState;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * UpdateVersionDependencies
 *
 */
public class UpdateVersionDependencies
        implements Component
    {

    /**
     * {@inheritDoc}
     */
    @Override
    public Message invoke(Message msg)
        {
        UpdateCommitVersionOperation op = (UpdateCommitVersionOperation) msg.getOperation();
        String sService = op.getServiceName();

        Set setEntries = (Set) msg.getContext();
        for (Iterator it = setEntries.iterator(); it.hasNext();)
            {
            Map.Entry entry = (Map.Entry) it.next();
            XidSyntheticKey xidSynKey = (XidSyntheticKey) entry.getKey();
            
            // The partition is found again for every entry, so keys from different partitions
            // reach their own partition's dependency manager.
            int iPartition = SyntheticKey.getPartition(xidSynKey.getKey());
            LocalPartitionState localPartitionState = LocalMemberState.getMemberState(sService).
                    getLocalPartitionState(iPartition);
            
            // A transaction that appears in several entries of one partition is updated once per
            // entry, each time with the same version.
            localPartitionState.getDependencyManager().updateDependency(xidSynKey.getXid(), op.getVersion());
            }

        return msg;
        }

  }
