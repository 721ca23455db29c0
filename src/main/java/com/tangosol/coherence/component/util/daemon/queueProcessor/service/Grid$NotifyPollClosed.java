package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * Tells the service that one of its polls has closed.
 */
public class Grid$NotifyPollClosed
        extends    Message
    {
    public Grid$NotifyPollClosed(String sName, Component compParent, boolean fInit)
        {
        // Passes false so the superclass does not initialize; __init runs only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(18);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$NotifyPollClosed.class;
        }
    }
