/*
 * Wraps an internal storage event dispatcher so it can serve as a BackingMapDispatcher child
 * component of the events helper. Reads such as supported types and backing-map context go
 * straight to the wrapped dispatcher. Adding or removing an interceptor does not change the
 * dispatcher directly. Instead, it takes a continuation from the dispatcher, wraps it as a message
 * through the owning service's continuations, and proceeds it. A dispatcher must be set through
 * setDispatcher before any of these methods is called.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.net.BackingMapContext;
import com.tangosol.net.events.BackingMapDispatcher;
import com.tangosol.net.events.EventInterceptor;
import com.tangosol.net.events.internal.StorageDispatcher;

import java.util.Set;

public class PartitionedCache$EventsHelper$StorageDispatcher
        extends Util
        implements BackingMapDispatcher {
    /**
     * Set by the events helper right after it creates this component. Every delegating method
     * dereferences it without a null check.
     */
    private StorageDispatcher __m_Dispatcher;

    public PartitionedCache$EventsHelper$StorageDispatcher() {
        this(null, null, true);
    }

    /**
     * The superclass is always built with initialisation off. __init runs here only when fInit is
     * true, and otherwise the caller must finish construction.
     */
    public PartitionedCache$EventsHelper$StorageDispatcher(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }

    public void __init() {
        __initPrivate();
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    /**
     * The interceptor is not added inline. The add continuation is wrapped as a message by the
     * service's continuations and then proceeded with a null result.
     */
    public void addEventInterceptor(String sIdent, EventInterceptor interceptor, Set setTypes, boolean fFirst) {
        PartitionedCache service = (PartitionedCache) get_Module();
        service.getContinuations()
                .wrapAsMessage(getDispatcher().getAddInterceptorContinuation(sIdent, interceptor, setTypes, fFirst))
                .proceed(null);
    }

    public BackingMapContext getBackingMapContext() {
        return getDispatcher().getBackingMapContext();
    }

    public StorageDispatcher getDispatcher() {
        return __m_Dispatcher;
    }

    public Set getSupportedTypes() {
        return getDispatcher().getSupportedTypes();
    }

    public static Class get_CLASS() {
        try {
            // The class name is written with slashes and turned into dots before lookup. A
            // ClassNotFoundException is rethrown as NoClassDefFoundError.
            return Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/partitionedService/PartitionedCache$EventsHelper$StorageDispatcher".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static Component get_Instance() {
        return new PartitionedCache$EventsHelper$StorageDispatcher();
    }

    /**
     * Goes up two levels, from the events helper to its parent. The interceptor methods cast that
     * grandparent to PartitionedCache.
     */
    private final Component get_Module() {
        return get_Parent().get_Parent();
    }

    /**
     * Uses the same message-wrapped continuation path as addEventInterceptor, so both kinds of
     * change reach the dispatcher the same way.
     */
    public void removeEventInterceptor(String sIdent) {
        PartitionedCache service = (PartitionedCache) get_Module();
        service.getContinuations()
                .wrapAsMessage(getDispatcher().getRemoveInterceptorContinuation(sIdent)).proceed(null);
    }

    public void setDispatcher(StorageDispatcher pDispatcher) {
        __m_Dispatcher = pDispatcher;
    }
}
