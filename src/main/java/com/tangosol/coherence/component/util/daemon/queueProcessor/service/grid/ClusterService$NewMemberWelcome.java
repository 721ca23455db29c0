package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.UUID;

import java.io.IOException;

/**
 * The welcome of a member to a new member: the services that it runs.
 */
public class ClusterService$NewMemberWelcome
        extends    Message
    {
    private int __m_ServiceCount;

    private int[] __m_ServiceId;

    private String[] __m_ServiceName;

    private String[] __m_ServiceType;

    private String[] __m_ServiceVersion;

    private String[] __m_ServiceEndPointName;

    private long[] __m_ServiceJoinTime;

    private int[] __m_ServiceState;

    private UUID __m_FromMemberUid;

    private int __m_PreferredPacketLength;

    private int __m_PreferredPort;

    public ClusterService$NewMemberWelcome(String sName, Component compParent, boolean fInit)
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
        setMessageType(109);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberWelcome.class;
        }

    public void onReceived()
        {
        ClusterService service    = (ClusterService) getService();
        Member         memberFrom = getFromMember();
        // A welcome carrying a uid other than that of the member it came from is dropped, so
        // nothing is recorded under that member for another one.
        if (!memberFrom.getUid32().equals(getFromMemberUid()))
            {
            return;
            }
        
        // The sender's preferred packet length and port come from the welcome, not from the member
        // held here.
        memberFrom.setPreferredPacketLength(getPreferredPacketLength());
        memberFrom.setPreferredPort(getPreferredPort());
        
        int nMember = memberFrom.getId();
        // For each service that the sender runs, the sender joins that service's member set with
        // its version, end point name, join time and state. With a count of zero, it joins no
        // service.
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            ServiceInfo      info      = service.ensureServiceInfo(__m_ServiceId[i], __m_ServiceName[i], __m_ServiceType[i]);
            ServiceMemberSet setMember = info.getMemberSet();
            setMember.add(memberFrom);
            setMember.setServiceVersion(nMember, __m_ServiceVersion[i]);
            setMember.setServiceEndPointName(nMember, __m_ServiceEndPointName[i]);
            setMember.setServiceJoinTime(nMember, __m_ServiceJoinTime[i]);
            // A state other than these three leaves the sender's state as the add made it.
            switch (__m_ServiceState[i])
                {
                case ServiceMemberSet.MEMBER_JOINING:
                    setMember.setServiceJoining(nMember);
                    break;
                case ServiceMemberSet.MEMBER_JOINED:
                    setMember.setServiceJoined(nMember);
                    break;
                case ServiceMemberSet.MEMBER_LEAVING:
                    setMember.setServiceLeaving(nMember);
                    break;
                }
            }
        }

    public int getServiceCount()
        {
        return __m_ServiceCount;
        }

    /**
     * Replaces every array with a new one of size c, so it must come before the per-index setters;
     * values set earlier are lost. A negative c throws NegativeArraySizeException.
     */
    public void setServiceCount(int c)
        {
        __m_ServiceCount        = c;
        __m_ServiceId           = new int[c];
        __m_ServiceName         = new String[c];
        __m_ServiceType         = new String[c];
        __m_ServiceVersion      = new String[c];
        __m_ServiceEndPointName = new String[c];
        __m_ServiceJoinTime     = new long[c];
        __m_ServiceState        = new int[c];
        }

    public void setServiceId(int i, int nId)
        {
        __m_ServiceId[i] = nId;
        }

    public void setServiceName(int i, String sName)
        {
        __m_ServiceName[i] = sName;
        }

    public void setServiceType(int i, String sType)
        {
        __m_ServiceType[i] = sType;
        }

    public void setServiceVersion(int i, String sVersion)
        {
        __m_ServiceVersion[i] = sVersion;
        }

    public void setServiceEndPointName(int i, String sName)
        {
        __m_ServiceEndPointName[i] = sName;
        }

    public void setServiceJoinTime(int i, long ldtJoined)
        {
        __m_ServiceJoinTime[i] = ldtJoined;
        }

    public void setServiceState(int i, int nState)
        {
        __m_ServiceState[i] = nState;
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // This message does not extend DiscoveryMessage and does not call super.read; its form
        // starts with the uid. Read and write must keep the same field order.
        setFromMemberUid(new UUID(input));
        setPreferredPacketLength(ExternalizableHelper.readInt(input));
        setPreferredPort(ExternalizableHelper.readInt(input));
        // The count is read first because setting it sizes the arrays that the loop fills.
        setServiceCount(ExternalizableHelper.readInt(input));
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            setServiceId(i, ExternalizableHelper.readInt(input));
            setServiceName(i, (String) readObject(input));
            setServiceType(i, (String) readObject(input));
            setServiceVersion(i, (String) readObject(input));
            setServiceEndPointName(i, (String) readObject(input));
            setServiceJoinTime(i, ExternalizableHelper.readLong(input));
            setServiceState(i, ExternalizableHelper.readInt(input));
            }
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // The uid must be set before writing, or this throws NullPointerException.
        getFromMemberUid().writeExternal(output);
        ExternalizableHelper.writeInt(output, getPreferredPacketLength());
        ExternalizableHelper.writeInt(output, getPreferredPort());
        ExternalizableHelper.writeInt(output, getServiceCount());
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            ExternalizableHelper.writeInt(output, __m_ServiceId[i]);
            writeObject(output, __m_ServiceName[i]);
            writeObject(output, __m_ServiceType[i]);
            writeObject(output, __m_ServiceVersion[i]);
            writeObject(output, __m_ServiceEndPointName[i]);
            ExternalizableHelper.writeLong(output, __m_ServiceJoinTime[i]);
            ExternalizableHelper.writeInt(output, __m_ServiceState[i]);
            }
        }

    public UUID getFromMemberUid()
        {
        return __m_FromMemberUid;
        }

    public void setFromMemberUid(UUID uid)
        {
        __m_FromMemberUid = uid;
        }

    public int getPreferredPacketLength()
        {
        return __m_PreferredPacketLength;
        }

    public void setPreferredPacketLength(int n)
        {
        __m_PreferredPacketLength = n;
        }

    public int getPreferredPort()
        {
        return __m_PreferredPort;
        }

    public void setPreferredPort(int n)
        {
        __m_PreferredPort = n;
        }
    }
