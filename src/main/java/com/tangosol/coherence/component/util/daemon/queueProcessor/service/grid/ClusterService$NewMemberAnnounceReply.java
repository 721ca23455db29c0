package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;

/**
 * The answer of the senior to an announcing member: it goes on to request an id.
 */
public class ClusterService$NewMemberAnnounceReply
        extends    DiscoveryMessage
    {
    public ClusterService$NewMemberAnnounceReply(String sName, Component compParent, boolean fInit)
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
        setMessageType(102);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberAnnounceReply.class;
        }

    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        // Acts only while announcing, so a reply that arrives after the switch to joining is
        // ignored. The announce member becomes the member that requests an id, and the broadcast
        // counter is reset for the new phase.
        if (service.getState() == ClusterService.STATE_ANNOUNCE)
            {
            service.setRequestMember(service.getAnnounceMember());
            service.resetBroadcastCounter(null, null);
            service.setState(ClusterService.STATE_JOINING);
            }
        }
    }
