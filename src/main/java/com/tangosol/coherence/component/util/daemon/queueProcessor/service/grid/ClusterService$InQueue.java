package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.QueueProcessor$Queue;
import com.tangosol.util.RecyclingLinkedList;

/**
 * The queue of messages for the cluster service.
 */
public class ClusterService$InQueue
        extends    QueueProcessor$Queue
    {
    public ClusterService$InQueue(String sName, Component compParent, boolean fInit)
        {
        // Passes false so the parent does not initialize; __init then runs once here, after the
        // parent is built, and only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setElementList(new RecyclingLinkedList());
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$InQueue.class;
        }
    }
