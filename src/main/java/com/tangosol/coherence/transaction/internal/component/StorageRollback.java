package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LockManager;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.VersionDependencyManager;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.util.InvocableMap;

import java.util.Iterator;
import java.util.Set;

/**
 * StorageRollback
 *
 */
public class StorageRollback
        implements Component
    {
    /**
     * {@inheritDoc}
     *
     * <p/>
     *
     * This component undoes the changes of a transaction on the entries
     * in the message context: it unlocks each key, removes the written
     * entry and releases the version dependency of the transaction.
     *
     */
    @Override
    public Message invoke(Message msg)
        {
        Operation op = msg.getOperation();
        String sService = op.getServiceName();
        // The context is a set of entries keyed by XidSyntheticKey, one for each key this
        // transaction wrote.
        Set setXids = (Set) msg.getContext();

        LockManager lockMgr = ServiceContext.getContext(sService)
                .getLockManager();
        TableInfo tableInfo;

        // Used to release version dependencies
        VersionDependencyManager versionDependencyMgr = null;

        for (Iterator iter = setXids.iterator(); iter.hasNext();)
            {
            InvocableMap.Entry xidKeyEntries = (InvocableMap.Entry) iter.next();
            XidSyntheticKey xidSynKey = (XidSyntheticKey) xidKeyEntries.getKey();

            // Lock and partition lookups use the plain key, so it is taken out of the
            // transaction-scoped key.
            SyntheticKey synKey = new SyntheticKey(xidSynKey.getKey());

            // Version dependencies are per partition; all the keys
            // touched in this request belong to the same partition.
            if (versionDependencyMgr == null)
                {
                // This is looked up once, from the first key's partition, and creates the
                // partition state if it is absent.
                versionDependencyMgr = LocalMemberState.getMemberState(
                        sService).ensureLocalPartitionState(synKey.getPartition())
                        .getDependencyManager();
                }

            tableInfo = new TableInfoImpl(op.getTableName(), sService);

            // remove lock if any
            lockMgr.unlock(tableInfo, synKey);

            // Wrote entry so now rollback the write
            xidKeyEntries.remove(true);
            }

        // The dependency is released once, after every entry is undone. With an empty context no
        // manager is fetched, so nothing is released.
        if (versionDependencyMgr != null)
            {
            versionDependencyMgr.releaseVersionDependency(op.getXid());
            }

        // no results, same message can be returned
        return msg;
        }
    }
