package com.tangosol.net.events.internal;

import com.tangosol.net.events.Event;
import com.tangosol.net.events.EventInterceptor;

import com.tangosol.run.component.EventDeathException;

import com.tangosol.util.Continuation;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java.util.concurrent.CopyOnWriteArrayList;

/**
* The ordered interceptors of a dispatcher for each of its event types.
*/
public abstract class AbstractEventDispatcher
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a dispatcher of the event types.
    */
    protected AbstractEventDispatcher(Set<Enum> setSupported)
        {
        // The types are copied, so later changes to the caller's set have no effect; the
        // LinkedHashSet keeps the caller's order.
        Set<Enum> setTypes = new LinkedHashSet<>(setSupported);
        // The keys are fixed here and only the lists change later. This lets dispatch and
        // isSubscribed read the map without a lock.
        Map<Enum, List<Map.Entry<String, EventInterceptor>>> mapInterceptors = new HashMap<>();
        for (Enum type : setTypes)
            {
            // A CopyOnWriteArrayList makes each dispatch iterate a snapshot, so interceptors added
            // or removed during a dispatch do not affect that event and cause no
            // ConcurrentModificationException.
            mapInterceptors.put(type, new CopyOnWriteArrayList<>());
            }
        m_setTypes        = Collections.unmodifiableSet(setTypes);
        m_mapInterceptors = mapInterceptors;
        }

    // ----- AbstractEventDispatcher methods --------------------------------

    /**
    * Return the event types this dispatcher supports.
    */
    public Set<Enum> getSupportedTypes()
        {
        return m_setTypes;
        }

    /**
    * Return true if an interceptor is registered for the type.
    */
    public boolean isSubscribed(Enum type)
        {
        List<Map.Entry<String, EventInterceptor>> listInterceptors =
                m_mapInterceptors.get(type);
        // An unsupported type has no list and counts as not subscribed.
        return listInterceptors != null && !listInterceptors.isEmpty();
        }

    /**
    * Return a Continuation that adds the interceptor under the id for the
    * supported types among setTypes (all if null), first or last.
    */
    public Continuation getAddInterceptorContinuation(String sId, EventInterceptor interceptor,
            Set<Enum> setTypes, boolean fFirst)
        {
        // The types are copied now, so changes to the caller's set before the continuation
        // proceeds have no effect. Null means all supported types.
        Set<Enum> setAdd = setTypes == null ? m_setTypes : new HashSet<>(setTypes);
        // Nothing is added until the continuation proceeds; the result it receives is ignored.
        return oResult -> addInterceptor(sId, interceptor, setAdd, fFirst);
        }

    /**
    * Return a Continuation that removes the interceptor with the id for every type.
    */
    public Continuation getRemoveInterceptorContinuation(String sId)
        {
        return oResult -> removeInterceptor(sId);
        }

    /**
    * Return a Continuation that dispatches the event, then proceeds the
    * continuation, if any, with the same result.
    */
    protected Continuation getEventContinuation(AbstractEvent event, Continuation continuation)
        {
        // The event is dispatched when the continuation proceeds, not when this is called.
        return oResult -> dispatch(event, continuation, oResult);
        }

    // ----- internal -------------------------------------------------------

    /**
    * Add the interceptor to the list of each supported type in setTypes.
    */
    private synchronized void addInterceptor(String sId, EventInterceptor interceptor,
            Set<Enum> setTypes, boolean fFirst)
        {
        Map.Entry<String, EventInterceptor> entry =
                new AbstractMap.SimpleImmutableEntry<>(sId, interceptor);
        // The method is synchronized so that the removeIf and the add below happen together;
        // otherwise two adds of one id could both find nothing to remove and leave duplicates.
        for (Enum type : setTypes)
            {
            List<Map.Entry<String, EventInterceptor>> listInterceptors =
                    m_mapInterceptors.get(type);
            // Unsupported types are skipped.
            if (listInterceptors != null)
                {
                // Dropping the old entry with this id keeps one entry per id per type. Re-adding
                // an id therefore moves it to the front or the end.
                listInterceptors.removeIf(entryOld -> entryOld.getKey().equals(sId));
                listInterceptors.add(fFirst ? 0 : listInterceptors.size(), entry);
                }
            }
        }

    /**
    * Remove the interceptor with the id from every list.
    */
    private synchronized void removeInterceptor(String sId)
        {
        for (List<Map.Entry<String, EventInterceptor>> listInterceptors
                : m_mapInterceptors.values())
            {
            listInterceptors.removeIf(entryOld -> entryOld.getKey().equals(sId));
            }
        }

    /**
    * Dispatch the event, then proceed the continuation, if any.
    */
    private void dispatch(AbstractEvent event, Continuation continuation, Object oResult)
        {
        List<Map.Entry<String, EventInterceptor>> listInterceptors =
                m_mapInterceptors.get(event.getType());
        if (listInterceptors != null)
            {
            // Each interceptor in the snapshot is called once, in list order.
            event.dispatch(listInterceptors.iterator());
            }
        // The continuation proceeds only after every interceptor has returned. If one throws, it
        // does not proceed.
        if (continuation != null)
            {
            continuation.proceed(oResult);
            }
        }

    // ----- inner class: AbstractEvent -------------------------------------

    /**
    * An event passed along the interceptors of its type in order.
    */
    protected abstract static class AbstractEvent
            implements Event
        {
        /**
        * Construct an event of the type.
        */
        protected AbstractEvent(Enum type)
            {
            m_type = type;
            }

        /**
        * {@inheritDoc}
        */
        public Enum getType()
            {
            return m_type;
            }

        /**
        * Call the next interceptor, if any.
        */
        public void nextInterceptor()
                throws EventDeathException
            {
            // An interceptor may call this to run the rest of the chain itself. The loop in
            // dispatch then finds the iterator exhausted, so no interceptor runs twice. Before a
            // dispatch this does nothing.
            Iterator<Map.Entry<String, EventInterceptor>> iter = m_iterInterceptors;
            if (iter != null && iter.hasNext())
                {
                iter.next().getValue().onEvent(this);
                }
            }

        /**
        * Return the type name.
        */
        public String toString()
            {
            return getClass().getSimpleName() + "(type=" + m_type + ')';
            }

        /**
        * Call each interceptor of the iterator once, in order.
        */
        private void dispatch(Iterator<Map.Entry<String, EventInterceptor>> iter)
            {
            // The iterator is stored so that nextInterceptor, called from within an interceptor,
            // advances the same iterator as this loop.
            m_iterInterceptors = iter;
            while (iter.hasNext())
                {
                nextInterceptor();
                }
            }

        /**
        * The event type.
        */
        private final Enum m_type;

        /**
        * The interceptors not yet called.
        */
        private Iterator<Map.Entry<String, EventInterceptor>> m_iterInterceptors;
        }

    // ----- data members ---------------------------------------------------

    /**
    * The supported event types.
    */
    private final Set<Enum> m_setTypes;

    /**
    * The interceptors of each supported type, in call order.
    */
    private final Map<Enum, List<Map.Entry<String, EventInterceptor>>> m_mapInterceptors;
    }
