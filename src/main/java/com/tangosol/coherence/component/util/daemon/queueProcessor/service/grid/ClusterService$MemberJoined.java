package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;

import java.io.IOException;

/**
 * Tells the members that a member has joined the cluster; the member itself
 * then accepts clients.
 */
public class ClusterService$MemberJoined
        extends    Message
    {
    private Member __m_Member;

    private String __m_ServiceVersion;

    public ClusterService$MemberJoined(String sName, Component compParent, boolean fInit)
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
        setMessageType(111);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$MemberJoined.class;
        }

    public void onReceived()
        {
        ClusterService  service   = (ClusterService) getService();
        MasterMemberSet setMember = service.getClusterMemberSet();
        Member          member    = getMember();
        // A member that hears its own join marks itself joined and starts accepting clients. The
        // flag check makes this happen once, so a repeated join message does nothing.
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
            // The id comes from the member that ensureMember returns, given the sender's service
            // version, not from the member read off the message.
            member = service.ensureMember(member, getServiceVersion());
            setMember.setServiceJoined(member.getId());
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // Member first, then the version string, in the order write uses.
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
