package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.Continuation;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ListMap;

import java.io.IOException;
import java.util.Map;

/**
 * Tells a member that a member joins a service; it answers once its own
 * service, if it runs one, is ready for the member.
 */
public class ClusterService$ServiceJoining
        extends    Message
    {
    private int __m_ServiceId;

    private int __m_MemberId;

    private String __m_ServiceVersion;

    private String __m_ServiceEndPointName;

    private long __m_ServiceJoinTime;

    private Map __m_MemberConfigMap;

    /**
     * Transient and not written: it is set only on the member that started the poll, so the poll
     * can answer the request.
     */
    private transient Message __m_RequestMessage;

    /**
     * The Component's children classes keyed by name.
     */
    private static ListMap __mapChildren;

    static
        {
        __initStatic();
        }

    public ClusterService$ServiceJoining(String sName, Component compParent, boolean fInit)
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
        setMessageType(128);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        // The "Poll" entry names the child class used for this message's poll.
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", ClusterService$ServiceJoining$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceJoining.class;
        }

    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    /**
     * Every path ends with exactly one Response, sent through cont.
     */
    public void onReceived()
        {
        final ClusterService service = (ClusterService) getService();
        ServiceInfo          info    = service.getServiceInfo(getServiceId());
        Member               member  = service.getClusterMemberSet().getMember(getMemberId());
        // The Response is wrapped in a continuation so validateNewService can send it later rather
        // than at once.
        Continuation         cont    = new Continuation()
            {
            public void proceed(Object oResult)
                {
                Grid$Response msg = (Grid$Response) service.instantiateMessage("Response");
                msg.respondTo(ClusterService$ServiceJoining.this);
                service.send(msg);
                }
            };
        // An unknown service or member records nothing but still answers at once, so the sender's
        // poll can complete.
        if (info == null || member == null)
            {
            cont.proceed(null);
            return;
            }
        
        ServiceMemberSet setMember = info.getMemberSet();
        int              nMember   = member.getId();
        // fNew is false when the member was already in the set. Version, end point, join time and
        // joining state are overwritten either way.
        boolean          fNew      = setMember.add(member);
        setMember.setServiceVersion(nMember, getServiceVersion());
        setMember.setServiceEndPointName(nMember, getServiceEndPointName());
        setMember.setServiceJoinTime(nMember, getServiceJoinTime());
        setMember.setServiceJoining(nMember);
        // A null config map leaves any earlier config for the member unchanged. Otherwise the
        // entries are merged into it, not replacing it.
        if (getMemberConfigMap() != null)
            {
            setMember.ensureMemberConfigMap(nMember).putAll(getMemberConfigMap());
            }
        service.onServiceJoining(info, member, fNew);
        
        Grid serviceJoining = service.getService(getServiceId());
        // Only on the joining member itself, and only if that service exists locally, does its
        // Grid take this member set.
        if (member == service.getThisMember() && serviceJoining != null)
            {
            serviceJoining.setServiceMemberSet(setMember);
            }
        // cont is handed on, so the Response goes out when validateNewService calls it.
        service.validateNewService(info, member, cont);
        }

    /**
     * Field order must match write: service id, member id, version, end point name, join time,
     * config map.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setServiceId(ExternalizableHelper.readInt(input));
        setMemberId(ExternalizableHelper.readInt(input));
        setServiceVersion((String) readObject(input));
        setServiceEndPointName((String) readObject(input));
        setServiceJoinTime(ExternalizableHelper.readLong(input));
        setMemberConfigMap((Map) readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getServiceId());
        ExternalizableHelper.writeInt(output, getMemberId());
        writeObject(output, getServiceVersion());
        writeObject(output, getServiceEndPointName());
        ExternalizableHelper.writeLong(output, getServiceJoinTime());
        writeObject(output, getMemberConfigMap());
        }

    public int getServiceId()
        {
        return __m_ServiceId;
        }

    public void setServiceId(int n)
        {
        __m_ServiceId = n;
        }

    public int getMemberId()
        {
        return __m_MemberId;
        }

    public void setMemberId(int n)
        {
        __m_MemberId = n;
        }

    public String getServiceVersion()
        {
        return __m_ServiceVersion;
        }

    public void setServiceVersion(String s)
        {
        __m_ServiceVersion = s;
        }

    public String getServiceEndPointName()
        {
        return __m_ServiceEndPointName;
        }

    public void setServiceEndPointName(String s)
        {
        __m_ServiceEndPointName = s;
        }

    public long getServiceJoinTime()
        {
        return __m_ServiceJoinTime;
        }

    public void setServiceJoinTime(long l)
        {
        __m_ServiceJoinTime = l;
        }

    public Map getMemberConfigMap()
        {
        return __m_MemberConfigMap;
        }

    public void setMemberConfigMap(Map map)
        {
        __m_MemberConfigMap = map;
        }

    public Message getRequestMessage()
        {
        return __m_RequestMessage;
        }

    public void setRequestMessage(Message msg)
        {
        __m_RequestMessage = msg;
        }
    }
