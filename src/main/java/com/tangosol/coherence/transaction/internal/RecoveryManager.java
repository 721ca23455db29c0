package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Session;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Member;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.NamedCache;
import com.tangosol.net.Service;
import com.tangosol.util.Base;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.extractor.IdentityExtractor;
import com.tangosol.util.extractor.KeyExtractor;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.ExtractorFilter;
import com.tangosol.util.filter.NotFilter;
import com.tangosol.util.filter.PresentFilter;
import com.tangosol.util.processor.ConditionalPut;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* The RecoveryManager is responsible for reacting to a failed member and attempting to
* {@link RecoveryHandler recover} its transactions by committing or rolling them back.
*/
public class RecoveryManager
    {
    /**
    * Initiate recovery of the {@link MemberEvent memberEvent's} departed member by spawning a
    * {@link RecoveryHandler} on the service's thread pool.
    *
    * @param memberEvent  the memberEvent indicating a departed member
    */
    public void initiateRecovery(MemberEvent memberEvent)
        {
        // Departures of the local member itself, or events that arrive once the cluster has
        // stopped running, start no recovery.
        if (!memberEvent.isLocal() && CacheFactory.getCluster().isRunning())
            {
            Service service   = memberEvent.getService();
            String  sService  = service.getInfo().getServiceName();
            ServiceContext ctx = ServiceContext.getContext(sService);

            // A service without a registered ServiceContext starts no recovery for this departure.
            if (ctx != null)
                {
                CacheFactory.log(String.format("%s %s", "RecoveryManager - Member Left:", memberEvent.getMember().toString()), 3);

                // run the recovery on another thread
                ctx.getThreadPool().execute(new RecoveryHandler(memberEvent, ctx));
                }
            }
        }

    /**
    * The RecoveryHandler waits for a small period of time and then tries to take
    * recovery ownership of the failed member using the {@link ServiceContext context's}
    * {@link Schema schema}; if successful it recovers that member's transactions.
    */
    private class RecoveryHandler
            implements Runnable
        {
        private RecoveryHandler(MemberEvent memberEvent, ServiceContext ctx)
            {
            super();
            m_event              = memberEvent;
            m_context = ctx;
            }

        /**
        * Take recovery ownership of the failed member and recover its transactions.
        */
        public void run()
            {
            try
                {
                // Every member that sees the departure runs this pause and then contends for
                // ownership below. An interrupt during the sleep falls into the catch and abandons
                // recovery on this member.
                Thread.sleep(2000);

                // Losing the race means another member already holds the recovery entry for the
                // failed member, so this handler ends without recovering anything.
                if (!attemptToTakeOwnership())
                    {
                    return;
                    }

                CacheFactory.log(String.format("%s %s", "Took recovery ownership of member:", m_event.getMember().toString()), 3);

                Member       failedMember = m_event.getMember();
                XidManager   xidMgr       = m_context.getXidManager();
                // The set holds the failed member plus every member whose recovery it owned,
                // directly or transitively, so recoveries it left unfinished are taken over here.
                Set<Member>  setMembers   = getMembersToRecover(failedMember);

                for (Member recoverMember : setMembers)
                    {
                    // A member with no block ids has no transactions to complete and is skipped,
                    // and its recovery entry is not removed here.
                    Set setBlocks = xidMgr.getBlockIds(recoverMember);

                    if (setBlocks != null)
                        {
                        recoverMember(recoverMember, setBlocks);
                        }
                    }
                }
            catch (Exception e)
                {
                // only log if there are still ownership enabled members
                if (m_context.hasOwnershipEnabledMembers())
                    {
                    // The wrapped ownership failure also ends here. Nothing is rethrown, so the
                    // failure shows only in the log, and only while ownership-enabled members
                    // remain.
                    CacheFactory.log("An exception occurred during recovery: " + e, Base.LOG_WARN);
                    CacheFactory.log(e);
                    }
                }
            }

        /**
        * Attempt to register the local member as the recovery owner of the failed member.
        *
        * @return true if the local member took recovery ownership
        */
        private boolean attemptToTakeOwnership()
            {
            // attempt to take ownership
            try
                {
                Schema schema          = m_context.getSchema();
                Member failedMember    = m_event.getMember();
                ConditionalPut processor =
                        new ConditionalPut(new NotFilter(PresentFilter.INSTANCE),
                                                     schema.getLocalMember(), true);

                // The local member is put only when the failed member has no entry yet. With the
                // return flag set, a refused put returns the existing owner and a successful one
                // returns null, so only the contender whose put lands gets true.
                return (schema.getRecoveryTable().invoke(failedMember, processor) == null);
                }
            catch (Exception e)
                {
                // Wrapping turns any failure of the invoke into an unchecked exception, which
                // run() catches and logs.
                throw new IllegalStateException(
                        String.format("%s %s : %s", "An exception occurred attempting to take recovery ownership of", m_event.getMember(), e), e);
                }
            }

        /**
        * Complete the interrupted transactions of the given member and remove its
        * recovery ownership entry.
        */
        private void recoverMember(Member member, Set setBlocks)
            {
            CacheFactory.log(String.format("%s %s", "Recovering member:", member.toString()), 5);

            // determine which XIDs are locked by the failed member
            Map<String, Map<Long, Set<XidSyntheticKey>>> mapLockedKeys = getXidsNeedingRecovery(setBlocks);

            // Transactions are completed before the recovery entry is removed. If completion
            // throws, the entry stays and still names this member as owner, so whoever recovers
            // this member later finds it through getRecoveryOwnership.
            completeTransactions(mapLockedKeys);

            // Clean up our bookkeeping info.
            m_context.getSchema().getRecoveryTable().remove(member);
            }

        /**
        * Collect all of the members to recover by starting with the failed member and then
        * recursively adding the members whose recovery it had taken ownership of.
        */
        private Set<Member> getMembersToRecover(Member failedMember)
            {
            Set<Member> setMembers = new HashSet<Member>();

            setMembers.add(failedMember);

            // Entries whose value is failedMember are the recoveries it had taken over; the
            // recursion follows those chains.
            Set<Member> setRecover = getRecoveryOwnership(failedMember);

            for (Member recoverMember : setRecover)
                {
                setMembers.addAll(getMembersToRecover(recoverMember));
                }

            return setMembers;
            }

        /**
        * Use the recovery cache to discover the members whose recovery failedMember
        * has taken ownership of.
        */
        private Set<Member> getRecoveryOwnership(Member failedMember)
            {
            // Matches on the entry value, the owning member, and returns the keys, which are the
            // members being recovered.
            return m_context.getSchema().getRecoveryTable()
                        .keySet(new EqualsFilter(IdentityExtractor.INSTANCE, failedMember));
            }

        /**
        * Determine the locked Xids in the given blocks that need recovery, returning a
        * Map keyed by logical table name.
        */
        @SuppressWarnings("unchecked")
        private Map<String, Map<Long, Set<XidSyntheticKey>>> getXidsNeedingRecovery(Set setBlocks)
            {
            Service          service            = m_event.getService();
            String           sService = service.getInfo().getServiceName();
            XidManager  xm               = m_context.getXidManager();
            Schema       sm               = m_context.getSchema();
            Set<String>      setTables          = sm.getLogicalTableNames();
            // Result shape is logical table name to xid to the locked keys of that xid. Tables
            // with no locked xids are left out, so a member with no locks gives an empty map.
            Map<String, Map<Long, Set<XidSyntheticKey>>> mapLockedKeys   = new HashMap();
            // fetch the xids that need recovery from each logical store
            for (String sTable : setTables)
                {
                TableInfo              ti  = new TableInfoImpl(sTable, sService);
                InvocableMap.EntryAggregator  agg = xm.getLockedXidsAggregator(ti);
                NamedCache             ccData         = sm.getValuesTableByName(sTable);
                // The filter and aggregator travel with the aggregate and are evaluated on the
                // storage members, where RecoveryFilter consults that member's partition state.
                Filter                 filter         = new RecoveryFilter(sService, setBlocks);
                Map<Long, Set<XidSyntheticKey>> mapKeys =
                     (Map<Long, Set<XidSyntheticKey>>) ccData.aggregate(filter, agg);
                // if xids were found add them to the recovery tasks
                if (mapKeys != null && !mapKeys.isEmpty())
                    {
                    // A null or empty aggregate result adds no entry for the table.
                    mapLockedKeys.put(sTable, mapKeys);
                    }
                }
            return mapLockedKeys;
            }

        /**
        * Run the recovery steps for each Xid, this includes checking the version cache for the end
        * state of the transaction. After this is determined commit or rollback is called.
        */
        private void completeTransactions(Map<String, Map<Long, Set<XidSyntheticKey>>> mapTableKeys)
            {
            Service service  = m_event.getService();
            String  sService = service.getInfo().getServiceName();
            for (Map.Entry<String, Map<Long, Set<XidSyntheticKey>>> entry : mapTableKeys.entrySet())
                {
                Map<Long, Set<XidSyntheticKey>> mapKeys  = entry.getValue();
                String                          sTable = entry.getKey();
                for (Map.Entry<Long, Set<XidSyntheticKey>> keysEntry : mapKeys.entrySet())
                    {
                    completeTransaction(sService, sTable, keysEntry);
                    }
                }
            }

        /**
        * Commit or roll back the transaction for the specified keys.
        */
        private void completeTransaction(String sService, String sTable, Map.Entry<Long, Set<XidSyntheticKey>> entry)
            {
            long                                  lXid     = entry.getKey();
            Set<XidSyntheticKey>                  setKeys      = entry.getValue();
            SimpleXid                             xid          = new SimpleXid(lXid);
            // This is queried before any commit or rollback here, so it reflects only what reached
            // the versions table before the failure.
            Set<Map.Entry<XidSyntheticKey, Long>> setResults = determineEndState(sService, sTable, lXid);
            Session                               session      = new Session();

            // create a transaction over a new session holding the locked keys
            session.recordSyntheticKeys(sTable, setKeys);

            Transaction tx =
                new TransactionImpl(xid, session, true, true, m_context);

            // Any versions row carrying this xid means the transaction had committed, so it is
            // committed using that row's version; only the first row's version is read. With no
            // row it is rolled back. Both outcomes are counted as recovered.
            if (setResults != null && !setResults.isEmpty())
                {
                Map.Entry<XidSyntheticKey, Long> result =setResults.iterator().next();

                tx.setCommitVersion(result.getValue());
                tx.commit();
                }
            else
                {
                tx.rollback();
                }
            // count the recovered transaction
            LocalMemberState.getMemberState(sService).getJmxStats().incrementRecoveredCount();
            }

        /**
        * Based on the content of the Version Cache at this point one can infer the end state
        * of this transaction. Look for rows with this transaction's XID and if found
        * then the transaction has committed.
        */
        private Set<Map.Entry<XidSyntheticKey, Long>> determineEndState(String sService, String sTable, long lXid)
            {
            Schema schema         = ServiceContext.getContext(sService).getSchema();
            NamedCache versionTable = schema.getVersionsTableByName(sTable);

            // The xid id taken from each key is compared with lXid. Keys that are not
            // XidSyntheticKey extract null and never match.
            return (Set<Map.Entry<XidSyntheticKey, Long>>) versionTable.entrySet(
                         new EqualsFilter(new KeyExtractor(new XidExtractor()), lXid));
            }

        private volatile MemberEvent   m_event;

        /**
        * The context of the departed member's service.
        */
        private final ServiceContext m_context;
        }

    /**
    * Implements an invocable ExternalizableLite ValueExtractor that can be used to return the Xid from a given
    * XidSyntheticKey.
    */
    public static class XidExtractor
            implements ValueExtractor, ExternalizableLite, PortableObject
        {
        /**
        * Extracts the Xid from the XidSyntheticKey.
        *
        * @param oKey The XidSyntheticKey key.
        */
        public Object extract(Object oKey)
            {
            TransactionId xid = null;

            if (oKey instanceof XidSyntheticKey)
                {
                xid = ((XidSyntheticKey) oKey).getXid();
                }

            // Input that is not an XidSyntheticKey, or a key holding no xid, yields null.
            return xid == null ? null : xid.getId();
            }

        // ----- ExternalizableLite interface -----------------------------------

        /**
        * {@inheritDoc}
        *
        * @param in  the DataInput stream to read data from in order to restore
        *            the state of this object
        *
        * @throws IOException if an I/O exception occurs
        */
        public void readExternal(DataInput in) throws IOException
            {
            }

        /**
        * {@inheritDoc}
        *
        * @param out  the DataOutput stream to write data to in order to save the
        *             state of this object
        *
        * @throws IOException if an I/O exception occurs
        */
        public void writeExternal(DataOutput out) throws IOException
            {
            }

        // ----- PortableObject interface ---------------------------------------

        public void readExternal(PofReader in) throws IOException
            {
            }

        /**
         * The extractor holds no state, so every serialization method reads and writes nothing.
         */
        public void writeExternal(PofWriter out) throws IOException
            {
            }
        }


    /**
    * The RecoveryFilter matches XidSyntheticKeys whose xid belongs to one of the given
    * blocks and on which the owning local partition has a dependency.
    */
    public static class RecoveryFilter
            extends ExtractorFilter
        {
        /**
        * Default constructor (necessary for ExternalizableLite interface)
        */
        public RecoveryFilter()
            {
            // readExternal fills this set in place, so the no-argument constructor must create it
            // before deserialization.
            m_setBlocks = new HashSet();
            }

        /**
        * Create a filter for the given service and xid blocks.
        */
        public RecoveryFilter(String sService, Set setBlocks)
            {
            super(new KeyExtractor(IdentityExtractor.INSTANCE));
            m_sService = sService;
            // The copy gives hashed block lookups, and later changes to the caller's set are not
            // seen.
            m_setBlocks = new HashSet(setBlocks);
            }

        /**
        * {@inheritDoc}
        */
        @SuppressWarnings("unchecked")
        public boolean evaluateExtracted(Object oKey)
            {
            // Every key passed here must be an XidSyntheticKey holding a SimpleXid; any other key
            // throws ClassCastException.
            XidSyntheticKey  key = (XidSyntheticKey) oKey;
            SimpleXid xid = (SimpleXid) key.getXid();

            // The block check comes first and rejects keys without touching partition state.
            if (!m_setBlocks.contains(xid.getBlockId()))
                {
                return false;
                }

            SyntheticKey synKey = new SyntheticKey(key.getKey());

            // A key passes only if the local partition holding it still records a dependency on
            // this xid.
            return LocalMemberState.getMemberState(m_sService)
                 .getLocalPartitionState(synKey.getPartition()).getDependencyManager()
                 .containsDependency(xid);
            }

        // ----- ExternalizableLite interface -----------------------------------

        /**
        * {@inheritDoc}
        *
        * @param out  the DataOutput stream to write data to in order to save the
        *             state of this object
        *
        * @throws IOException if an I/O exception occurs
        */
        public void writeExternal(DataOutput out) throws IOException
            {
            // Field order must match readExternal: superclass state, then service name, then
            // blocks.
            super.writeExternal(out);
            writeObject(out, m_sService);
            writeCollection(out, m_setBlocks);
            }

        /**
        * {@inheritDoc}
        *
        * @param in  the DataInput stream to read data from in order to restore
        *            the state of this object
        *
        * @throws IOException if an I/O exception occurs
        */
        @SuppressWarnings("unchecked")
        public void readExternal(DataInput in) throws IOException
            {
            super.readExternal(in);
            m_sService = (String) readObject(in);
            readCollection(in, m_setBlocks, null);
            }

        // ----- PortableObject interface ---------------------------------------

        /**
        * {@inheritDoc}
        */
        public void writeExternal(PofWriter out) throws IOException
            {
            super.writeExternal(out);
            // POF indices 1 and 2 must agree with readExternal(PofReader).
            out.writeString(1, m_sService);
            out.writeCollection(2, m_setBlocks);
            }

        /**
        * {@inheritDoc}
        */
        public void readExternal(PofReader in) throws IOException
            {
            super.readExternal(in);
            m_sService = in.readString(1);
            in.readCollection(2, m_setBlocks);
            }

        private String         m_sService;
        private Collection     m_setBlocks;
        }

    private volatile ServiceContext m_context;
    }
