package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.WrapperException;

/**
 * Tells the service that the cluster knows a new service.
 */
public class Grid$NotifyServiceAnnounced
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property NotifyServiceName
     */
    private transient String __m_NotifyServiceName;
    
    // Default constructor
    public Grid$NotifyServiceAnnounced()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$NotifyServiceAnnounced(String sName, Component compParent, boolean fInit)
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
        
        // state initialization: public and protected properties
        try
            {
            setMessageType(4);
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$NotifyServiceAnnounced".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$NotifyServiceAnnounced();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public String getNotifyServiceName()
        {
        return __m_NotifyServiceName;
        }
    
    public void setNotifyServiceName(String s)
        {
        __m_NotifyServiceName = s;
        }
    }
