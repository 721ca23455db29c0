package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;

/**
 * The guardian of the service.
 */
public class Grid$Guard
        extends    Component
    {
    public Grid$Guard(String sName, Component compParent, boolean fInit)
        {
        // Passes false so Component does not initialize; __init runs only when fInit is set.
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
        return Grid$Guard.class;
        }
    }
