package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;

/**
 * Makes a part of the service guardable.
 */
public class Grid$WrapperGuardable
        extends    Component
    {
    public Grid$WrapperGuardable(String sName, Component compParent, boolean fInit)
        {
        // Passing false defers __init to this constructor, so overridden init code sees this
        // class's fields already initialized.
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
        return Grid$WrapperGuardable.class;
        }
    }
