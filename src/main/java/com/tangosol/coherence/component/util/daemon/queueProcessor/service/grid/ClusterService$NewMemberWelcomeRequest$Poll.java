package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;

/**
 * Waits for the welcomes of the members of the cluster; once all are in, this
 * member has joined.
 */
public class ClusterService$NewMemberWelcomeRequest$Poll
        extends    Poll
    {
    public ClusterService$NewMemberWelcomeRequest$Poll(String sName, Component compParent, boolean fInit)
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
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberWelcomeRequest$Poll.class;
        }

    protected void onCompletion()
        {
        ClusterService service = (ClusterService) getService();
        // Only a joining member that already has its id becomes joined. The superclass completion
        // runs in any state.
        if (service.getState() == ClusterService.STATE_JOINING && service.getThisMember() != null)
            {
            service.setState(ClusterService.STATE_JOINED);
            }
        super.onCompletion();
        }
    }
