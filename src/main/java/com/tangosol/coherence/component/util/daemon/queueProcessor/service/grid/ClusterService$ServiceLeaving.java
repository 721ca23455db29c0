package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * Tells the members that the sender is leaving a service.
 */
public class ClusterService$ServiceLeaving
        extends    Message
    {
    private int __m_ServiceId;

    private long __m_ServiceJoinTime;

    public ClusterService$ServiceLeaving(String sName, Component compParent, boolean fInit)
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
        setMessageType(125);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceLeaving.class;
        }

    /**
     * Acts only if the service is known and the sender is in its member set. The member stays in
     * the set here, and only ServiceLeft removes it.
     */
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        ServiceInfo    info    = service.getServiceInfo(getServiceId());
        Member         member  = getFromMember();
        if (info != null && info.getMemberSet().contains(member))
            {
            service.onServiceLeaving(info, member);
            }
        }

    /**
     * Field order must match write: service id, then join time.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setServiceId(ExternalizableHelper.readInt(input));
        setServiceJoinTime(ExternalizableHelper.readLong(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getServiceId());
        ExternalizableHelper.writeLong(output, getServiceJoinTime());
        }

    public int getServiceId()
        {
        return __m_ServiceId;
        }

    public void setServiceId(int n)
        {
        __m_ServiceId = n;
        }

    public long getServiceJoinTime()
        {
        return __m_ServiceJoinTime;
        }

    public void setServiceJoinTime(long l)
        {
        __m_ServiceJoinTime = l;
        }
    }
