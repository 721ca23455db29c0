package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.WrapperException;

import java.net.InetAddress;

/**
 * Tells the service that an address could not be reached.
 */
public class ClusterService$NotifyIpTimeout
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property TimedOutAddress
     */
    private transient InetAddress __m_TimedOutAddress;
    
    // Default constructor
    public ClusterService$NotifyIpTimeout()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NotifyIpTimeout(String sName, Component compParent, boolean fInit)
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
            setMessageType(119);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NotifyIpTimeout".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NotifyIpTimeout();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ((ClusterService) getService()).onNotifyIpTimeout(getTimedOutAddress());
        }
    
    public InetAddress getTimedOutAddress()
        {
        return __m_TimedOutAddress;
        }
    
    public void setTimedOutAddress(InetAddress addr)
        {
        __m_TimedOutAddress = addr;
        }
    }
