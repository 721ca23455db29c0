package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.coherence.component.net.socket.udpSocket.UnicastUdpSocket;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * The id that the senior gives an admitted member.
 */
public class ClusterService$NewMemberRequestIdReply
        extends    DiscoveryMessage
    {
    private int __m_MemberId;

    public ClusterService$NewMemberRequestIdReply(String sName, Component compParent, boolean fInit)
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
        setMessageType(106);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberRequestIdReply.class;
        }

    public void onReceived()
        {
        // The received id goes to installThisMember, which holds all the checks.
        installThisMember((ClusterService) getService(), getMemberId());
        }

    /**
     * Make the requesting member this member, with the id, unless it is.
     */
    public static void installThisMember(ClusterService service, int nId)
        {
        MasterMemberSet setMember = service.getClusterMemberSet();
        // Acts once: after this member has an id, or when the service is no longer joining, a
        // further reply is ignored.
        if (service.getState() == ClusterService.STATE_JOINING && setMember.getThisMember() == null)
            {
            // The new member takes the packet length and port of the preferred unicast socket as
            // its own preferred values.
            UnicastUdpSocket socket = ((Cluster) service.getCluster()).getSocketManager().getPreferredUnicastUdpSocket();
            Member           member = service.getRequestMember();
            member.setId(nId);
            member.setPreferredPacketLength(socket.getPacketLength());
            member.setPreferredPort(socket.getPort());
            // The member is added to the set before it is made the set's own member.
            setMember.add(member);
            setMember.setThisMember(member);
            service.updateServiceThreadName();
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // Reads in the order write puts the fields: the superclass fields first, then the id.
        super.read(input);
        setMemberId(ExternalizableHelper.readInt(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        ExternalizableHelper.writeInt(output, getMemberId());
        }

    public int getMemberId()
        {
        return __m_MemberId;
        }

    public void setMemberId(int n)
        {
        __m_MemberId = n;
        }
    }
