package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.coherence.component.net.packet.MessagePacket;
import com.tangosol.internal.net.cluster.ClusterDependencies;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.IOException;

/**
 * Asks the senior for a member id. The senior checks the member against the
 * cluster and the licences, then replies with the id or rejects it.
 */
public class ClusterService$NewMemberRequestId
        extends    DiscoveryMessage
    {
    private int __m_AttemptCounter;

    private int __m_AttemptLimit;

    private String __m_ServiceVersion;

    private int __m_MaxPacketSize;

    private boolean __m_WkaEnabled;

    /**
     * The requester's edition, mode and licences.
     */
    private Binary __m_BroadcastTimestamp;

    public ClusterService$NewMemberRequestId(String sName, Component compParent, boolean fInit)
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
        setMessageType(104);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberRequestId.class;
        }

    public void onReceived()
        {
        ClusterService  service    = (ClusterService) getService();
        MasterMemberSet setMember  = service.getClusterMemberSet();
        Member          memberThis = setMember.getThisMember();
        Member          memberNew  = getFromMember();
        // Only the oldest member, joined and accepting clients, handles the request; others stay
        // silent.
        if (service.getState() != ClusterService.STATE_JOINED || !service.isAcceptingClients()
                || memberThis != setMember.getOldestMember())
            {
            return;
            }
        // While membership is suspended the requester is told to wait instead of being rejected.
        if (service.isMembershipSuspended())
            {
            ClusterService$NewMemberRequestIdWait msg = (ClusterService$NewMemberRequestIdWait) service.instantiateMessage("NewMemberRequestIdWait");
            msg.setToMember(memberNew);
            service.send(msg);
            return;
            }
        
        Member memberKnown = setMember.getMember(memberNew.getUid32());
        if (memberKnown != null)
            {
            // admitted before; the reply or the induct was lost
            reply(memberKnown);
            service.doMemberInduct(memberKnown);
            return;
            }
        
        int nReason = checkRequest(service);
        // A reason r from checkRequest becomes MAX_MEMBERS + r, and -1 becomes 0, which means no
        // objection so far. Any positive code, from here or from induct, is sent as the reject
        // reason.
        int nCode   = nReason >= 0 ? MasterMemberSet.MAX_MEMBERS + nReason : 0;
        if (nCode == 0)
            {
            // A member that fails validation gets no reply at all, not a reject.
            if (!service.validateNewMember(memberNew))
                {
                return;
                }
            try
                {
                service.resetBroadcastCounter(getBroadcastTimestamp().getBufferInput(), false);
                }
            catch (IOException e) {}
            nCode = setMember.induct(memberNew, service);
            }
        
        if (nCode > 0)
            {
            ClusterService$NewMemberRequestIdReject msg = (ClusterService$NewMemberRequestIdReject) service.instantiateMessage("NewMemberRequestIdReject");
            msg.setToMember(memberNew);
            msg.setReason(nCode);
            service.send(msg);
            return;
            }
        
        // The member is added before the reply and the induct go out.
        service.ensureMember(memberNew, getServiceVersion());
        reply(memberNew);
        service.doMemberInduct(memberNew);
        }

    /**
     * The reason for rejecting the request that the cluster gives, or -1.
     */
    protected int checkRequest(ClusterService service)
        {
        ClusterDependencies deps = ((Cluster) service.getCluster()).getDependencies();
        int                 nEdition;
        int                 nMode;
        try
            {
            // The blob starts with the edition and then the mode, each an int. A blob that cannot
            // be read counts as a version mismatch.
            DataInput input = getBroadcastTimestamp().getBufferInput();
            nEdition = ExternalizableHelper.readInt(input);
            nMode    = ExternalizableHelper.readInt(input);
            }
        catch (IOException e)
            {
            return ClusterService.REJECT_VERSION;
            }
        
        int nEditionThis = deps.getEdition();
        // Checks run in this order and the first failure gives the reason. Editions must be equal,
        // except that 1 and 5 accept each other: sum 6 with product 5 holds for that pair alone.
        // The size check rejects once the member set reaches the count computed from the packet
        // length.
        return !service.getServiceVersion().equals(getServiceVersion()) ? ClusterService.REJECT_VERSION
             : getMaxPacketSize() != service.getMaximumPacketLength()   ? ClusterService.REJECT_PACKET_MAX
             : isWkaEnabled() != service.isWkaEnabled()                  ? ClusterService.REJECT_WKA
             : !Base.equals(service.getClusterName(), getClusterName())  ? ClusterService.REJECT_CLUSTER_NAME
             : !(nEdition == nEditionThis || nEdition + nEditionThis == 6 && nEdition * nEditionThis == 5)
                                                                         ? ClusterService.REJECT_EDITION
             : nMode != deps.getMode()                                   ? ClusterService.REJECT_LICENSE_TYPE
             : service.getClusterMemberSet().size()
                   >= MessagePacket.calcMaxMembers(service.getMaximumPacketLength()) ? ClusterService.REJECT_SIZE
             : -1;
        }

    /**
     * Give the admitted member its id.
     */
    protected void reply(Member member)
        {
        ClusterService                         service = (ClusterService) getService();
        ClusterService$NewMemberRequestIdReply msg     = (ClusterService$NewMemberRequestIdReply) service.instantiateMessage("NewMemberRequestIdReply");
        msg.setToMember(member);
        msg.setMemberId(member.getId());
        service.send(msg);
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // The blob is taken from the service only when none is set, so a message written again
        // keeps the blob it first carried.
        if (getBroadcastTimestamp() == null)
            {
            setBroadcastTimestamp(((ClusterService) getService()).getBroadcastTimestamp());
            }
        super.write(output);
        ExternalizableHelper.writeInt(output, getAttemptCounter());
        ExternalizableHelper.writeInt(output, getAttemptLimit());
        writeObject(output, getServiceVersion());
        ExternalizableHelper.writeInt(output, getMaxPacketSize());
        output.writeBoolean(isWkaEnabled());
        writeObject(output, getBroadcastTimestamp());
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // The fields follow the discovery fields read by super, in the order write uses.
        super.read(input);
        setAttemptCounter(ExternalizableHelper.readInt(input));
        setAttemptLimit(ExternalizableHelper.readInt(input));
        setServiceVersion((String) readObject(input));
        setMaxPacketSize(ExternalizableHelper.readInt(input));
        setWkaEnabled(input.readBoolean());
        setBroadcastTimestamp((Binary) readObject(input));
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

    public String getServiceVersion()
        {
        return __m_ServiceVersion;
        }

    public void setServiceVersion(String s)
        {
        __m_ServiceVersion = s;
        }

    public int getMaxPacketSize()
        {
        return __m_MaxPacketSize;
        }

    public void setMaxPacketSize(int n)
        {
        __m_MaxPacketSize = n;
        }

    public boolean isWkaEnabled()
        {
        return __m_WkaEnabled;
        }

    public void setWkaEnabled(boolean f)
        {
        __m_WkaEnabled = f;
        }

    public Binary getBroadcastTimestamp()
        {
        return __m_BroadcastTimestamp;
        }

    public void setBroadcastTimestamp(Binary bin)
        {
        __m_BroadcastTimestamp = bin;
        }
    }
