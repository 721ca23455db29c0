package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberLeft;

/**
 * Tells the cluster service that a member has left the cluster.
 */
public class ClusterService$NotifyMemberLeft
        extends    Grid$NotifyMemberLeft
    {
    // Default constructor
    public ClusterService$NotifyMemberLeft()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NotifyMemberLeft(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NotifyMemberLeft".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NotifyMemberLeft();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    }
