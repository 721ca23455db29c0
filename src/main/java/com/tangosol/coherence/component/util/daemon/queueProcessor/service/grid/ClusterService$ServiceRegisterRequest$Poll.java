package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;

/**
 * Takes the id that the senior gave the service name as its result.
 */
public class ClusterService$ServiceRegisterRequest$Poll
        extends    Poll
    {
    // Default constructor
    public ClusterService$ServiceRegisterRequest$Poll()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$ServiceRegisterRequest$Poll(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceRegisterRequest$Poll".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$ServiceRegisterRequest$Poll();
        }
    
    private final Component get_Module()
        {
        return get_Parent().get_Parent();
        }
    
    public void onResponse(Message msg)
        {
        ClusterService$ServiceUpdateResponse msgResponse = (ClusterService$ServiceUpdateResponse) msg;
        int                                  nId         = msgResponse.getServiceId();
        if (nId >= 0)
            {
            ((ClusterService) getService()).ensureServiceInfo(nId, msgResponse.getServiceName(), msgResponse.getServiceType());
            setResult(Integer.valueOf(nId));
            }
        super.onResponse(msg);
        }
    }
