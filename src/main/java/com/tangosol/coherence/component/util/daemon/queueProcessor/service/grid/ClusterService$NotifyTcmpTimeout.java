package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.packet.MessagePacket;

/**
 * Tells the service that members did not acknowledge a packet in time.
 */
public class ClusterService$NotifyTcmpTimeout
        extends    Message
    {
    /**
     * Both fields are transient: they are set within this member and are not serialized.
     */
    private transient MessagePacket __m_UndeliverablePacket;

    private transient MemberSet __m_TimedOutMembers;

    public ClusterService$NotifyTcmpTimeout(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(120);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NotifyTcmpTimeout.class;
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
