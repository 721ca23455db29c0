package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * Tells the service that it has started.
 */
public class Grid$NotifyStartup
        extends    Message
    {
    public Grid$NotifyStartup(String sName, Component compParent, boolean fInit)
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
        // Type 19 is the key under which a received message of this kind is rebuilt; it must be
        // nonzero and unique.
        setMessageType(19);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$NotifyStartup.class;
        }
    }
