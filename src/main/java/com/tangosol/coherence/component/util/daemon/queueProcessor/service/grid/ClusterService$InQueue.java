package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.QueueProcessor$Queue;
import com.tangosol.util.RecyclingLinkedList;
import com.tangosol.util.WrapperException;

/**
 * The queue of messages for the cluster service.
 */
public class ClusterService$InQueue
        extends    QueueProcessor$Queue
    {
    // Default constructor
    public ClusterService$InQueue()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$InQueue(String sName, Component compParent, boolean fInit)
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
        
        // state initialization: public and protected properties
        try
            {
            setElementList(new RecyclingLinkedList());
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$InQueue".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$InQueue();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    }
