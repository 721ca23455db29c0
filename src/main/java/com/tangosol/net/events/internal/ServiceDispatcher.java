package com.tangosol.net.events.internal;

import com.tangosol.net.Member;
import com.tangosol.net.PartitionedService;

import com.tangosol.net.events.PartitionedServiceDispatcher;

import com.tangosol.util.BinaryEntry;
import com.tangosol.util.Continuation;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
* The partition transfer events of a partitioned service on this member.
*/
public class ServiceDispatcher
        extends AbstractEventDispatcher
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a dispatcher for the service.
    */
    public ServiceDispatcher(PartitionedService service)
        {
        // The dispatcher supports every TransferEvent type, in the enum's declared order.
        super(new LinkedHashSet<Enum>(
                Arrays.asList(PartitionedServiceDispatcher.TransferEvent.Type.values())));
        m_service = service;
        }

    // ----- ServiceDispatcher methods --------------------------------------

    /**
    * Return the service.
    */
    public PartitionedService getService()
        {
        return m_service;
        }

    /**
    * Return a Continuation that dispatches a TransferEvent for the
    * partition's entries of the cache, then proceeds the continuation, if any.
    */
    public Continuation getTransferEventContinuation(
            PartitionedServiceDispatcher.TransferEvent.Type type, PartitionedService service,
            String sCacheName, int iPartition, Member memberLocal, Member memberRemote,
            Set setEntries, Continuation continuation)
        {
        // The event is built now but dispatched only when the continuation proceeds.
        return getEventContinuation(new TransferEvent(type, service, sCacheName, iPartition,
                memberLocal, memberRemote, setEntries), continuation);
        }

    // ----- inner class: TransferEvent -------------------------------------

    /**
    * The transfer of a partition's entries of a cache between two members.
    */
    private static class TransferEvent
            extends AbstractEvent
            implements PartitionedServiceDispatcher.TransferEvent
        {
        /**
        * Construct a TransferEvent of the type.
        */
        TransferEvent(PartitionedServiceDispatcher.TransferEvent.Type type,
                PartitionedService service, String sCacheName, int iPartition,
                Member memberLocal, Member memberRemote, Set<BinaryEntry> setEntries)
            {
            super(type);
            m_service      = service;
            m_sCacheName   = sCacheName;
            m_iPartition   = iPartition;
            m_memberLocal  = memberLocal;
            m_memberRemote = memberRemote;
            // The set is held, not copied, so changes made to it before dispatch show in the
            // event.
            m_setEntries   = setEntries;
            }

        /**
        * {@inheritDoc}
        */
        public int getPartitionId()
            {
            return m_iPartition;
            }

        /**
        * {@inheritDoc}
        */
        public PartitionedService getPartitionService()
            {
            // This is the service given to the event, which need not be the dispatcher's
            // getService().
            return m_service;
            }

        /**
        * {@inheritDoc}
        */
        public Member getLocalMember()
            {
            return m_memberLocal;
            }

        /**
        * {@inheritDoc}
        */
        public Member getRemoteMember()
            {
            return m_memberRemote;
            }

        /**
        * {@inheritDoc}
        */
        public String getCacheName()
            {
            return m_sCacheName;
            }

        /**
        * {@inheritDoc}
        */
        public Set<BinaryEntry> getEntrySet()
            {
            return m_setEntries;
            }

        /**
        * The service.
        */
        private final PartitionedService m_service;

        /**
        * The cache name.
        */
        private final String m_sCacheName;

        /**
        * The partition.
        */
        private final int m_iPartition;

        /**
        * The local member.
        */
        private final Member m_memberLocal;

        /**
        * The member the partition comes from or goes to.
        */
        private final Member m_memberRemote;

        /**
        * The entries.
        */
        private final Set<BinaryEntry> m_setEntries;
        }

    // ----- data members ---------------------------------------------------

    /**
    * The service.
    */
    private final PartitionedService m_service;
    }
