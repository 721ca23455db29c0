package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.WrapperException;

import java.util.Map;

/**
 * Tells the service that a member is joining it; the service posts the
 * continuation message once it is ready for the member.
 */
public class Grid$NotifyServiceJoining
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property NotifyMember
     */
    private transient Member __m_NotifyMember;
    
    /**
     * Property NotifyServiceVersion
     */
    private transient String __m_NotifyServiceVersion;
    
    /**
     * Property NotifyServiceJoinTime
     */
    private transient long __m_NotifyServiceJoinTime;
    
    /**
     * Property NotifyServiceEndPointName
     */
    private transient String __m_NotifyServiceEndPointName;
    
    /**
     * Property NotifyMemberConfigMap
     */
    private transient Map __m_NotifyMemberConfigMap;
    
    /**
     * Property ContinuationMessage
     */
    private transient Message __m_ContinuationMessage;
    
    // Default constructor
    public Grid$NotifyServiceJoining()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$NotifyServiceJoining(String sName, Component compParent, boolean fInit)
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
            setMessageType(5);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$NotifyServiceJoining".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$NotifyServiceJoining();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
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
