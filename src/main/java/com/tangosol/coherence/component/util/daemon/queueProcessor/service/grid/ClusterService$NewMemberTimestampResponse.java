package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;

/**
 * The clock of the senior.
 */
public class ClusterService$NewMemberTimestampResponse
        extends    DiscoveryMessage
    {
    public ClusterService$NewMemberTimestampResponse(String sName, Component compParent, boolean fInit)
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
        // Type 135 answers the request of type 134.
        setMessageType(135);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberTimestampResponse.class;
        }
    }
