package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;

/**
 * Asks the senior for its clock, to adjust this member's clock to it.
 */
public class ClusterService$NewMemberTimestampRequest
        extends    DiscoveryMessage
    {
    public ClusterService$NewMemberTimestampRequest(String sName, Component compParent, boolean fInit)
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
        // Type 134 is the request; the answer to it is type 135.
        setMessageType(134);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberTimestampRequest.class;
        }
    }
