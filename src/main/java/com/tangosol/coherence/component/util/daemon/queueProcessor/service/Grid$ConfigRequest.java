package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * A request to the senior member to change the service configuration.
 */
public class Grid$ConfigRequest
        extends    Message
    {
    public Grid$ConfigRequest(String sName, Component compParent, boolean fInit)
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
        setMessageType(13);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$ConfigRequest.class;
        }
    }
