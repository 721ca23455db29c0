package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * Takes this member out of the cluster and stops the service.
 */
public class ClusterService$NotifyShutdown
        extends    Message
    {
    public ClusterService$NotifyShutdown(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(122);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NotifyShutdown.class;
        }

    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        // Only a joined member announces leaving and then left; a member in any other state just
        // stops.
        if (service.getState() == ClusterService.STATE_JOINED)
            {
            service.doMemberLeaving();
            service.doMemberLeft();
            }
        // The service stops in every state.
        service.stop();
        }
    }
