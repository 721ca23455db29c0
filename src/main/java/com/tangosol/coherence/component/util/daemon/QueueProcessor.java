package com.tangosol.coherence.component.util.daemon;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.Daemon;
import com.tangosol.coherence.component.util.Queue;

/**
 * A daemon that processes the items put on its queue.
 */
public abstract class QueueProcessor
        extends    Daemon
    {
    // ---- Fields declarations ----

    /**
     * Property Queue
     */
    private Queue __m_Queue;

    // Initializing constructor
    public QueueProcessor(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    public Queue getQueue()
        {
        return __m_Queue;
        }

    protected void setQueue(Queue queue)
        {
        __m_Queue = queue;
        }

    /**
     * Create the queue; the base creates the child registered as "Queue".
     */
    protected Queue instantiateQueue()
        {
        // Subclasses override this: PacketPublisher returns its existing InQueue child, and
        // PacketReceiver returns null because it has no queue.
        return (Queue) _newChild("Queue");
        }

    public void onInit()
        {
        // The queue is set before the base onInit runs, so getQueue() already returns it during
        // the base initialization.
        setQueue(instantiateQueue());
        super.onInit();
        }
    }
