package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * Tells the members that a member has joined the cluster; the member itself
 * then accepts clients.
 */
public class ClusterService$MemberJoined
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property Member
     */
    private Member __m_Member;
    
    /**
     * Property ServiceVersion
     */
    private String __m_ServiceVersion;
    
    // Default constructor
    public ClusterService$MemberJoined()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$MemberJoined(String sName, Component compParent, boolean fInit)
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
            setMessageType(111);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$MemberJoined".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$MemberJoined();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService  service   = (ClusterService) getService();
        MasterMemberSet setMember = service.getClusterMemberSet();
        Member          member    = getMember();
        if (member.equals(setMember.getThisMember()))
            {
            if (!service.isAcceptingClients())
                {
                setMember.setServiceJoined(member.getId());
                service.setAcceptingClients(true);
                }
            }
        else
            {
            member = service.ensureMember(member, getServiceVersion());
            setMember.setServiceJoined(member.getId());
            }
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setMember(readMember(input));
        setServiceVersion((String) readObject(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        writeMember(output, getMember());
        writeObject(output, getServiceVersion());
        }
    
    public Member getMember()
        {
        return __m_Member;
        }
    
    public void setMember(Member member)
        {
        __m_Member = member;
        }
    
    public String getServiceVersion()
        {
        return __m_ServiceVersion;
        }
    
    public void setServiceVersion(String s)
        {
        __m_ServiceVersion = s;
        }
    }
