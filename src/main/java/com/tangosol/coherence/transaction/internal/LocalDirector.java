package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.component.Component;
import com.tangosol.coherence.transaction.internal.component.StorageRollback;
import com.tangosol.coherence.transaction.internal.component.StorageSize;
import com.tangosol.coherence.transaction.internal.component.StorageUnlock;
import com.tangosol.coherence.transaction.internal.component.StorageWrite;
import com.tangosol.coherence.transaction.internal.component.SyncSyntheticKeys;
import com.tangosol.coherence.transaction.internal.component.UpdateVersionDependencies;
import com.tangosol.coherence.transaction.internal.operation.AddIndexOperation;
import com.tangosol.coherence.transaction.internal.operation.AggregateOperation;
import com.tangosol.coherence.transaction.internal.operation.CommitOperation;
import com.tangosol.coherence.transaction.internal.operation.FetchOperation;
import com.tangosol.coherence.transaction.internal.operation.InvokeFilterOperation;
import com.tangosol.coherence.transaction.internal.operation.InvokeKeyOperation;
import com.tangosol.coherence.transaction.internal.operation.KeySetOperation;
import com.tangosol.coherence.transaction.internal.operation.MutatingOperation;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.operation.PutOperation;
import com.tangosol.coherence.transaction.internal.operation.RemoveIndexOperation;
import com.tangosol.coherence.transaction.internal.operation.RemoveOperation;
import com.tangosol.coherence.transaction.internal.operation.RollbackOperation;
import com.tangosol.coherence.transaction.internal.operation.SizeOperation;
import com.tangosol.coherence.transaction.internal.operation.UpdateCommitVersionOperation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LocalPartitionState;
import com.tangosol.coherence.transaction.internal.storage.LockManager;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.coherence.transaction.internal.storage.StorageImpl;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.net.NamedCache;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.SimpleMapEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* Carries out the operations of the transactional caches: the client steps
* on the calling thread, the storage steps on the primary owner of each
* partition, as one entry processor per partition over the entries of the
* table concerned (the natural keys table for the operations on rows, the
* values table for queries, commits and rollbacks).
*/
public class LocalDirector
        implements Endpoint
    {
    public LocalDirector(ServiceContext context)
        {
        m_context = context;
        }

    // ----- Endpoint interface ---------------------------------------------

    /**
    * Run the operation; a user operation's results join its transaction,
    * which an auto-commit operation then commits (or, on an error, rolls
    * back before the error is thrown).
    */
    public Object dispatch(Message msg)
        {
        Operation   op     = msg.getOperation();
        Transaction tx     = (Transaction) msg.getContext();
        String      sTable = op.getTableName();
        Schema      schema = m_context.getSchema();

        // Commit-version, commit and rollback steps run over the values table and return here.
        // Their results are not applied to the session, and errors stay in the results instead of
        // being thrown.
        if (op instanceof UpdateCommitVersionOperation || op instanceof CommitOperation
                || op instanceof RollbackOperation)
            {
            new SyncSyntheticKeys().invoke(msg);
            invokeStorage(msg, schema.getValuesTableByName(sTable), op.getKeys(),
                    op instanceof UpdateCommitVersionOperation ? SEGMENT_COMMIT_VERSION
                    : op instanceof CommitOperation ? SEGMENT_RELEASE : SEGMENT_ROLLBACK);
            // The version is written to the versions table only when every partition succeeded.
            // For example, version 42 maps each committed key to 42.
            if (op instanceof UpdateCommitVersionOperation && !msg.getResults().hasError())
                {
                // written through the cache, after the version index, so that listeners hear of it
                Map  mapVersion = new HashMap();
                Long LVersion   = Long.valueOf(((UpdateCommitVersionOperation) op).getVersion());
                for (Iterator iter = op.getKeys().iterator(); iter.hasNext(); )
                    {
                    mapVersion.put(iter.next(), LVersion);
                    }
                schema.getVersionsTableByName(sTable).putAll(mapVersion);
                }
            return msg;
            }

        // Row operations address the natural keys table, whose values are the SyntheticKeys that
        // EnsureKeys assigns.
        NamedCache tableKeys = schema.getNaturalKeysTableByName(sTable);
        if (op instanceof SizeOperation)
            {
            ((SizeOperation) op).setCurrentXidSynKeys(getSessionKeys(tx, sTable));
            invokeStorage(msg, schema.getValuesTableByName(sTable), op.getKeys(), SEGMENT_SIZE);
            }
        else if (op instanceof MutatingOperation)
            {
            invokeStorage(msg, tableKeys, op.getKeys(), SEGMENT_WRITE);
            }
        else if (op instanceof FetchOperation)
            {
            invokeStorage(msg, tableKeys, op.getKeys(), SEGMENT_FETCH);
            }
        else if (op instanceof InvokeKeyOperation)
            {
            invokeStorage(msg, tableKeys, op.getKeys(), SEGMENT_INVOKE);
            }
        else if (op instanceof InvokeFilterOperation)
            {
            // The query yields natural keys, and the invocation then runs once per key.
            op.addKeys(query(msg, tx, ((InvokeFilterOperation) op).getPredicate()).keySet());
            invokeStorage(msg, tableKeys, op.getKeys(), SEGMENT_INVOKE);
            }
        else if (op instanceof AggregateOperation)
            {
            // Aggregation runs on the calling thread, over plain copies of the visible entries.
            Set setEntries = new HashSet();
            for (Iterator iter = query(msg, tx, ((AggregateOperation) op).getPredicate()).entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                setEntries.add(new SimpleMapEntry(entry.getKey(), entry.getValue()));
                }
            msg.getResults().put(AggregateOperation.AGGREGATE_KEY,
                    ((AggregateOperation) op).getEntryAggregator().aggregate(setEntries));
            }
        else if (op instanceof KeySetOperation)
            {
            msg.getResults().addClientData(query(msg, tx, ((KeySetOperation) op).getPredicate()));
            }
        else if (op instanceof AddIndexOperation)
            {
            AddIndexOperation opIndex = (AddIndexOperation) op;
            schema.getValuesTableByName(sTable).addIndex(opIndex.getValueExtractor(), opIndex.isOrdered(), opIndex.getComparator());
            }
        else if (op instanceof RemoveIndexOperation)
            {
            schema.getValuesTableByName(sTable).removeIndex(((RemoveIndexOperation) op).getValueExtractor());
            }

        Results results = msg.getResults();
        // Results join the session before the error check, so they are applied even when the
        // operation then fails.
        results.applyToSession(tx);
        if (results.hasError())
            {
            if (tx.isAutoCommit())
                {
                // An auto-commit operation is rolled back before its error is thrown; an explicit
                // transaction is left for the caller to end.
                tx.rollback();
                }
            throw results.getException();
            }
        if (tx.isAutoCommit())
            {
            tx.commit();
            }
        return msg;
        }

    // ----- client steps -----------------------------------------------------

    /**
    * Run the storage steps of the segment on the owners of the entries of
    * the keys (or of those that the filter selects), and add their results
    * to the message's.
    */
    protected void invokeStorage(Message msg, NamedCache table, Object oKeys, int nSegment)
        {
        StorageProcessor agent     = new StorageProcessor(msg, nSegment);
        // A Filter selects entries on the storage side; otherwise oKeys must be a Set of keys.
        // Each partition returns one Results, and all of them are combined into the message.
        Map              mapResult = oKeys instanceof Filter
                ? table.invokeAll((Filter) oKeys, agent) : table.invokeAll((Set) oKeys, agent);
        for (Iterator iter = mapResult.values().iterator(); iter.hasNext(); )
            {
            msg.getResults().combine((Results) iter.next());
            }
        }

    /**
    * The visible rows, natural key to value, that the filter selects; the
    * filter is prepared for the transaction first.
    */
    protected Map query(Message msg, Transaction tx, Filter filter)
        {
        Operation     op = msg.getOperation();
        // The filter must be a FilterWrapper; otherwise a ClassCastException is thrown.
        FilterWrapper fw = (FilterWrapper) filter;
        fw.setCurrentXid(tx.getXid());
        fw.setVersion(Long.MAX_VALUE);
        fw.setCurrentXidSynKeys(getSessionKeys(tx, op.getTableName()));

        // The query uses its own message, so its rows do not mix into the results of the calling
        // message.
        Message msgQuery = new Message(op);
        invokeStorage(msgQuery, m_context.getSchema().getValuesTableByName(op.getTableName()), fw, SEGMENT_QUERY);
        return msgQuery.getResults().getClientData();
        }

    /**
    * The rows of the table that the transaction wrote.
    */
    protected static Set getSessionKeys(Transaction tx, String sTable)
        {
        // Returns null when the session has no entry for the table.
        return (Set) tx.getSession().getSyntheticKeyMap().get(sTable);
        }

    // ----- storage steps ----------------------------------------------------

    /**
    * The row's version that the transaction sees: its own, else the one
    * committed last; null if there is none.
    */
    protected static Object readVisible(Operation op, SyntheticKey synKey)
        {
        TableInfo       info   = new TableInfoImpl(op.getTableName(), op.getServiceName());
        XidSyntheticKey keyOwn = new XidSyntheticKey(synKey, op.getXid());
        // The transaction's own uncommitted version comes first, so it reads its own writes.
        if (s_storage.contains(info, keyOwn))
            {
            return s_storage.read(info, keyOwn);
            }
        LocalMemberState state = LocalMemberState.getMemberState(op.getServiceName());
        // Otherwise the version index gives the writer of the version visible at the current write
        // version. The value read may be NIL for a removed row.
        TransactionId    xid   = state.ensureLocalPartitionState(synKey.getPartition())
                .ensureVersionIndex(op.getTableName()).getXid(synKey, state.getCurrentWriteVersion());
        return xid == null ? null : s_storage.read(info, new XidSyntheticKey(synKey, xid));
        }

    /**
    * Gives each new natural key its row: the next index of its partition.
    */
    protected static class EnsureKeys
            implements Component
        {
        public Message invoke(Message msg)
            {
            Operation op = msg.getOperation();
            for (Iterator iter = ((Set) msg.getContext()).iterator(); iter.hasNext(); )
                {
                BinaryEntry entry = (BinaryEntry) iter.next();
                // Only new keys get a row; an existing entry keeps its SyntheticKey.
                if (!entry.isPresent())
                    {
                    int                 iPartition = entry.getContext().getKeyPartition(entry.getBinaryKey());
                    LocalPartitionState state      = LocalMemberState.getMemberState(op.getServiceName())
                            .ensureLocalPartitionState(iPartition);
                    // Row indexes are counted per partition. The key index maps the new index back
                    // to the natural key.
                    long                lIndex     = state.nextKeyIndex();
                    state.getKeyIndex(op.getTableName()).add(lIndex, entry.getKey());
                    entry.setValue(new SyntheticKey(iPartition, lIndex));
                    }
                }
            return msg;
            }
        }

    /**
    * Takes the write locks of the rows for the transaction, all of them or
    * none; binds the natural keys newly locked and the write version.
    */
    protected static class Lock
            implements Component
        {
        /**
         * Must run after EnsureKeys, because each entry's value is cast to SyntheticKey.
         */
        public Message invoke(Message msg)
            {
            Operation   op        = msg.getOperation();
            TableInfo   info      = new TableInfoImpl(op.getTableName(), op.getServiceName());
            LockManager mgr       = new LockManager();
            Set         setLocked = new HashSet();
            Set         setEntries = (Set) msg.getContext();
            try
                {
                for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
                    {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // Only keys whose lock this call newly took are recorded; locks held before
                    // are not released on failure.
                    if (mgr.acquireLock(op.getXid(), info, (SyntheticKey) entry.getValue()))
                        {
                        setLocked.add(entry.getKey());
                        }
                    }
                }
            catch (IllegalStateException e)
                {
                // If any lock fails, the locks taken here are undone before the exception is
                // rethrown, so no partial set stays locked.
                for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
                    {
                    Map.Entry entry = (Map.Entry) iter.next();
                    if (setLocked.contains(entry.getKey()))
                        {
                        mgr.unlock(info, (SyntheticKey) entry.getValue());
                        }
                    }
                throw e;
                }
            msg.bind(NEWLY_LOCKED, setLocked);
            // The write version is captured as it stands when the locks are held.
            msg.bind("write-version", Long.valueOf(LocalMemberState.getMemberState(op.getServiceName()).getCurrentWriteVersion()));
            return msg;
            }
        }

    /**
    * Releases the rows newly locked for a write that was not made (its
    * predicate failed).
    */
    protected static class UnlockUnmodified
            implements Component
        {
        public Message invoke(Message msg)
            {
            Operation op        = msg.getOperation();
            TableInfo info      = new TableInfoImpl(op.getTableName(), op.getServiceName());
            // The binding is removed here so that it does not carry into later steps.
            Set       setLocked = (Set) msg.removeBinding(NEWLY_LOCKED);
            for (Iterator iter = ((Set) msg.getContext()).iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                // A lock held before this write, or a row that was written, stays locked.
                if (setLocked.contains(entry.getKey()) && !msg.getResults().wasRowModified(op.getTableName(), entry.getKey()))
                    {
                    new LockManager().unlock(info, (SyntheticKey) entry.getValue());
                    }
                }
            return msg;
            }
        }

    /**
    * Takes the row's lock if it is free, without waiting; binds
    * "newly-locked" for StorageUnlock.
    */
    protected static class LockTry
            implements Component
        {
        public Message invoke(Message msg)
            {
            Operation op     = msg.getOperation();
            // Runs once per entry, so the context holds a single entry.
            Map.Entry entry  = (Map.Entry) ((Set) msg.getContext()).iterator().next();
            boolean   fNewly = false;
            // A null value means the key has no row yet, so there is nothing to lock.
            if (entry.getValue() != null)
                {
                try
                    {
                    fNewly = new LockManager().acquireLock(op.getXid(),
                            new TableInfoImpl(op.getTableName(), op.getServiceName()), (SyntheticKey) entry.getValue());
                    }
                catch (IllegalStateException e)
                    {
                    // another transaction holds it; the read goes on without it
                    }
                }
            msg.bind("newly-locked", Boolean.valueOf(fNewly));
            return msg;
            }
        }

    /**
    * Adds the rows' visible values, by natural key, to the results.
    */
    protected static class Read
            implements Component
        {
        public Message invoke(Message msg)
            {
            for (Iterator iter = ((Set) msg.getContext()).iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                // Keys with no row are skipped, and so are rows whose visible value is null or NIL
                // (removed).
                if (entry.getValue() != null)
                    {
                    Object oValue = readVisible(msg.getOperation(), (SyntheticKey) entry.getValue());
                    if (oValue != null && !Storage.NIL.equals(oValue))
                        {
                        msg.getResults().addClientData(entry.getKey(), oValue);
                        }
                    }
                }
            return msg;
            }
        }

    /**
    * For a put or a removal, adds the rows' values as the transaction saw
    * them before the write to the results.
    */
    protected static class ReadPrevious
            extends Read
        {
        public Message invoke(Message msg)
            {
            Operation op = msg.getOperation();
            // Other mutating operations skip the previous-value read.
            return op instanceof PutOperation || op instanceof RemoveOperation ? super.invoke(msg) : msg;
            }
        }

    /**
    * Runs the operation's processor against the row as the transaction sees
    * it; a change is written as a put (of NIL for a removal), else the row's
    * new lock is released.
    */
    protected static class Invoke
            implements Component
        {
        public Message invoke(Message msg)
            {
            Operation                   op    = msg.getOperation();
            InvocableMap.EntryProcessor agent = op instanceof InvokeKeyOperation
                    ? ((InvokeKeyOperation) op).getEntryProcessor() : ((InvokeFilterOperation) op).getEntryProcessor();
            Map.Entry                   entry = (Map.Entry) ((Set) msg.getContext()).iterator().next();
            Object                      oValue = readVisible(op, (SyntheticKey) entry.getValue());
            // A NIL row is shown to the processor as absent.
            RowEntry                    row   = new RowEntry(entry.getKey(), Storage.NIL.equals(oValue) ? null : oValue);

            // The processor's result is returned per key, whether or not the row changed.
            msg.getResults().addClientData(entry.getKey(), agent.process(row));

            // NEWLY_LOCKED is removed in both branches, so it does not leak into the next entry's
            // run.
            boolean fNewly = ((Set) msg.removeBinding(NEWLY_LOCKED)).contains(entry.getKey());
            if (row.isChanged())
                {
                PutOperation opPut = new PutOperation(op.getServiceName());
                opPut.setTableName(op.getTableName());
                opPut.setXid(op.getXid());
                opPut.setAutoCommit(op.isAutoCommit());
                opPut.addKey(entry.getKey());
                // A removal, or a value set to null, is written as NIL.
                opPut.setValue(row.isPresent() ? row.getValue() : Storage.NIL);

                Message msgPut = new Message(opPut);
                msgPut.setContext(msg.getContext());
                // The write version bound by Lock moves over to the put's message.
                msgPut.bind("write-version", msg.removeBinding("write-version"));
                msg.getResults().combine(new StorageWrite().invoke(msgPut).getResults());
                }
            else
                {
                // StorageUnlock expects a Boolean under "newly-locked", not the set.
                msg.bind("newly-locked", Boolean.valueOf(fNewly));
                new StorageUnlock().invoke(msg);
                }
            return msg;
            }
        }

    /**
    * Records each row version at the commit version in its partition's
    * version index.
    */
    protected static class AddVersion
            implements Component
        {
        public Message invoke(Message msg)
            {
            UpdateCommitVersionOperation op    = (UpdateCommitVersionOperation) msg.getOperation();
            LocalMemberState             state = LocalMemberState.getMemberState(op.getServiceName());
            for (Iterator iter = ((Set) msg.getContext()).iterator(); iter.hasNext(); )
                {
                // Values-table keys are XidSyntheticKeys; the row key without the xid indexes the
                // version.
                XidSyntheticKey key    = (XidSyntheticKey) ((Map.Entry) iter.next()).getKey();
                SyntheticKey    synKey = new SyntheticKey(key.getKey());
                state.ensureLocalPartitionState(synKey.getPartition()).ensureVersionIndex(op.getTableName())
                        .addVersion(synKey, op.getVersion(), key.getXid());
                }
            return msg;
            }
        }

    /**
    * Makes the commit version current (never lowering it), which shows the
    * transaction's writes, then releases its rows.
    */
    protected static class Release
            implements Component
        {
        public Message invoke(Message msg)
            {
            Operation        op       = msg.getOperation();
            TableInfo        info     = new TableInfoImpl(op.getTableName(), op.getServiceName());
            LocalMemberState state    = LocalMemberState.getMemberState(op.getServiceName());
            long             lVersion = ((Long) msg.getBinding(COMMIT_VERSION)).longValue();
            for (Iterator iter = ((Set) msg.getContext()).iterator(); iter.hasNext(); )
                {
                InvocableMap.Entry entry  = (InvocableMap.Entry) iter.next();
                XidSyntheticKey    key    = (XidSyntheticKey) entry.getKey();
                SyntheticKey       synKey = new SyntheticKey(key.getKey());
                state.ensureLocalPartitionState(synKey.getPartition()).getDependencyManager()
                        .commitVersionDependency(key.getXid(), Math.max(lVersion, state.getCurrentWriteVersion()));
                new LockManager().unlock(info, synKey);
                if (entry.isPresent())
                    {
                    // written again without the write version, which only an open write's backup locks at
                    entry.setValue(entry.getValue());
                    }
                }
            return msg;
            }
        }

    /**
    * Adds the values entries that the filter selected, by natural key, to
    * the results.
    */
    protected static class Query
            implements Component
        {
        public Message invoke(Message msg)
            {
            Operation op   = msg.getOperation();
            TableInfo info = new TableInfoImpl(op.getTableName(), op.getServiceName());
            for (Iterator iter = ((Set) msg.getContext()).iterator(); iter.hasNext(); )
                {
                Map.Entry entry = (Map.Entry) iter.next();
                // Values-table keys are mapped back to natural keys for the client.
                msg.getResults().addClientData(XidManager.getNaturalKey((XidSyntheticKey) entry.getKey(), info),
                        entry.getValue());
                }
            return msg;
            }
        }

    // ----- inner class: RowEntry --------------------------------------------

    /**
    * A row as a processor sees it: its natural key and visible value.
    */
    protected static class RowEntry
            extends SimpleMapEntry
            implements InvocableMap.Entry
        {
        public RowEntry(Object oKey, Object oValue)
            {
            super(oKey, oValue);
            }

        /**
         * Any setValue marks the row changed, even one that sets the same value.
         */
        public Object setValue(Object oValue)
            {
            m_fChanged = true;
            return super.setValue(oValue);
            }

        /**
         * A null value means absent, so a processor cannot store null as a value.
         */
        public boolean isPresent()
            {
            return getValue() != null;
            }

        public void remove(boolean fSynthetic)
            {
            // Removing sets the value to null, which isChanged reports and Invoke writes as NIL.
            setValue(null);
            }

        public boolean isChanged()
            {
            return m_fChanged;
            }

        private boolean m_fChanged;
        }

    // ----- inner class: StorageProcessor --------------------------------------

    /**
    * Runs the storage steps of a segment against one partition's entries, on
    * their owner; its result, under the first entry's key, is the steps'
    * Results.
    */
    public static class StorageProcessor
            implements InvocableMap.EntryProcessor, ExternalizableLite
        {
        public StorageProcessor()
            {
            }

        public StorageProcessor(Message msg, int nSegment)
            {
            m_msg      = msg;
            m_nSegment = nSegment;
            }

        public Object process(InvocableMap.Entry entry)
            {
            // The result for a single entry is the same Results that processAll returns.
            return processAll(Collections.singleton(entry)).values().iterator().next();
            }

        /**
        * Run the steps; a read or an invocation runs them once per entry. An
        * exception ends them and is kept in the results.
        */
        public Map processAll(Set setEntries)
            {
            // Each run starts with a fresh message that carries only the operation and the
            // bindings.
            Message     msg    = new Message(m_msg.getOperation());
            Component[] aStep  = SEGMENTS[m_nSegment];
            // Fetch and invoke rerun every step per entry; other segments run once over the whole
            // set.
            boolean     fEach  = m_nSegment == SEGMENT_FETCH || m_nSegment == SEGMENT_INVOKE;
            msg.addBindings(m_msg.getBindings());
            try
                {
                for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
                    {
                    msg.setContext(fEach ? Collections.singleton(iter.next()) : setEntries);
                    for (int i = 0; i < aStep.length; i++)
                        {
                        msg = aStep[i].invoke(msg);
                        }
                    if (!fEach)
                        {
                        break;
                        }
                    }
                }
            catch (RuntimeException e)
                {
                // The first exception stops the remaining entries. Effects already made stay, and
                // the exception is returned in the results.
                msg.getResults().setException(e);
                }
            // setEntries must not be empty, since its first key carries the result.
            return Collections.singletonMap(((Map.Entry) setEntries.iterator().next()).getKey(), msg.getResults());
            }

        public void readExternal(DataInput in)
                throws IOException
            {
            // The read order must match the order in writeExternal.
            m_msg      = (Message) ExternalizableHelper.readExternalizableLite(in);
            m_nSegment = ExternalizableHelper.readInt(in);
            }

        public void writeExternal(DataOutput out)
                throws IOException
            {
            ExternalizableHelper.writeExternalizableLite(out, m_msg);
            ExternalizableHelper.writeInt(out, m_nSegment);
            }

        /**
        * The operation and bindings to run the steps with.
        */
        private Message m_msg;

        private int m_nSegment;
        }

    // ----- constants ------------------------------------------------------

    /**
    * The binding of a commit's version.
    */
    public static final String COMMIT_VERSION = "commit-version";

    /**
    * The binding of the natural keys newly locked by the Lock step.
    */
    protected static final String NEWLY_LOCKED = "newly-locked-keys";

    /**
     * These constants index SEGMENTS and must match the order of its rows. Within a row, order
     * matters: EnsureKeys comes before Lock, and StorageWrite before UnlockUnmodified. The shown
     * steps keep no fields, so one instance serves all calls.
     */
    protected static final int SEGMENT_WRITE          = 0;
    protected static final int SEGMENT_FETCH          = 1;
    protected static final int SEGMENT_INVOKE         = 2;
    protected static final int SEGMENT_COMMIT_VERSION = 3;
    protected static final int SEGMENT_RELEASE        = 4;
    protected static final int SEGMENT_ROLLBACK       = 5;
    protected static final int SEGMENT_QUERY          = 6;
    protected static final int SEGMENT_SIZE           = 7;

    /**
    * The steps of each segment.
    */
    protected static final Component[][] SEGMENTS =
        {
        {new EnsureKeys(), new Lock(), new ReadPrevious(), new StorageWrite(), new UnlockUnmodified()},
        {new LockTry(), new Read(), new StorageUnlock()},
        {new EnsureKeys(), new Lock(), new Invoke()},
        {new UpdateVersionDependencies(), new AddVersion()},
        {new Release()},
        {new StorageRollback()},
        {new Query()},
        {new StorageSize()},
        };

    /**
    * The row versions held by this member.
    */
    private static final Storage s_storage = new StorageImpl();

    // ----- data members ---------------------------------------------------

    private final ServiceContext m_context;
    }
