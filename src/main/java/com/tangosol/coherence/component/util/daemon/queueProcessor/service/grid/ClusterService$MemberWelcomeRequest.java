package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * Sent by a member that has joined to the others.
 */
public class ClusterService$MemberWelcomeRequest
        extends    Message
    {
    public ClusterService$MemberWelcomeRequest(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    /**
     * Only the message type is set; the class has no fields and no read or write of its own.
     */
    public void __init()
        {
        __initPrivate();
        setMessageType(114);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$MemberWelcomeRequest.class;
        }
    }
