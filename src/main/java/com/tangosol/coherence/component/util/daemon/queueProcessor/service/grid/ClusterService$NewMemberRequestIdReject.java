package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * The refusal of the senior to admit a member, with the reason.
 */
public class ClusterService$NewMemberRequestIdReject
        extends    DiscoveryMessage
    {
    private int __m_Reason;

    public ClusterService$NewMemberRequestIdReject(String sName, Component compParent, boolean fInit)
        {
        // Passes false so the superclass skips its own init; this class runs __init only when
        // fInit is set, so it initializes once.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(105);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberRequestIdReject.class;
        }

    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        // Only a member still joining acts on a reject; once it has an id or has left that state,
        // a late or repeated reject changes nothing.
        if (service.getState() == ClusterService.STATE_JOINING)
            {
            service.onMemberRejected(getReason(), getFromMember());
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // Reads in the order write puts the fields: the superclass fields first, then the reason.
        super.read(input);
        setReason(ExternalizableHelper.readInt(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        ExternalizableHelper.writeInt(output, getReason());
        }

    public int getReason()
        {
        return __m_Reason;
        }

    public void setReason(int n)
        {
        __m_Reason = n;
        }
    }
