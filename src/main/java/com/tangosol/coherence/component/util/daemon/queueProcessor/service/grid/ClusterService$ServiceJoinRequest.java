package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;
import java.util.Map;

/**
 * Asks the senior to let the sender join a service; the senior tells all
 * members with ServiceJoining and answers once all have taken it.
 */
public class ClusterService$ServiceJoinRequest
        extends    Message
    {
    private int __m_ServiceId;

    private String __m_ServiceVersion;

    private String __m_ServiceEndPointName;

    private Map __m_MemberConfigMap;

    public ClusterService$ServiceJoinRequest(String sName, Component compParent, boolean fInit)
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
        setMessageType(127);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceJoinRequest.class;
        }

    /**
     * Handles a join request on the member it was sent to. Every path sends an answer, so the
     * requester's wait can end.
     */
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        ServiceInfo    info    = service.getServiceInfo(getServiceId());
        // For an unknown service id, a bare Response is sent at once, and no other member is told
        // of the join.
        if (info == null)
            {
            Grid$Response msg = (Grid$Response) service.instantiateMessage("Response");
            msg.respondTo(this);
            service.send(msg);
            return;
            }
        
        ClusterService$ServiceJoining msg = (ClusterService$ServiceJoining) service.instantiateMessage("ServiceJoining");
        // A separate set is filled from the cluster member set, so later changes to the cluster
        // set do not change who gets the ServiceJoining.
        ActualMemberSet setTo = new ActualMemberSet();
        setTo.addAll(service.getClusterMemberSet());
        msg.setToMemberSet(setTo);
        msg.setServiceId(getServiceId());
        msg.setMemberId(getFromMember().getId());
        msg.setServiceVersion(getServiceVersion());
        msg.setServiceEndPointName(getServiceEndPointName());
        // The join time comes from this service's clock, not from the requester.
        msg.setServiceJoinTime(service.getTimestamp());
        msg.setMemberConfigMap(getMemberConfigMap());
        // Keeps the request so the ServiceJoining poll can answer it once every recipient has
        // replied.
        msg.setRequestMessage(this);
        // Registered as pending before polling starts. The poll's completion unregisters it.
        service.registerServiceJoining(msg);
        service.poll(msg);
        }

    /**
     * Field order must match write: service id, version, end point name, config map.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setServiceId(ExternalizableHelper.readInt(input));
        setServiceVersion((String) readObject(input));
        setServiceEndPointName((String) readObject(input));
        setMemberConfigMap((Map) readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getServiceId());
        writeObject(output, getServiceVersion());
        writeObject(output, getServiceEndPointName());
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

    public Map getMemberConfigMap()
        {
        return __m_MemberConfigMap;
        }

    public void setMemberConfigMap(Map map)
        {
        __m_MemberConfigMap = map;
        }
    }
