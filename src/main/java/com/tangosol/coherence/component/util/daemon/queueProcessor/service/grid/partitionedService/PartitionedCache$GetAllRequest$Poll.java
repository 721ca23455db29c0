/*
 * Poll child component of the get-all request that adds nothing beyond its key-set poll base apart
 * from construction and class lookup. The request registers it under the child name "Poll".
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.distributedCacheRequest.KeySetRequest$Poll;

public class PartitionedCache$GetAllRequest$Poll
        extends KeySetRequest$Poll {
    public PartitionedCache$GetAllRequest$Poll() {
        this(null, null, true);
    }

    public PartitionedCache$GetAllRequest$Poll(String sName, Component compParent, boolean fInit) {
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

    public static Class get_CLASS() {
        try {
            return Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/partitionedService/PartitionedCache$GetAllRequest$Poll".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static Component get_Instance() {
        return new PartitionedCache$GetAllRequest$Poll();
    }

    private final Component get_Module() {
        // Goes up two levels, from the poll to its request and on to the request's parent.
        return get_Parent().get_Parent();
    }
}
