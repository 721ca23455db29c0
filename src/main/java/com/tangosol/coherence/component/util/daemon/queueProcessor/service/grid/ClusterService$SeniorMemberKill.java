package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;

/**
 * Asks the senior of another cluster island to stop.
 */
public class ClusterService$SeniorMemberKill
        extends    DiscoveryMessage
    {
    /**
     * Passes false to the superclass so that __init runs only here, and only when fInit is set.
     */
    public ClusterService$SeniorMemberKill(String sName, Component compParent, boolean fInit)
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
        setMessageType(118);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$SeniorMemberKill.class;
        }

    /**
     * Any receipt stops the local cluster service. The message carries no fields to check.
     */
    public void onReceived()
        {
        ((ClusterService) getService()).onStopRunning();
        }
    }
