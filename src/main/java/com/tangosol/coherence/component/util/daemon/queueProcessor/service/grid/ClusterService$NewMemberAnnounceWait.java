package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;

/**
 * Asks an announcing member to wait: an older member is announcing too.
 */
public class ClusterService$NewMemberAnnounceWait
        extends    DiscoveryMessage
    {
    public ClusterService$NewMemberAnnounceWait(String sName, Component compParent, boolean fInit)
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
        setMessageType(103);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberAnnounceWait.class;
        }

    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        // Honoured only while announcing. The broadcast counter is reset, with the reason text and
        // this message passed along.
        if (service.getState() == ClusterService.STATE_ANNOUNCE)
            {
            service.resetBroadcastCounter("the presence of an older member that is announcing", this);
            }
        }
    }
