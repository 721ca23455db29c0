package com.tangosol.coherence.component;

import com.tangosol.coherence.Component;

/**
 * The base of the utility components.
 */
public abstract class Util
        extends    Component
    {
    // Initializing constructor
    public Util(String sName, Component compParent, boolean fInit)
        {
        // fInit is passed on, and the Component constructor does not act on it.
        super(sName, compParent, fInit);
        }
    }
