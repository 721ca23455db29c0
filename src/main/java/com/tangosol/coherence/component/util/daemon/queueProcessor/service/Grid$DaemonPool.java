package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;

/**
 * The pool of worker threads of the service.
 */
public class Grid$DaemonPool
        extends    Component
    {
    // Default constructor
    public Grid$DaemonPool()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$DaemonPool(String sName, Component compParent, boolean fInit)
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
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$DaemonPool".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$DaemonPool();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    }
