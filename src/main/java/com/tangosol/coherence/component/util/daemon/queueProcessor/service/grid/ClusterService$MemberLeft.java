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
 * Tells a member that a member has left the cluster; as a request, asks a
 * witness whether the member looks dead to it too.
 */
public class ClusterService$MemberLeft
        extends    Message
    {
    private int __m_MemberId;

    private UUID __m_MemberUID;

    private boolean __m_Request;

    public ClusterService$MemberLeft(String sName, Component compParent, boolean fInit)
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
        setMessageType(116);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$MemberLeft.class;
        }

    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        Member         member  = service.getClusterMemberSet().getMember(getMemberId());
        // Dropped for an unknown id, for this member itself, or when the uid does not match the
        // member now holding that id.
        if (member == null || member == service.getThisMember() || !member.getUid32().equals(getMemberUID()))
            {
            return;
            }
        
        // A plain notice removes the member at once. A request removes it only if this member also
        // judges it heuristically dead, so one member's view alone is not enough.
        if (!isRequest() || service.isHeuristicallyDead(member))
            {
            service.doMemberLeft(member);
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setMemberId(ExternalizableHelper.readInt(input));
        setMemberUID(new UUID(input));
        // The request flag comes last, after id and uid, matching write.
        setRequest(input.readBoolean());
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getMemberId());
        getMemberUID().writeExternal(output);
        output.writeBoolean(isRequest());
        }

    public int getMemberId()
        {
        return __m_MemberId;
        }

    public void setMemberId(int n)
        {
        __m_MemberId = n;
        }

    public UUID getMemberUID()
        {
        return __m_MemberUID;
        }

    public void setMemberUID(UUID uid)
        {
        __m_MemberUID = uid;
        }

    public boolean isRequest()
        {
        return __m_Request;
        }

    public void setRequest(boolean f)
        {
        __m_Request = f;
        }
    }
