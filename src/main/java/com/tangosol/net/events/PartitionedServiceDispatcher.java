package com.tangosol.net.events;

import com.tangosol.net.Member;
import com.tangosol.net.PartitionedService;
import com.tangosol.util.BinaryEntry;

import java.util.Set;

/**
 * A PartitionedServiceDispatcher is an {@link EventDispatcher} that is
 * responsible for dispatching events from a single {@link PartitionedService}.
 * <p>
 * For event types supported, see subinterfaces of this class.
 *
 * @see PartitionedService
 */
public interface PartitionedServiceDispatcher
        extends EventDispatcher
    {
    // ----- EventDispatcher methods ----------------------------------------

    /**
     * Return a reference to the {@link PartitionedService} associated with
     * this dispatcher.
     *
     * @return the partitioned service
     */
    public PartitionedService getService();

    // ----- event subinterfaces --------------------------------------------

    /**
     * Represents an event relating to the transfer of a partition's
     * {@link BinaryEntry} instances between two members.
     */
    public interface TransferEvent
            extends Event
        {
        // ---- enums ------------------------------------------------------

        /**
         * Represents the type of a {@link TransferEvent}.
         */
        enum Type
            {
            /**
             * Indicates the partition is departing from this member.
             */
            DEPARTING,

            /**
             * Indicates the partition has arrived at this member.
             */
            ARRIVED
            }

        // ----- TransferEvent interface ------------------------------------

        /**
         * Return the partition identifier associated with this event.
         *
         * @return the partition identifier
         */
        public int getPartitionId();

        /**
         * Return a reference to the {@link PartitionedService} associated
         * with this event.
         *
         * @return the partitioned service
         */
        public PartitionedService getPartitionService();

        /**
         * Return a reference to the local {@link Member}.
         *
         * @return the local member
         */
        public Member getLocalMember();

        /**
         * Return the remote {@link Member} the partition can be transferred
         * from or is being transferred to, depending on the type of the
         * current event.
         *
         * @return the remote member
         */
        public Member getRemoteMember();

        /**
         * Return the name of the cache associated with this event.
         *
         * @return the associated cache name
         */
        public String getCacheName();

        /**
         * Return the set of {@link BinaryEntry} instances represented by
         * this event.
         *
         * @return a set of entries
         */
        public Set<BinaryEntry> getEntrySet();
        }
    }
