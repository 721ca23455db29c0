package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.WrapperException;

/**
 * Tells the service that a member has joined the cluster.
 */
public class Grid$NotifyMemberJoined
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property NotifyMember
     */
    private transient Member __m_NotifyMember;
    
    // Default constructor
    public Grid$NotifyMemberJoined()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$NotifyMemberJoined(String sName, Component compParent, boolean fInit)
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
            setMessageType(1);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$NotifyMemberJoined".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$NotifyMemberJoined();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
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
