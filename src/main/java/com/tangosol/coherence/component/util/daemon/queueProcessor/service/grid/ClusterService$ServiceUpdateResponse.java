package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * The id of a service name, from the senior; -1 if the sender is not the
 * senior.
 */
public class ClusterService$ServiceUpdateResponse
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property ServiceId
     */
    private int __m_ServiceId;
    
    /**
     * Property ServiceName
     */
    private String __m_ServiceName;
    
    /**
     * Property ServiceType
     */
    private String __m_ServiceType;
    
    // Default constructor
    public ClusterService$ServiceUpdateResponse()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$ServiceUpdateResponse(String sName, Component compParent, boolean fInit)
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
            setMessageType(131);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceUpdateResponse".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$ServiceUpdateResponse();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setServiceId(ExternalizableHelper.readInt(input));
        setServiceName((String) readObject(input));
        setServiceType((String) readObject(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getServiceId());
        writeObject(output, getServiceName());
        writeObject(output, getServiceType());
        }
    
    public int getServiceId()
        {
        return __m_ServiceId;
        }
    
    public void setServiceId(int n)
        {
        __m_ServiceId = n;
        }
    
    public String getServiceName()
        {
        return __m_ServiceName;
        }
    
    public void setServiceName(String s)
        {
        __m_ServiceName = s;
        }
    
    public String getServiceType()
        {
        return __m_ServiceType;
        }
    
    public void setServiceType(String s)
        {
        __m_ServiceType = s;
        }
    }
