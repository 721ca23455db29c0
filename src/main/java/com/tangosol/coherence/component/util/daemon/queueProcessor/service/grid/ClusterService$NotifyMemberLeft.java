package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberLeft;

/**
 * Tells the cluster service that a member has left the cluster.
 */
public class ClusterService$NotifyMemberLeft
        extends    Grid$NotifyMemberLeft
    {
    public ClusterService$NotifyMemberLeft(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    /**
     * Sets no type number and adds no handler; the behaviour comes from Grid$NotifyMemberLeft.
     */
    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NotifyMemberLeft.class;
        }
    }
