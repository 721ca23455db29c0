package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * The answer to a ConfigRequest.
 */
public class Grid$ConfigResponse
        extends    Message
    {
    public Grid$ConfigResponse(String sName, Component compParent, boolean fInit)
        {
        // Passes false so the superclass does not initialize; __init below runs only when fInit is
        // set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(14);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$ConfigResponse.class;
        }
    }
