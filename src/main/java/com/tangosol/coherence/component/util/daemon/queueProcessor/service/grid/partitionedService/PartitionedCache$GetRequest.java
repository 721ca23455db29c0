/*
 * Single-key request message that the service handles through onGetRequest when run. __init sets
 * its buffer usage counter to 1 and its message type, wrapping any setter exception in
 * WrapperException. A static map registers the Poll child class for creation by name.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheKeyRequest;
import com.tangosol.util.ListMap;
import com.tangosol.util.WrapperException;

import java.util.Map;

public class PartitionedCache$GetRequest
        extends DistributedCacheKeyRequest {
    private static ListMap __mapChildren;

    static {
        __initStatic();
    }

    // Default constructor
    public PartitionedCache$GetRequest() {
        this(null, null, true);
    }

    // Initializing constructor
    public PartitionedCache$GetRequest(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }

    public void __init() {
        __initPrivate();
        try {
            setBufferUsageCounter(1);
            // The message type set here identifies this request kind; it differs from the get-all
            // request's type.
            setMessageType(59);
        } catch (Exception e) {
            throw new WrapperException(e);
        }
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    // Static initializer
    private static void __initStatic() {
        // state initialization: static initializer and static variable initializations
        com.tangosol.util.ListMap mapChildren = new ListMap();
        // This "Poll" key must match the child name that child creation uses.
        mapChildren.put("Poll", PartitionedCache$GetRequest$Poll.get_CLASS());
        __mapChildren = mapChildren;
    }

    public static Class get_CLASS() {
        try {
            return Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/partitionedService/PartitionedCache$GetRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected Map get_ChildClasses() {
        return __mapChildren;
    }

    public static Component get_Instance() {
        return new PartitionedCache$GetRequest();
    }

    // Accessor for the property "$Module"
    private final Component get_Module() {
        // One level up, giving the enclosing service.
        return get_Parent();
    }

    public void run() {
        ((PartitionedCache) getService()).onGetRequest(this);
    }
}
