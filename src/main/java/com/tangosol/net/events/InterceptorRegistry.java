package com.tangosol.net.events;

import java.util.Map;

/**
 * This interface is responsible for maintaining a registration of named
 * {@link EventInterceptor} instances.
 *
 * @see EventInterceptor
 * @see EventDispatcher
 */
public interface InterceptorRegistry
    {
    // ----- InterceptorRegistry interface ----------------------------------

    /**
     * Registers the provided {@link EventInterceptor} with the registry under
     * the given identifier.
     *
     * @param sId          the name of the interceptor to register
     * @param interceptor  the {@link EventInterceptor} instance to be registered
     */
    public void registerEventInterceptor(String sId, EventInterceptor interceptor);

    /**
     * Unregisters a named {@link EventInterceptor}.
     *
     * @param sId  the name of the interceptor to unregister
     */
    public void unregisterEventInterceptor(String sId);

    /**
     * Return a map of {@link EventInterceptor EventInterceptors} currently
     * registered with this {@link InterceptorRegistry} by their
     * registration name.
     *
     * @return  a map of registered interceptors
     */
    public Map<String, EventInterceptor> getRegisteredInterceptors();
    }
