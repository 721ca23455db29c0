package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.util.WrapperException;

/**
 * The answer of the senior to an announcing member: it goes on to request an id.
 */
public class ClusterService$NewMemberAnnounceReply
        extends    DiscoveryMessage
    {
    // Default constructor
    public ClusterService$NewMemberAnnounceReply()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NewMemberAnnounceReply(String sName, Component compParent, boolean fInit)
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
            setMessageType(102);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberAnnounceReply".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NewMemberAnnounceReply();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        if (service.getState() == ClusterService.STATE_ANNOUNCE)
            {
            service.setRequestMember(service.getAnnounceMember());
            service.resetBroadcastCounter(null, null);
            service.setState(ClusterService.STATE_JOINING);
            }
        }
    }
