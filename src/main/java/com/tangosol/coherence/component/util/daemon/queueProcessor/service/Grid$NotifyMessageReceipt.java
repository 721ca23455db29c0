package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.WrapperException;

/**
 * Tells the service that one of its messages has been sent.
 */
public class Grid$NotifyMessageReceipt
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property Message
     */
    private transient Message __m_Message;
    
    // Default constructor
    public Grid$NotifyMessageReceipt()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$NotifyMessageReceipt(String sName, Component compParent, boolean fInit)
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
            setMessageType(9);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$NotifyMessageReceipt".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$NotifyMessageReceipt();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        getMessage().onSent();
        }
    
    public Message getMessage()
        {
        return __m_Message;
        }
    
    public void setMessage(Message msg)
        {
        __m_Message = msg;
        }
    }
