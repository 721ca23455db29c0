package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.packet.MessagePacket;
import com.tangosol.util.WrapperException;

/**
 * Tells the service that members did not acknowledge a packet in time.
 */
public class ClusterService$NotifyTcmpTimeout
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property UndeliverablePacket
     */
    private transient MessagePacket __m_UndeliverablePacket;
    
    /**
     * Property TimedOutMembers
     */
    private transient MemberSet __m_TimedOutMembers;
    
    // Default constructor
    public ClusterService$NotifyTcmpTimeout()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NotifyTcmpTimeout(String sName, Component compParent, boolean fInit)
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
            setMessageType(120);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NotifyTcmpTimeout".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NotifyTcmpTimeout();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ((ClusterService) getService()).onNotifyTcmpTimeout(getUndeliverablePacket(), getTimedOutMembers());
        }
    
    public MessagePacket getUndeliverablePacket()
        {
        return __m_UndeliverablePacket;
        }
    
    public void setUndeliverablePacket(MessagePacket packet)
        {
        __m_UndeliverablePacket = packet;
        }
    
    public MemberSet getTimedOutMembers()
        {
        return __m_TimedOutMembers;
        }
    
    public void setTimedOutMembers(MemberSet setMember)
        {
        __m_TimedOutMembers = setMember;
        }
    }
