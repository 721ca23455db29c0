package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.WrapperException;

/**
 * The whole service configuration, sent to a joining member.
 */
public class Grid$ConfigSync
        extends    Message
    {
    // Default constructor
    public Grid$ConfigSync()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$ConfigSync(String sName, Component compParent, boolean fInit)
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
            setMessageType(15);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$ConfigSync".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$ConfigSync();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    }
