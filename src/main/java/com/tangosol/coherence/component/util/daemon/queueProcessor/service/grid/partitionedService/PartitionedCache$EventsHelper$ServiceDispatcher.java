package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.net.PartitionedService;
import com.tangosol.net.events.EventInterceptor;
import com.tangosol.net.events.PartitionedServiceDispatcher;
import com.tangosol.net.events.internal.ServiceDispatcher;

import java.util.Set;

/**
 * Adapts a ServiceDispatcher to the PartitionedServiceDispatcher interface,
 * and routes interceptor changes through the service's continuations.
 */
public class PartitionedCache$EventsHelper$ServiceDispatcher
        extends    Util
        implements PartitionedServiceDispatcher
    {
    // ---- Fields declarations ----

    /**
     * Property Dispatcher
     */
    private ServiceDispatcher __m_Dispatcher;

    // Initializing constructor
    public PartitionedCache$EventsHelper$ServiceDispatcher(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$EventsHelper$ServiceDispatcher.class;
        }

    /**
     * The change is not applied to the dispatcher here. It is wrapped as a message of the
     * service's continuations and started with proceed(null). setDispatcher must be called first,
     * or getDispatcher() returns null and this throws NullPointerException.
     */
    public void addEventInterceptor(String sIdent, EventInterceptor interceptor, Set setTypes, boolean fFirst)
        {
        ((PartitionedCache) getService()).getContinuations()
                .wrapAsMessage(getDispatcher().getAddInterceptorContinuation(sIdent, interceptor, setTypes, fFirst))
                .proceed(null);
        }

    /**
     * Routed the same way as addEventInterceptor, and needs the dispatcher set in the same way.
     */
    public void removeEventInterceptor(String sIdent)
        {
        ((PartitionedCache) getService()).getContinuations()
                .wrapAsMessage(getDispatcher().getRemoveInterceptorContinuation(sIdent)).proceed(null);
        }

    public Set getSupportedTypes()
        {
        return getDispatcher().getSupportedTypes();
        }

    public PartitionedService getService()
        {
        // This goes two levels up. The parent's parent must be the service, as the casts here and
        // in addEventInterceptor assume.
        return (PartitionedService) get_Parent().get_Parent();
        }

    public ServiceDispatcher getDispatcher()
        {
        return __m_Dispatcher;
        }

    public void setDispatcher(ServiceDispatcher dispatcher)
        {
        __m_Dispatcher = dispatcher;
        }
    }
