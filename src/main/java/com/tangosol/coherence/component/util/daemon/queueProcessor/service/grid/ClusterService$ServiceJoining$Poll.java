package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;

import java.util.Iterator;

/**
 * Waits for all members to take a ServiceJoining, then answers the join
 * request.
 */
public class ClusterService$ServiceJoining$Poll
        extends    Poll
    {
    // Default constructor
    public ClusterService$ServiceJoining$Poll()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$ServiceJoining$Poll(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceJoining$Poll".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$ServiceJoining$Poll();
        }
    
    private final Component get_Module()
        {
        return get_Parent().get_Parent();
        }
    
    protected void onCompletion()
        {
        ClusterService                service = (ClusterService) getService();
        ClusterService$ServiceJoining msg     = (ClusterService$ServiceJoining) get_Parent();
        for (Iterator iter = service.getPendingServiceJoining().iterator(); iter.hasNext(); )
            {
            if (iter.next() == msg)
                {
                service.unregisterServiceJoining(msg);
                break;
                }
            }
        
        Grid$Response msgResponse = (Grid$Response) service.instantiateMessage("Response");
        msgResponse.respondTo(msg.getRequestMessage());
        service.send(msgResponse);
        super.onCompletion();
        }
    }
