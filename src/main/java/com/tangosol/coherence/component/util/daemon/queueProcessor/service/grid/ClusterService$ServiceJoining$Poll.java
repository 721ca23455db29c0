package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;

import java.util.Iterator;

/**
 * Waits for all members to take a ServiceJoining, then answers the join
 * request.
 */
public class ClusterService$ServiceJoining$Poll
        extends    Poll
    {
    public ClusterService$ServiceJoining$Poll(String sName, Component compParent, boolean fInit)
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
        return ClusterService$ServiceJoining$Poll.class;
        }

    /**
     * Runs once the poll on the parent ServiceJoining completes.
     */
    protected void onCompletion()
        {
        ClusterService                service = (ClusterService) getService();
        ClusterService$ServiceJoining msg     = (ClusterService$ServiceJoining) get_Parent();
        // The pending list is searched by identity. The joining is unregistered only if it is
        // still pending.
        for (Iterator iter = service.getPendingServiceJoining().iterator(); iter.hasNext(); )
            {
            if (iter.next() == msg)
                {
                service.unregisterServiceJoining(msg);
                break;
                }
            }
        
        // The original join request is answered only now, after all addressed members replied, and
        // before the base completion runs.
        Grid$Response msgResponse = (Grid$Response) service.instantiateMessage("Response");
        msgResponse.respondTo(msg.getRequestMessage());
        service.send(msgResponse);
        super.onCompletion();
        }
    }
