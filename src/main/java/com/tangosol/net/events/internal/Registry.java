package com.tangosol.net.events.internal;

import com.tangosol.net.Cluster;

import com.tangosol.net.events.EventDispatcher;
import com.tangosol.net.events.EventInterceptor;
import com.tangosol.net.events.InterceptorRegistry;

import com.tangosol.util.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* The interceptors and dispatchers of a cluster, each interceptor introduced
* to each dispatcher.
*/
public class Registry
        implements InterceptorRegistry, Disposable
    {
    // ----- factory --------------------------------------------------------

    /**
    * Return the Registry kept as a resource of the cluster, creating it if needed.
    */
    public static synchronized Registry ensureRegistry(Cluster cluster)
        {
        // The lock on Registry.class stops two threads from each creating and registering a
        // Registry for one cluster.
        Registry registry = (Registry) cluster.getResource(NAME);
        if (registry == null)
            {
            registry = new Registry();
            cluster.registerResource(NAME, registry);
            }
        return registry;
        }

    // ----- InterceptorRegistry interface ----------------------------------

    /**
    * Register the interceptor and introduce it to every registered dispatcher.
    */
    public void registerEventInterceptor(String sId, EventInterceptor interceptor)
        {
        List<EventDispatcher> listDispatchers;
        synchronized (this)
            {
            // A duplicate id throws and leaves the interceptor already registered in place.
            if (m_mapInterceptors.containsKey(sId))
                {
                throw new IllegalArgumentException("interceptor already registered: " + sId);
                }
            m_mapInterceptors.put(sId, interceptor);
            // The dispatchers are copied under the lock and introduced outside it, so the lock is
            // not held while interceptor code runs.
            listDispatchers = new ArrayList<>(m_setDispatchers);
            }

        for (EventDispatcher dispatcher : listDispatchers)
            {
            interceptor.introduceEventDispatcher(sId, dispatcher);
            }
        }

    /**
    * Unregister the interceptor and remove it from every registered dispatcher.
    */
    public void unregisterEventInterceptor(String sId)
        {
        List<EventDispatcher> listDispatchers;
        synchronized (this)
            {
            // An unknown id returns without touching any dispatcher.
            if (m_mapInterceptors.remove(sId) == null)
                {
                return;
                }
            listDispatchers = new ArrayList<>(m_setDispatchers);
            }

        for (EventDispatcher dispatcher : listDispatchers)
            {
            dispatcher.removeEventInterceptor(sId);
            }
        }

    /**
    * Return an unmodifiable copy of the interceptors by id.
    */
    public synchronized Map<String, EventInterceptor> getRegisteredInterceptors()
        {
        return Collections.unmodifiableMap(new LinkedHashMap<>(m_mapInterceptors));
        }

    // ----- Registry methods -----------------------------------------------

    /**
    * Register the dispatcher and introduce every registered interceptor to it.
    */
    public void registerEventDispatcher(EventDispatcher dispatcher)
        {
        Map<String, EventInterceptor> mapInterceptors;
        synchronized (this)
            {
            // A dispatcher that is already registered is not introduced again.
            if (!m_setDispatchers.add(dispatcher))
                {
                return;
                }
            // The interceptors are copied under the lock and introduced outside it, in the order
            // they were registered.
            mapInterceptors = new LinkedHashMap<>(m_mapInterceptors);
            }

        for (Map.Entry<String, EventInterceptor> entry : mapInterceptors.entrySet())
            {
            entry.getValue().introduceEventDispatcher(entry.getKey(), dispatcher);
            }
        }

    /**
    * Unregister the dispatcher.
    */
    public synchronized void unregisterEventDispatcher(EventDispatcher dispatcher)
        {
        // Interceptors already introduced to the dispatcher are not removed from it.
        m_setDispatchers.remove(dispatcher);
        }

    // ----- constants ------------------------------------------------------

    /**
    * The name of the Registry resource of a cluster.
    */
    private static final String NAME = Registry.class.getName();

    // ----- data members ---------------------------------------------------

    /**
    * The interceptors by id, in registration order.
    */
    private final Map<String, EventInterceptor> m_mapInterceptors = new LinkedHashMap<>();

    /**
    * The dispatchers, in registration order.
    */
    private final Set<EventDispatcher> m_setDispatchers = new LinkedHashSet<>();
    }
