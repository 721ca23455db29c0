package com.tangosol.net.events;

import com.tangosol.net.BackingMapContext;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

import java.util.Set;

/**
 * A BackingMapDispatcher is an {@link EventDispatcher} that is responsible for
 * dispatching events that occur for backing maps.
 * <p>
 * For event types supported, see subinterfaces of this class.
 *
 * @see com.tangosol.net.BackingMapContext
 */
public interface BackingMapDispatcher
        extends EventDispatcher

    {
    // ----- EventDispatcher methods ------------------------------------

    /**
     * Return the {@link BackingMapContext} for this dispatcher.
     *
     * @return the backing map context
     */
    public BackingMapContext getBackingMapContext();

    // ----- event subinterfaces --------------------------------------------

    /**
     * Represents an event relating to an invocation of an {@link
     * com.tangosol.util.InvocableMap.EntryProcessor}.
     *
     * @see InvocableMap.EntryProcessor
     */
    public interface InvocationEvent
            extends Event
        {
        // ---- enums ------------------------------------------------------

        /**
         * Represents the type of an {@link InvocationEvent}.
         */
        enum Type
            {
            /**
             * Indicates the event corresponds to an
             * {@link InvocableMap.EntryProcessor}'s processing.
             */
            EXECUTING,

            /**
             * Indicates the event corresponds to an
             * {@link InvocableMap.EntryProcessor}'s result creation.
             */
            EXECUTED
            }

        // ----- InvocationEvent interface ----------------------------------

        /**
         * Return the {@link InvocableMap.EntryProcessor} instance associated
         * with this event
         *
         * @return the entry processor
         */
        public InvocableMap.EntryProcessor getProcessor();

        /**
         * Return the set of {@link BinaryEntry} instances represented by
         * this event.
         *
         * @return a set of entries
         */
        public Set<BinaryEntry> getEntrySet();
        }

    /**
     * Represents an event relating to changes in the backing-map data.
     */
    public interface EntryEvent
            extends Event
        {
        // ---- enums ------------------------------------------------------

        /**
         * Represents the type of an {@link EntryEvent}.
         */
        enum Type
            {
            /**
             * Indicates the entry is being inserted into this map.
             */
            INSERTING,

            /**
             * Indicates the entry was inserted into the map.
             */
            INSERTED,

            /**
             * Indicates the entry is being updated.
             */
            UPDATING,

            /**
             * Indicates the entry was updated in the map.
             */
            UPDATED,

            /**
             * Indicates the entry is being removed from the map.
             */
            REMOVING,

            /**
             * Indicates the entry was removed from the map.
             */
            REMOVED
            }

        // ----- EntryEvent interface -------------------------------------

        /**
         * Return the set of {@link BinaryEntry} instances represented by
         * this event.
         *
         * @return a set of BinaryEntry's representing the entries which are
         *         the subject of this event
         */
        public Set<BinaryEntry> getEntrySet();
        }
    }
