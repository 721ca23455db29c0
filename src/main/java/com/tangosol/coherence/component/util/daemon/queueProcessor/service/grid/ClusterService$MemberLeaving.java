package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.UUID;

import java.io.IOException;

/**
 * Tells the members that a member is leaving the cluster.
 */
public class ClusterService$MemberLeaving
        extends    Message
    {
    private int __m_MemberId;

    private UUID __m_MemberUid;

    public ClusterService$MemberLeaving(String sName, Component compParent, boolean fInit)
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
        setMessageType(115);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$MemberLeaving.class;
        }

    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        Member         member  = service.getClusterMemberSet().getMember(getMemberId());
        // Ignored for an unknown id, for this member itself, and when the uid differs, so the
        // notice cannot act on another member that now holds the same id.
        if (member != null && member != service.getThisMember() && member.getUid32().equals(getMemberUid()))
            {
            service.onMemberLeaving(member);
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // Id, then uid, as write sends them.
        setMemberId(ExternalizableHelper.readInt(input));
        setMemberUid(new UUID(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getMemberId());
        // Throws NullPointerException if no uid was set, so a sender must set both the id and the
        // uid.
        getMemberUid().writeExternal(output);
        }

    public int getMemberId()
        {
        return __m_MemberId;
        }

    public void setMemberId(int n)
        {
        __m_MemberId = n;
        }

    public UUID getMemberUid()
        {
        return __m_MemberUid;
        }

    public void setMemberUid(UUID uid)
        {
        __m_MemberUid = uid;
        }
    }
