package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;

import java.io.IOException;

/**
 * Reports the senior of another cluster island; the receiver asks that senior
 * to stop.
 */
public class ClusterService$SeniorMemberPanic
        extends    Message
    {
    private Member __m_CulpritMember;

    public ClusterService$SeniorMemberPanic(String sName, Component compParent, boolean fInit)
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
        setMessageType(117);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$SeniorMemberPanic.class;
        }

    /**
     * Does not stop this member. It forwards a SeniorMemberKill addressed to the culprit member
     * only.
     */
    public void onReceived()
        {
        ClusterService                   service = (ClusterService) getService();
        ClusterService$SeniorMemberKill msg     = (ClusterService$SeniorMemberKill) service.instantiateMessage("SeniorMemberKill");
        // The kill goes to the member named in the panic, not to the sender of the panic.
        msg.setToMember(getCulpritMember());
        service.send(msg);
        }

    /**
     * Reads only the culprit member, to match write, which writes only that member.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setCulpritMember(readMember(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        writeMember(output, getCulpritMember());
        }

    public Member getCulpritMember()
        {
        return __m_CulpritMember;
        }

    public void setCulpritMember(Member member)
        {
        __m_CulpritMember = member;
        }
    }
