package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.exception.PredicateFailedException;
import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.operation.MutatingOperation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LocalPartitionState;
import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.coherence.transaction.internal.storage.StorageImpl;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.VersionDependencyManager;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * StorageWrite
 *
 * <p/>
 *
 * Validates the current value of each key against the operation's predicate
 * and writes the new value into the store, adding a write dependency on the
 * partition version.
 *
 */
public class StorageWrite implements Component
    {
    /**
     * This component must be invoked after the lock has been acquired.
     *
     */
    @Override
    public Message invoke(Message msg)
        {
        MutatingOperation op = (MutatingOperation) msg.getOperation();
        Set setSetKeys = (Set) msg.getContext();
        Results results = msg.getResults();

        Long version = (Long) msg.getBinding("write-version");
        
        // Set version used when writing. Void methods that add or remove will
        // use this version.
        LocalMemberState.getMemberState(op.getServiceName()).setCurrentWriteVersion(version);

        for (Iterator iter = setSetKeys.iterator(); iter.hasNext();)
            {
            // Each entry maps the user key to its SyntheticKey.
            Map.Entry entry = (InvocableMap.Entry) iter.next();
            // A failure for one entry is recorded in the results and does not stop the loop.
            write(op, entry, results);
            }

        return msg;
        }

    /**
     * Validate and write the value for a single entry.
     */
    private Results write(MutatingOperation op, Map.Entry entry, Results results)
        {
        String sService = op.getServiceName();
        String sTable = op.getTableName();
        TransactionId xid = op.getXid();
        TableInfo tableInfo = new TableInfoImpl(sTable, sService);
        Object oKey = entry.getKey();
        SyntheticKey synKey = (SyntheticKey) entry.getValue();
        Filter validator = op.getPredicate();
        XidSyntheticKey xidSynKey = new XidSyntheticKey(synKey, xid);
        LocalMemberState memberState = LocalMemberState.getMemberState(sService);
        LocalPartitionState localPartitionState = memberState.getLocalPartitionState(synKey.getPartition());

        // validate the current value against the predicate
        if (validatePreviousValue(tableInfo, synKey, xid, validator))
            {
            // A RuntimeException from the dependency manager or the storage is put into the
            // results rather than thrown.
            try
                {
                VersionDependencyManager versionDependencyManager = localPartitionState.getDependencyManager();

                // add dependency
                long lVersion = addWriteDependency(versionDependencyManager, xid, results);

                // store
                m_storage.write(tableInfo, xidSynKey, op.getValue(oKey), lVersion);
                // The key is recorded only after the write succeeded.
                results.addSyntheticKey(sTable, oKey, synKey);
                }
            catch (RuntimeException rtx)
                {
                results.setException(rtx);
                }
            }
        else
            {
            // record the predicate failure
            setPredicateFailedException(results, oKey, validator);
            }
        return results;
        }

    private boolean validatePreviousValue(TableInfo tableInfo,
                                          SyntheticKey syntheticKey,
                                          TransactionId xid,
                                          Filter validator)
        {
        // With no predicate, the write always proceeds and no read is done.
        if (validator == null)
            return true;

        Object oEntryPrevValue = getCurrentValue(tableInfo, xid, syntheticKey);
        // A missing value (NIL) is shown to the predicate as null.
        return validator.evaluate(Storage.NIL.equals(oEntryPrevValue) ?  null : oEntryPrevValue);
        }

    private Object getCurrentValue(TableInfo tableInfo,
                                   TransactionId xid,
                                   SyntheticKey syntheticKey)
        {
         Object value;

        // Read this transaction's own version first; whether to return null or
        // Storage.NIL depends on whether the storage contains the XidSynKey.

        XidSyntheticKey versionedKey = new XidSyntheticKey(syntheticKey, xid);
        // A value stored by this transaction wins over any committed version. A null read of a key
        // that does exist is returned as null.
        value = m_storage.read(tableInfo, versionedKey);
        if (value == null && !m_storage.contains(tableInfo, versionedKey))
            {
            // NIL stands for "no version at all" when no other version is found either.
            value = Storage.NIL;

            // For value, check if previous version exists
            XidSyntheticKey currentKey = getCurrentVersionKey(tableInfo, syntheticKey);

            if (currentKey != null)
                {
                // This may be null if the latest version stores null.
                value = m_storage.read(tableInfo, currentKey);
                }
            }

        return value;
        }

    private long addWriteDependency(VersionDependencyManager dependencyManager,
                                       TransactionId xid,
                                       Results results)
        {
        long lVersion = dependencyManager.addDependency(xid);

        // The version is also reported to the caller through the results.
        results.setPartitionVersion(lVersion);

        return lVersion;
        }

     /*
      * return the XidSyntheticKey of the latest version of this key, or null
      */
    private XidSyntheticKey getCurrentVersionKey(TableInfo tableInfo, SyntheticKey syntheticKey)
        {
        int iPartition = syntheticKey.getPartition();
        LocalPartitionState localPartitionState = LocalMemberState.getMemberState(tableInfo.getServiceName()).
                getLocalPartitionState(iPartition);

        // look up the latest version
        long previousCommittedCacheVersion = Long.MAX_VALUE;

        // ensureVersionIndex creates the table's version index if it does not exist yet.
        TransactionId xid = localPartitionState.ensureVersionIndex(tableInfo.getTableName())
                .getXid(syntheticKey, previousCommittedCacheVersion);
        return xid == null ? null : new XidSyntheticKey(syntheticKey, xid);
        }

    /**
     * Set a PredicateFailedException on the results.
     *
     * @param r          the results
     * @param oKey       the key that failed
     * @param validator  the predicate that failed
     */
    private void setPredicateFailedException(Results r, Object oKey,
            Filter validator)
        {
        // The message reads, for example, "Predicate Failed. Key: k1 Predicate: " followed by the
        // filter's toString.
        StringBuilder sb = new StringBuilder();
        sb.append("Predicate Failed. Key: ");
        sb.append(oKey);
        sb.append(" Predicate: ");
        sb.append(validator);
        r.setException(new PredicateFailedException(sb.toString()));
        }

    private Storage m_storage = new StorageImpl();
 }
