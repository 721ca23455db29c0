package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;

/**
 * A task that dispatches a management notification.
 */
public class Grid$DispatchNotification
        extends    Component
    {
    public Grid$DispatchNotification(String sName, Component compParent, boolean fInit)
        {
        // Passes false so Component skips initialization; __init runs only when fInit is set.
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
        return Grid$DispatchNotification.class;
        }
    }
