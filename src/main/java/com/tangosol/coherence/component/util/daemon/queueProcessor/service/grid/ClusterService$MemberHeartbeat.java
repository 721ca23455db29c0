package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * The heartbeat of a member to another; its acknowledgement shows that both
 * are alive.
 */
public class ClusterService$MemberHeartbeat
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property LastReceivedMillis
     */
    private long __m_LastReceivedMillis;
    
    // Default constructor
    public ClusterService$MemberHeartbeat()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$MemberHeartbeat(String sName, Component compParent, boolean fInit)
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
            setMessageType(113);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$MemberHeartbeat".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$MemberHeartbeat();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setLastReceivedMillis(ExternalizableHelper.readLong(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeLong(output, getLastReceivedMillis());
        }
    
    public long getLastReceivedMillis()
        {
        return __m_LastReceivedMillis;
        }
    
    public void setLastReceivedMillis(long l)
        {
        __m_LastReceivedMillis = l;
        }
    }
