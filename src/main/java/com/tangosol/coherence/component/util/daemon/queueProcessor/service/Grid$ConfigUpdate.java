package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * A change of the service configuration, sent by the senior member.
 */
public class Grid$ConfigUpdate
        extends    Message
    {
    public Grid$ConfigUpdate(String sName, Component compParent, boolean fInit)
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
        setMessageType(16);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$ConfigUpdate.class;
        }
    }
