package com.tangosol.net.events;

import java.util.Set;

/**
 * An EventDispatcher is responsible for managing and dispatching events
 * related to a cohesive set of activities or operations.
 *
 * @see InterceptorRegistry
 * @see EventInterceptor
 */
public interface EventDispatcher
    {
    /**
     * Add the specified {@link EventInterceptor} to this EventDispatcher
     * registering it against any of the event types supported by the {@link
     * EventDispatcher#getSupportedTypes() dispatcher}.
     *
     * @param sIdentifier  the identifier to associate with this interceptor
     * @param interceptor  the interceptor to add
     * @param setTypes     the set of event types for which this interceptor
     *                     is being registered
     * @param fFirst       {@code true} to indicate this interceptor should
     *                     be processed first in the list of interceptors
     */
    public void addEventInterceptor(String sIdentifier, EventInterceptor interceptor, Set<Enum> setTypes, boolean fFirst);

    /**
     * Remove the interceptor associated with the supplied {@code sIdentifier}.
     *
     * @param sIdentifier  the identifier identifying the interceptor to be removed
     */
    public void removeEventInterceptor(String sIdentifier);

    /**
     * The set of event types supported by this dispatcher.
     *
     * @return the set of supported event types
     */
    public Set<Enum> getSupportedTypes();
    }
