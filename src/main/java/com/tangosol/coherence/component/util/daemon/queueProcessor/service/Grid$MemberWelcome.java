package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * The answer to a member welcome request.
 */
public class Grid$MemberWelcome
        extends    Message
    {
    public Grid$MemberWelcome(String sName, Component compParent, boolean fInit)
        {
        // Passes false so the superclass does not initialize; __init runs once, and only when
        // fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(11);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$MemberWelcome.class;
        }
    }
