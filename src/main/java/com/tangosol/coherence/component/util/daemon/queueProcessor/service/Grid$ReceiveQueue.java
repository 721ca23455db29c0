package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.QueueProcessor$Queue;
import com.tangosol.util.RecyclingLinkedList;

/**
 * The queue of messages received by the service.
 */
public class Grid$ReceiveQueue
        extends    QueueProcessor$Queue
    {
    public Grid$ReceiveQueue(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        // The element list is set after __initPrivate and before the queue is marked constructed,
        // so it is in place before first use.
        setElementList(new RecyclingLinkedList());
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$ReceiveQueue.class;
        }
    }
