package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * Asks the senior of a secured service to let the sender pass its checkpoint.
 */
public class ClusterService$ServiceSecureRequest
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property RequestInfo
     */
    private Object __m_RequestInfo;
    
    // Default constructor
    public ClusterService$ServiceSecureRequest()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$ServiceSecureRequest(String sName, Component compParent, boolean fInit)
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
            setMessageType(132);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceSecureRequest".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$ServiceSecureRequest();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        Grid$Response  msg     = (Grid$Response) service.instantiateMessage("Response");
        msg.respondTo(this);
        service.send(msg);
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setRequestInfo(readObject(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        writeObject(output, getRequestInfo());
        }
    
    public Object getRequestInfo()
        {
        return __m_RequestInfo;
        }
    
    public void setRequestInfo(Object o)
        {
        __m_RequestInfo = o;
        }
    }
