/*
 * Poll child component of the single-key get request. It keeps the base key-request poll behaviour
 * and only makes completion synchronized.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheKeyRequest$Poll;

public class PartitionedCache$GetRequest$Poll
        extends DistributedCacheKeyRequest$Poll {
    public PartitionedCache$GetRequest$Poll() {
        this(null, null, true);
    }

    public PartitionedCache$GetRequest$Poll(String sName, Component compParent, boolean fInit) {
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
            return Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/partitionedService/PartitionedCache$GetRequest$Poll".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static Component get_Instance() {
        return new PartitionedCache$GetRequest$Poll();
    }

    private final Component get_Module() {
        // Goes up two levels, from the poll to its request and on to that request's parent.
        return get_Parent().get_Parent();
    }

    /**
     * Overrides only to add synchronized, so completion handling runs while holding this poll's
     * monitor.
     */
    protected synchronized void onCompletion() {
        super.onCompletion();
    }
}
