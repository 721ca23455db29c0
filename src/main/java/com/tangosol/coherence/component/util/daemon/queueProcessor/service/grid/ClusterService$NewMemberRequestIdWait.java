package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;

/**
 * Asks a member that requests an id to wait: the senior admits no members now.
 */
public class ClusterService$NewMemberRequestIdWait
        extends    DiscoveryMessage
    {
    public ClusterService$NewMemberRequestIdWait(String sName, Component compParent, boolean fInit)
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
        setMessageType(133);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberRequestIdWait.class;
        }

    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        // Only a member still joining resets its broadcast counter; the text passed with it gives
        // the reason.
        if (service.getState() == ClusterService.STATE_JOINING)
            {
            service.resetBroadcastCounter("that the senior does not admit members now", this);
            }
        }
    }
