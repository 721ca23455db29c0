package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;

/**
 * A task that dispatches a member event to the listeners.
 */
public class Grid$DispatchEvent
        extends    Component
        implements Runnable
    {
    private MemberEvent __m_Event;

    private Object[] __m_Listeners;

    public Grid$DispatchEvent(String sName, Component compParent, boolean fInit)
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
        return Grid$DispatchEvent.class;
        }

    /**
     * Delivers the event to every listener in array order. The listener array must be set before
     * run is called.
     */
    public void run()
        {
        Object[] aListener = getListeners();
        for (int i = 0; i < aListener.length; i++)
            {
            try
                {
                getEvent().dispatch((MemberListener) aListener[i]);
                }
            catch (RuntimeException e)
                {
                // A RuntimeException from one listener, including a failed cast to MemberListener,
                // is only traced, so the remaining listeners still get the event.
                Component._trace("Exception in a member listener: " + e, 1);
                }
            }
        }

    public MemberEvent getEvent()
        {
        return __m_Event;
        }

    public void setEvent(MemberEvent evt)
        {
        __m_Event = evt;
        }

    public Object[] getListeners()
        {
        return __m_Listeners;
        }

    public void setListeners(Object[] o)
        {
        __m_Listeners = o;
        }
    }
