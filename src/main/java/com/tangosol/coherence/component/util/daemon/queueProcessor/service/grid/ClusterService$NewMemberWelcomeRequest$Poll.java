package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;

/**
 * Waits for the welcomes of the members of the cluster; once all are in, this
 * member has joined.
 */
public class ClusterService$NewMemberWelcomeRequest$Poll
        extends    Poll
    {
    // Default constructor
    public ClusterService$NewMemberWelcomeRequest$Poll()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NewMemberWelcomeRequest$Poll(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberWelcomeRequest$Poll".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NewMemberWelcomeRequest$Poll();
        }
    
    private final Component get_Module()
        {
        return get_Parent().get_Parent();
        }
    
    protected void onCompletion()
        {
        ClusterService service = (ClusterService) getService();
        if (service.getState() == ClusterService.STATE_JOINING && service.getThisMember() != null)
            {
            service.setState(ClusterService.STATE_JOINED);
            }
        super.onCompletion();
        }
    }
