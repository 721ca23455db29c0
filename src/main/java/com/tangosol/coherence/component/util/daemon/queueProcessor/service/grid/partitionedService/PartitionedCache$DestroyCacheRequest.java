package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage$Poll;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheRequest;
import com.tangosol.util.ListMap;

import java.util.Map;

/**
 * Tells every member of the service to drop a cache and its entries.
 */
public class PartitionedCache$DestroyCacheRequest
        extends    DistributedCacheRequest
    {
    private static ListMap __mapChildren;

    static
        {
        __initStatic();
        }

    // Initializing constructor
    public PartitionedCache$DestroyCacheRequest(String sName, Component compParent, boolean fInit)
        {
        // Passing false keeps the superclass from running __init before this object's fields are
        // set. __init then runs here once, and only when fInit is true.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        // The type is set before set_Constructed, so it is in place once the message counts as
        // constructed.
        setMessageType(62);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        // The child map is built once, when the class loads. All instances share it through
        // get_ChildClasses, so it must not be changed per message.
        __mapChildren.put("Poll", RequestMessage$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$DestroyCacheRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public void run()
        {
        ((PartitionedCache) getService()).onDestroyCacheRequest(this);
        }
    }
