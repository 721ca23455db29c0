package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberJoined;

/**
 * Tells the cluster service that a member has joined the cluster.
 */
public class ClusterService$NotifyMemberJoined
        extends    Grid$NotifyMemberJoined
    {
    public ClusterService$NotifyMemberJoined(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    /**
     * Sets no type number and adds no handler; the behaviour comes from Grid$NotifyMemberJoined.
     */
    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NotifyMemberJoined.class;
        }
    }
