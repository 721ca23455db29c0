package com.tangosol.net.events.internal;

import com.tangosol.net.BackingMapContext;

import com.tangosol.net.events.BackingMapDispatcher;

import com.tangosol.util.BinaryEntry;
import com.tangosol.util.Continuation;
import com.tangosol.util.InvocableMap;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
* The entry and invocation events of one cache's storage on this member.
*/
public class StorageDispatcher
        extends AbstractEventDispatcher
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a dispatcher for the storage of the context.
    */
    public StorageDispatcher(BackingMapContext ctx)
        {
        // The supported types must be known before the instance exists, so a static helper builds
        // them; every entry and invocation type is supported.
        super(makeSupportedTypes());
        m_ctx = ctx;
        }

    // ----- StorageDispatcher methods --------------------------------------

    /**
    * Return the context of the storage.
    */
    public BackingMapContext getBackingMapContext()
        {
        return m_ctx;
        }

    /**
    * Return a Continuation that dispatches an EntryEvent for the entries,
    * then proceeds the continuation, if any.
    */
    public Continuation getEntryEventContinuation(BackingMapDispatcher.EntryEvent.Type type,
            Set setEntries, Continuation continuation)
        {
        // The event holds the set given here, not a copy, so later changes to the set show in the
        // event.
        return getEventContinuation(new EntryEvent(type, setEntries), continuation);
        }

    /**
    * Return a Continuation that dispatches an InvocationEvent for the
    * processor and entries, then proceeds the continuation, if any.
    */
    public Continuation getInvocationEventContinuation(
            BackingMapDispatcher.InvocationEvent.Type type,
            InvocableMap.EntryProcessor processor, Set setEntries, Continuation continuation)
        {
        return getEventContinuation(new InvocationEvent(type, processor, setEntries),
                continuation);
        }

    // ----- internal -------------------------------------------------------

    /**
    * Return every entry and invocation event type.
    */
    private static Set<Enum> makeSupportedTypes()
        {
        // A LinkedHashSet keeps the entry types before the invocation types, each in declaration
        // order.
        Set<Enum> setTypes = new LinkedHashSet<>();
        setTypes.addAll(Arrays.asList(BackingMapDispatcher.EntryEvent.Type.values()));
        setTypes.addAll(Arrays.asList(BackingMapDispatcher.InvocationEvent.Type.values()));
        return setTypes;
        }

    // ----- inner class: EntryEvent ----------------------------------------

    /**
    * A change to entries of the storage.
    */
    private static class EntryEvent
            extends AbstractEvent
            implements BackingMapDispatcher.EntryEvent
        {
        /**
        * Construct an EntryEvent of the type for the entries.
        */
        EntryEvent(BackingMapDispatcher.EntryEvent.Type type, Set<BinaryEntry> setEntries)
            {
            super(type);
            // The set is kept as given, not copied; handlers see any later change the caller makes
            // to it.
            m_setEntries = setEntries;
            }

        /**
        * {@inheritDoc}
        */
        public Set<BinaryEntry> getEntrySet()
            {
            return m_setEntries;
            }

        /**
        * Return the type and the entries.
        */
        public String toString()
            {
            // Every entry is printed, so the text grows with the size of the set.
            return "EntryEvent(type=" + getType() + ", entries=" + m_setEntries + ')';
            }

        /**
        * The entries.
        */
        private final Set<BinaryEntry> m_setEntries;
        }

    // ----- inner class: InvocationEvent -----------------------------------

    /**
    * An invocation of an EntryProcessor against entries of the storage.
    */
    private static class InvocationEvent
            extends AbstractEvent
            implements BackingMapDispatcher.InvocationEvent
        {
        /**
        * Construct an InvocationEvent of the type for the processor and entries.
        */
        InvocationEvent(BackingMapDispatcher.InvocationEvent.Type type,
                InvocableMap.EntryProcessor processor, Set<BinaryEntry> setEntries)
            {
            super(type);
            m_processor  = processor;
            // Neither the processor nor the set is copied; the event shows them as they are when
            // read.
            m_setEntries = setEntries;
            }

        /**
        * {@inheritDoc}
        */
        public InvocableMap.EntryProcessor getProcessor()
            {
            return m_processor;
            }

        /**
        * {@inheritDoc}
        */
        public Set<BinaryEntry> getEntrySet()
            {
            return m_setEntries;
            }

        /**
        * The processor.
        */
        private final InvocableMap.EntryProcessor m_processor;

        /**
        * The entries.
        */
        private final Set<BinaryEntry> m_setEntries;
        }

    // ----- data members ---------------------------------------------------

    /**
    * The context of the storage.
    */
    private final BackingMapContext m_ctx;
    }
