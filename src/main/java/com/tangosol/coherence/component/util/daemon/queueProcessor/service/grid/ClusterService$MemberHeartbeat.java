package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * The heartbeat of a member to another; its acknowledgement shows that both
 * are alive.
 */
public class ClusterService$MemberHeartbeat
        extends    Message
    {
    private long __m_LastReceivedMillis;

    public ClusterService$MemberHeartbeat(String sName, Component compParent, boolean fInit)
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
        setMessageType(113);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$MemberHeartbeat.class;
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // The payload is a single long. Read and write must stay in step, so a field added here
        // must be added to write in the same order.
        setLastReceivedMillis(ExternalizableHelper.readLong(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // Only the last-received time travels; no other field of this message is sent.
        ExternalizableHelper.writeLong(output, getLastReceivedMillis());
        }

    public long getLastReceivedMillis()
        {
        return __m_LastReceivedMillis;
        }

    public void setLastReceivedMillis(long l)
        {
        __m_LastReceivedMillis = l;
        }
    }
