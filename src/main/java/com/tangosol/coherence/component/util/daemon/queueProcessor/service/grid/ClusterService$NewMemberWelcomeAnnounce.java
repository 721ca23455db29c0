package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * Sent by a new member that all have welcomed until it is told that it has
 * joined; its senior then announces it to the cluster with MemberJoined.
 */
public class ClusterService$NewMemberWelcomeAnnounce
        extends    DiscoveryMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property SeniorMember
     */
    private Member __m_SeniorMember;
    
    /**
     * Property ServiceVersion
     */
    private String __m_ServiceVersion;
    
    // Default constructor
    public ClusterService$NewMemberWelcomeAnnounce()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NewMemberWelcomeAnnounce(String sName, Component compParent, boolean fInit)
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
            setMessageType(110);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberWelcomeAnnounce".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NewMemberWelcomeAnnounce();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService  service    = (ClusterService) getService();
        MasterMemberSet setMember  = service.getClusterMemberSet();
        Member          memberThis = setMember.getThisMember();
        if (service.getState() != ClusterService.STATE_JOINED || memberThis == null
                || memberThis != setMember.getOldestMember() || !memberThis.equals(getSeniorMember()))
            {
            return;
            }
        
        Member member = setMember.getMember(getFromMember().getUid32());
        if (member != null)
            {
            setMember.setServiceJoined(member.getId());
            
            ClusterService$MemberJoined msg = (ClusterService$MemberJoined) service.instantiateMessage("MemberJoined");
            msg.setToMemberSet(service.getOthersMemberSet());
            msg.setMember(member);
            msg.setServiceVersion(setMember.getServiceVersion(member.getId()));
            service.send(msg);
            }
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        setSeniorMember(readMember(input));
        setServiceVersion((String) readObject(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        writeMember(output, getSeniorMember());
        writeObject(output, getServiceVersion());
        }
    
    public Member getSeniorMember()
        {
        return __m_SeniorMember;
        }
    
    public void setSeniorMember(Member member)
        {
        __m_SeniorMember = member;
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
