package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage$Poll;
import com.tangosol.util.ListMap;

import java.util.Map;

/**
 * A request to the senior member to change the service configuration; it
 * answers with the changes as it applied them.
 */
public class Grid$ConfigRequest
        extends    Grid$ConfigUpdate
    {
    private static ListMap __mapChildren;

    /**
     * Fills the child class map once, at class load, before any instance can ask for it.
     */
    static
        {
        __initStatic();
        }

    public Grid$ConfigRequest(String sName, Component compParent, boolean fInit)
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
        setMessageType(13);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        // Registers the Poll child class under the name "Poll".
        __mapChildren.put("Poll", RequestMessage$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return Grid$ConfigRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    /**
     * Overrides the update handling: the request goes to the service whole and is not applied as a
     * plain config update.
     */
    public void onReceived()
        {
        getService().onConfigRequest(this);
        }
    }
