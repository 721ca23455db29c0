package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberJoined;

/**
 * Tells the cluster service that a member has joined the cluster.
 */
public class ClusterService$NotifyMemberJoined
        extends    Grid$NotifyMemberJoined
    {
    // Default constructor
    public ClusterService$NotifyMemberJoined()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NotifyMemberJoined(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NotifyMemberJoined".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NotifyMemberJoined();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    }
