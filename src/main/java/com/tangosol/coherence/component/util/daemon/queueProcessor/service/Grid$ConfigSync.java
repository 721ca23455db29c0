package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * The whole service configuration, sent to a joining member.
 */
public class Grid$ConfigSync
        extends    Message
    {
    public Grid$ConfigSync(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        // Private defaults are set first, then the message type; the message is marked constructed
        // only after both.
        __initPrivate();
        setMessageType(15);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$ConfigSync.class;
        }
    }
