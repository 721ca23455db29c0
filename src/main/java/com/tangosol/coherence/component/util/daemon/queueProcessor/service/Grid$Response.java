package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * A response that carries a result.
 */
public class Grid$Response
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property Result
     */
    private Object __m_Result;
    
    // Default constructor
    public Grid$Response()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$Response(String sName, Component compParent, boolean fInit)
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
            setMessageType(10);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$Response".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$Response();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setResult(readObject(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        writeObject(output, getResult());
        }
    
    public Object getResult()
        {
        return __m_Result;
        }
    
    public void setResult(Object o)
        {
        __m_Result = o;
        }
    }
