package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * Tells the members that the sender has joined a service.
 */
public class ClusterService$ServiceJoined
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property ServiceId
     */
    private int __m_ServiceId;
    
    /**
     * Property ServiceJoinTime
     */
    private long __m_ServiceJoinTime;
    
    // Default constructor
    public ClusterService$ServiceJoined()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$ServiceJoined(String sName, Component compParent, boolean fInit)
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
            setMessageType(124);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$ServiceJoined".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$ServiceJoined();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        ServiceInfo    info    = service.getServiceInfo(getServiceId());
        Member         member  = getFromMember();
        if (info != null && info.getMemberSet().contains(member))
            {
            info.getMemberSet().setServiceJoined(member.getId());
            service.onServiceJoined(info, member);
            }
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setServiceId(ExternalizableHelper.readInt(input));
        setServiceJoinTime(ExternalizableHelper.readLong(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getServiceId());
        ExternalizableHelper.writeLong(output, getServiceJoinTime());
        }
    
    public int getServiceId()
        {
        return __m_ServiceId;
        }
    
    public void setServiceId(int n)
        {
        __m_ServiceId = n;
        }
    
    public long getServiceJoinTime()
        {
        return __m_ServiceJoinTime;
        }
    
    public void setServiceJoinTime(long l)
        {
        __m_ServiceJoinTime = l;
        }
    }
