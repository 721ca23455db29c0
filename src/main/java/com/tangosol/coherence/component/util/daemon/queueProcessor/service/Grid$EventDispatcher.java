package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.QueueProcessor;
import com.tangosol.coherence.component.util.daemon.QueueProcessor$Queue;
import com.tangosol.util.ListMap;

/**
 * The thread that runs the tasks of the service that must not hold up its own
 * thread, such as dispatching events, in order.
 */
public class Grid$EventDispatcher
        extends    QueueProcessor
    {
    /**
     * The Component's children classes keyed by name.
     */
    private static ListMap __mapChildren;

    static
        {
        __initStatic();
        }

    public Grid$EventDispatcher(String sName, Component compParent, boolean fInit)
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
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Queue", QueueProcessor$Queue.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return Grid$EventDispatcher.class;
        }

    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    private final Component get_Module()
        {
        return this.get_Parent();
        }

    public synchronized void start()
        {
        // The parent must be a Grid. The thread is named after its service, so a service named
        // "Cache" gives "Cache:EventDispatcher".
        setThreadName(((Grid) get_Module()).getServiceName() + ":EventDispatcher");
        super.start();
        }

    protected void onNotify()
        {
        // Drains the queue without blocking and runs each task on this thread in queue order. A
        // task that throws ends the drain, and the tasks behind it stay queued.
        for (Runnable task; (task = (Runnable) getQueue().removeNoWait()) != null; )
            {
            task.run();
            }
        }
    }
