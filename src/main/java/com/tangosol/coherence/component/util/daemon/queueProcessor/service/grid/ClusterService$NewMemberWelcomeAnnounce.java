package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;

import java.io.IOException;

/**
 * Sent by a new member that all have welcomed until it is told that it has
 * joined; its senior then announces it to the cluster with MemberJoined.
 */
public class ClusterService$NewMemberWelcomeAnnounce
        extends    DiscoveryMessage
    {
    private Member __m_SeniorMember;

    private String __m_ServiceVersion;

    public ClusterService$NewMemberWelcomeAnnounce(String sName, Component compParent, boolean fInit)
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
        setMessageType(110);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberWelcomeAnnounce.class;
        }

    public void onReceived()
        {
        ClusterService  service    = (ClusterService) getService();
        MasterMemberSet setMember  = service.getClusterMemberSet();
        Member          memberThis = setMember.getThisMember();
        // Only the oldest member, while joined and named by the new member as its senior, answers.
        // Every other receiver ignores the message, so at most one member sends MemberJoined.
        if (service.getState() != ClusterService.STATE_JOINED || memberThis == null
                || memberThis != setMember.getOldestMember() || !memberThis.equals(getSeniorMember()))
            {
            return;
            }
        
        // Looked up by the sender's uid; a sender not in the set is ignored.
        Member member = setMember.getMember(getFromMember().getUid32());
        if (member != null)
            {
            // The new member is marked joined before the others are told of it.
            setMember.setServiceJoined(member.getId());
            
            ClusterService$MemberJoined msg = (ClusterService$MemberJoined) service.instantiateMessage("MemberJoined");
            // Goes to the other members only; this member already marked it above.
            msg.setToMemberSet(service.getOthersMemberSet());
            msg.setMember(member);
            // The version comes from the member set, not from the version this message carries.
            msg.setServiceVersion(setMember.getServiceVersion(member.getId()));
            service.send(msg);
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        // Reads in the order write puts the fields: superclass fields, senior, then version.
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
