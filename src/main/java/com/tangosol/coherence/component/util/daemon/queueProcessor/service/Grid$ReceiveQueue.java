package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.QueueProcessor$Queue;
import com.tangosol.util.RecyclingLinkedList;
import com.tangosol.util.WrapperException;

/**
 * The queue of messages received by the service.
 */
public class Grid$ReceiveQueue
        extends    QueueProcessor$Queue
    {
    // Default constructor
    public Grid$ReceiveQueue()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$ReceiveQueue(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$ReceiveQueue".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$ReceiveQueue();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    }
