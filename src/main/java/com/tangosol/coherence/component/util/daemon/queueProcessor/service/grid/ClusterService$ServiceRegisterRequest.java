package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ListMap;

import java.io.IOException;

/**
 * Asks the senior for the id of a service name; the senior gives a new name
 * the next id and tells the others.
 */
public class ClusterService$ServiceRegisterRequest
        extends    Message
    {
    private String __m_ServiceName;

    private String __m_ServiceType;

    /**
     * The Component's children classes keyed by name.
     */
    private static ListMap __mapChildren;

    static
        {
        __initStatic();
        }

    public ClusterService$ServiceRegisterRequest(String sName, Component compParent, boolean fInit)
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
        setMessageType(130);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", ClusterService$ServiceRegisterRequest$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceRegisterRequest.class;
        }

    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    /**
     * Every member that gets this request answers with a ServiceUpdateResponse, but only the
     * oldest member fills in an id.
     */
    public void onReceived()
        {
        ClusterService                       service   = (ClusterService) getService();
        MasterMemberSet                      setMember = service.getClusterMemberSet();
        ClusterService$ServiceUpdateResponse msg       = (ClusterService$ServiceUpdateResponse) service.instantiateMessage("ServiceUpdateResponse");
        msg.respondTo(this);
        // -1 stays in the answer from any member that is not the oldest. The requester's poll
        // ignores such answers.
        msg.setServiceId(-1);
        // Only the oldest member assigns ids, so one member decides each name-to-id mapping.
        if (setMember.getThisMember() == setMember.getOldestMember())
            {
            int nId = service.indexOfService(getServiceName());
            if (nId < 0)
                {
                // The new id is the current count of service infos. For example, with ids 0, 1 and
                // 2 known, the new name gets 3.
                nId = service.getServiceInfoCount();
                // Recorded locally before others are told and before the answer is sent.
                service.ensureServiceInfo(nId, getServiceName(), getServiceType());
                
                ClusterService$ServiceRegister msgRegister = (ClusterService$ServiceRegister) service.instantiateMessage("ServiceRegister");
                // Sent to the others only. The requester also learns the id from the response
                // below.
                msgRegister.setToMemberSet(service.getOthersMemberSet());
                msgRegister.setServiceId(nId);
                msgRegister.setServiceName(getServiceName());
                msgRegister.setServiceType(getServiceType());
                service.send(msgRegister);
                }
            
            // For a name that already exists, the answer carries the stored name and type, not the
            // type the requester asked for.
            ServiceInfo info = service.getServiceInfo(nId);
            msg.setServiceId(nId);
            msg.setServiceName(info.getServiceName());
            msg.setServiceType(info.getServiceType());
            }
        // Sent in every case, so the requester's poll gets an answer from each member it asked.
        service.send(msg);
        }

    /**
     * Field order must match write: name, then type.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setServiceName((String) readObject(input));
        setServiceType((String) readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        writeObject(output, getServiceName());
        writeObject(output, getServiceType());
        }

    public String getServiceName()
        {
        return __m_ServiceName;
        }

    public void setServiceName(String s)
        {
        __m_ServiceName = s;
        }

    public String getServiceType()
        {
        return __m_ServiceType;
        }

    public void setServiceType(String s)
        {
        __m_ServiceType = s;
        }
    }
