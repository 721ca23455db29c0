package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;

/**
 * The context of the message protocol of the service.
 */
public class Grid$ProtocolContext
        extends    Component
    {
    public Grid$ProtocolContext(String sName, Component compParent, boolean fInit)
        {
        // False to the superclass keeps the overridable __init from running before this class is
        // initialized; it runs here instead.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$ProtocolContext.class;
        }
    }
