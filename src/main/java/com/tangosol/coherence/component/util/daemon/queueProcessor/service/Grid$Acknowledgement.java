package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * The acknowledgement of a request that needs no other answer.
 */
public class Grid$Acknowledgement
        extends    Message
    {
    public Grid$Acknowledgement(String sName, Component compParent, boolean fInit)
        {
        // Passes false so the superclass skips its own initialization; this class's __init then
        // runs once, and only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(12);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$Acknowledgement.class;
        }
    }
