package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;

/**
 * Tells the service that a member has left it.
 */
public class Grid$NotifyServiceLeft
        extends    Message
    {
    private transient Member __m_NotifyMember;

    public Grid$NotifyServiceLeft(String sName, Component compParent, boolean fInit)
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
        // Type 8 must stay distinct from the other message types of the service, since a received
        // message is rebuilt from its type alone.
        setMessageType(8);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$NotifyServiceLeft.class;
        }

    public void onReceived()
        {
        // Grid closes the open polls for this member before its listeners hear that it left.
        getService().onNotifyServiceLeft(getNotifyMember());
        }

    public Member getNotifyMember()
        {
        return __m_NotifyMember;
        }

    public void setNotifyMember(Member member)
        {
        __m_NotifyMember = member;
        }
    }
