package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * Sent by the senior to an admitted member: the members of the cluster and the
 * services it knows. The member then asks the others to welcome it.
 */
public class ClusterService$NewMemberInduct
        extends    DiscoveryMessage
    {
    private int __m_MemberCount;

    private int __m_ServiceCount;

    private Member[] __m_Member;

    /**
     * The cluster service version of each member.
     */
    private String[] __m_MemberServiceVersion;

    private int[] __m_ServiceId;

    private String[] __m_ServiceName;

    private String[] __m_ServiceType;

    public ClusterService$NewMemberInduct(String sName, Component compParent, boolean fInit)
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
        setMessageType(107);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberInduct.class;
        }

    public void onReceived()
        {
        ClusterService  service   = (ClusterService) getService();
        MasterMemberSet setMember = service.getClusterMemberSet();
        Member          memberReq = service.getRequestMember();
        if (service.getState() != ClusterService.STATE_JOINING || memberReq == null)
            {
            return;
            }
        
        // This member's own entry is found by comparing with the member that sent the id request.
        // The id the senior listed for it is installed.
        for (int i = 0, c = getMemberCount(); i < c; i++)
            {
            if (getMember(i).equals(memberReq))
                {
                ClusterService$NewMemberRequestIdReply.installThisMember(service, getMember(i).getId());
                }
            }
        Member memberThis = setMember.getThisMember();
        // Stops unless this member now has an id and the set holds only it. The listing is
        // therefore applied on the first induct only, and a repeated induct changes nothing.
        if (memberThis == null || setMember.size() > 1)
            {
            return;
            }
        
        for (int i = 0, c = getMemberCount(); i < c; i++)
            {
            // Skips this member's own entry, installed above; each other member is added with its
            // own service version.
            if (!getMember(i).equals(memberThis))
                {
                service.ensureMember(getMember(i), getServiceVersion(i));
                }
            }
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            service.ensureServiceInfo(getServiceId(i), getServiceName(i), getServiceType(i));
            }
        
        // This member asks all the others to welcome it, with its own service version, only after
        // the members and services are known.
        ClusterService$NewMemberWelcomeRequest msg = (ClusterService$NewMemberWelcomeRequest) service.instantiateMessage("NewMemberWelcomeRequest");
        msg.setToMemberSet(service.getOthersMemberSet());
        msg.setServiceVersion(service.getServiceVersion());
        service.poll(msg);
        }

    public int getMemberCount()
        {
        return __m_MemberCount;
        }

    public void setMemberCount(int c)
        {
        // A new count allocates fresh member and version arrays and drops any entries set before.
        // It must come before setMember or setServiceVersion. A negative count throws
        // NegativeArraySizeException.
        __m_MemberCount          = c;
        __m_Member               = new Member[c];
        __m_MemberServiceVersion = new String[c];
        }

    public Member getMember(int i)
        {
        return __m_Member[i];
        }

    public void setMember(int i, Member member)
        {
        __m_Member[i] = member;
        }

    public String getServiceVersion(int i)
        {
        return __m_MemberServiceVersion[i];
        }

    public void setServiceVersion(int i, String sVersion)
        {
        __m_MemberServiceVersion[i] = sVersion;
        }

    public int getServiceCount()
        {
        return __m_ServiceCount;
        }

    public void setServiceCount(int c)
        {
        // Also allocates the id, name and type arrays, so the count must be set before any service
        // entry.
        __m_ServiceCount = c;
        __m_ServiceId    = new int[c];
        __m_ServiceName  = new String[c];
        __m_ServiceType  = new String[c];
        }

    public int getServiceId(int i)
        {
        return __m_ServiceId[i];
        }

    public void setServiceId(int i, int nId)
        {
        __m_ServiceId[i] = nId;
        }

    public String getServiceName(int i)
        {
        return __m_ServiceName[i];
        }

    public void setServiceName(int i, String sName)
        {
        __m_ServiceName[i] = sName;
        }

    public String getServiceType(int i)
        {
        return __m_ServiceType[i];
        }

    public void setServiceType(int i, String sType)
        {
        __m_ServiceType[i] = sType;
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        // Each count is read before its entries so the arrays exist. Each member is followed by
        // its version, and the services follow the members, matching write.
        setMemberCount(ExternalizableHelper.readInt(input));
        for (int i = 0, c = getMemberCount(); i < c; i++)
            {
            setMember(i, readMember(input));
            setServiceVersion(i, (String) readObject(input));
            }
        setServiceCount(ExternalizableHelper.readInt(input));
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            setServiceId(i, ExternalizableHelper.readInt(input));
            setServiceName(i, (String) readObject(input));
            setServiceType(i, (String) readObject(input));
            }
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        ExternalizableHelper.writeInt(output, getMemberCount());
        for (int i = 0, c = getMemberCount(); i < c; i++)
            {
            writeMember(output, getMember(i));
            writeObject(output, getServiceVersion(i));
            }
        ExternalizableHelper.writeInt(output, getServiceCount());
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            ExternalizableHelper.writeInt(output, getServiceId(i));
            writeObject(output, getServiceName(i));
            writeObject(output, getServiceType(i));
            }
        }
    }
