package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;

import java.util.Map;

/**
 * Tells the service that a member is joining it; the service posts the
 * continuation message once it is ready for the member.
 */
public class Grid$NotifyServiceJoining
        extends    Message
    {
    /**
     * All fields here are transient, so Java serialization skips them.
     */
    private transient Member __m_NotifyMember;

    private transient String __m_NotifyServiceVersion;

    private transient long __m_NotifyServiceJoinTime;

    private transient String __m_NotifyServiceEndPointName;

    private transient Map __m_NotifyMemberConfigMap;

    /**
     * The message the service posts once it is ready for the joining member; the service reads it
     * from here.
     */
    private transient Message __m_ContinuationMessage;

    public Grid$NotifyServiceJoining(String sName, Component compParent, boolean fInit)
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
        setMessageType(5);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$NotifyServiceJoining.class;
        }

    public void onReceived()
        {
        // Passes the whole notice, not just the member, so the service can read the version, join
        // time, endpoint name and config map, and later post the continuation message.
        getService().onNotifyServiceJoining(this);
        }

    public Member getNotifyMember()
        {
        return __m_NotifyMember;
        }

    public void setNotifyMember(Member member)
        {
        __m_NotifyMember = member;
        }

    public String getNotifyServiceVersion()
        {
        return __m_NotifyServiceVersion;
        }

    public void setNotifyServiceVersion(String s)
        {
        __m_NotifyServiceVersion = s;
        }

    public long getNotifyServiceJoinTime()
        {
        return __m_NotifyServiceJoinTime;
        }

    public void setNotifyServiceJoinTime(long l)
        {
        __m_NotifyServiceJoinTime = l;
        }

    public String getNotifyServiceEndPointName()
        {
        return __m_NotifyServiceEndPointName;
        }

    public void setNotifyServiceEndPointName(String s)
        {
        __m_NotifyServiceEndPointName = s;
        }

    public Map getNotifyMemberConfigMap()
        {
        return __m_NotifyMemberConfigMap;
        }

    public void setNotifyMemberConfigMap(Map map)
        {
        __m_NotifyMemberConfigMap = map;
        }

    public Message getContinuationMessage()
        {
        return __m_ContinuationMessage;
        }

    public void setContinuationMessage(Message msg)
        {
        __m_ContinuationMessage = msg;
        }
    }
