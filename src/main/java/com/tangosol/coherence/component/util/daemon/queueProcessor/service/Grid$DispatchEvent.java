package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;

/**
 * A task that dispatches a member event to the listeners.
 */
public class Grid$DispatchEvent
        extends    Component
    {
    // ---- Fields declarations ----
    
    /**
     * Property Event
     */
    private MemberEvent __m_Event;
    
    /**
     * Property Listeners
     */
    private Object[] __m_Listeners;
    
    // Default constructor
    public Grid$DispatchEvent()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$DispatchEvent(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }
    
    // Main initializer
    public void __init()
        {
        // private initialization
        __initPrivate();
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$DispatchEvent".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$DispatchEvent();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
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
