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
    // ---- Fields declarations ----
    
    /**
     * The Component's children classes keyed by name.
     */
    private static ListMap __mapChildren;
    
    static
        {
        __initStatic();
        }
    
    // Default constructor
    public Grid$EventDispatcher()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$EventDispatcher(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }
    
    // Main initializer
    public void __init()
        {
        // private initialization
        __initPrivate();
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Static initializer: the children classes
    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Queue", QueueProcessor$Queue.get_CLASS());
        }
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$EventDispatcher".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }
    
    public static Component get_Instance()
        {
        return new Grid$EventDispatcher();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public synchronized void start()
        {
        setThreadName(((Grid) get_Module()).getServiceName() + ":EventDispatcher");
        super.start();
        }
    
    protected void onNotify()
        {
        for (Runnable task; (task = (Runnable) getQueue().removeNoWait()) != null; )
            {
            task.run();
            }
        }
    }
