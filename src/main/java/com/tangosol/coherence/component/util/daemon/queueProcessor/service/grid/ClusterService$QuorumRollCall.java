package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * Asks the members to answer, to count the members that can be reached.
 */
public class ClusterService$QuorumRollCall
        extends    Message
    {
    /**
     * Passes false to the superclass so that __init runs only here, and only when fInit is set.
     */
    public ClusterService$QuorumRollCall(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    /**
     * Runs private init first and marks the message constructed last.
     */
    public void __init()
        {
        __initPrivate();
        setMessageType(123);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$QuorumRollCall.class;
        }
    }
