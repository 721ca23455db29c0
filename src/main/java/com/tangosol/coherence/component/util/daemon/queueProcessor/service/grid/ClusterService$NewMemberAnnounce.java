package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.Base;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * Announces a member that looks for a cluster to join. The senior answers with
 * an AnnounceReply; an older member that is also announcing asks it to wait.
 */
public class ClusterService$NewMemberAnnounce
        extends    DiscoveryMessage
    {
    private int __m_AttemptCounter;

    private int __m_AttemptLimit;

    public ClusterService$NewMemberAnnounce(String sName, Component compParent, boolean fInit)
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
        setMessageType(101);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberAnnounce.class;
        }

    public void onReceived()
        {
        ClusterService  service   = (ClusterService) getService();
        MasterMemberSet setMember = service.getClusterMemberSet();
        Member          memberNew = getFromMember();
        // Announcements for another cluster name are dropped, whatever the state.
        if (!Base.equals(service.getClusterName(), getClusterName()))
            {
            return;
            }
        
        switch (service.getState())
            {
            case ClusterService.STATE_ANNOUNCE:
                // Two members announcing at once: the one whose announce uid is lower counts as
                // the older. It tells the other to wait, sending from its announce member.
                if (service.getAnnounceMember().getUid32().compareTo(memberNew.getUid32()) < 0)
                    {
                    ClusterService$NewMemberAnnounceWait msg = (ClusterService$NewMemberAnnounceWait) service.instantiateMessage("NewMemberAnnounceWait");
                    msg.setFromMember(service.getAnnounceMember());
                    msg.setToMember(memberNew);
                    service.send(msg);
                    }
                break;
            
            case ClusterService.STATE_JOINED:
                // Only the oldest member replies, and only once it accepts clients and while
                // membership is not suspended. Other members and other states stay silent.
                if (service.isAcceptingClients() && setMember.getThisMember() == setMember.getOldestMember()
                        && !service.isMembershipSuspended())
                    {
                    ClusterService$NewMemberAnnounceReply msg = (ClusterService$NewMemberAnnounceReply) service.instantiateMessage("NewMemberAnnounceReply");
                    msg.setToMember(memberNew);
                    service.send(msg);
                    }
                break;
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // The attempt fields follow the discovery fields written by super; read and write must
        // keep this order.
        super.read(input);
        setAttemptCounter(ExternalizableHelper.readInt(input));
        setAttemptLimit(ExternalizableHelper.readInt(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        ExternalizableHelper.writeInt(output, getAttemptCounter());
        ExternalizableHelper.writeInt(output, getAttemptLimit());
        }

    public int getAttemptCounter()
        {
        return __m_AttemptCounter;
        }

    public void setAttemptCounter(int n)
        {
        __m_AttemptCounter = n;
        }

    public int getAttemptLimit()
        {
        return __m_AttemptLimit;
        }

    public void setAttemptLimit(int n)
        {
        __m_AttemptLimit = n;
        }
    }
