package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.util.SafeHashMap;

import java.util.Map;

/**
 * The configuration that the members of the service share.
 */
public class Grid$ServiceConfig
        extends    Component
    {
    // ---- Fields declarations ----

    /**
     * Property Map
     *
     * The keys and values of the configuration.
     */
    private Map __m_Map = new SafeHashMap();

    public Grid$ServiceConfig(String sName, Component compParent, boolean fInit)
        {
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
        return Grid$ServiceConfig.class;
        }

    public Map getMap()
        {
        // This is the live map, not a copy: Grid applies updates to it in place and copies it when
        // sending it to a joining member.
        return __m_Map;
        }
    }
