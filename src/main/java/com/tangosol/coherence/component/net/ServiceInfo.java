package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;

/**
 * What the cluster knows of a service: its id, name, type and members.
 */
public class ServiceInfo
        extends    Component
        implements com.tangosol.net.ServiceInfo
    {
    // ---- Fields declarations ----

    private ServiceMemberSet __m_MemberSet;
    private int              __m_ServiceId;
    private String           __m_ServiceName;
    private String           __m_ServiceType;

    // Default constructor
    public ServiceInfo()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public ServiceInfo(String sName, Component compParent, boolean fInit)
        {
        // Component is built with false, and __init runs here once, only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/net/ServiceInfo".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    public com.tangosol.net.Member getOldestMember()
        {
        // This delegates to the service member set and throws if no MemberSet has been set yet.
        return getMemberSet().getOldestMember();
        }

    public void setServiceJoinTime(int nMemberId, long ldtJoined)
        {
        // The join time is stored by member id in the service member set, which must already be
        // set.
        getMemberSet().setServiceJoinTime(nMemberId, ldtJoined);
        }

    public String toString()
        {
        // The member set's own toString is included, so the output lists the service's members.
        return "ServiceInfo(Id=" + getServiceId() + ", Name=" + getServiceName()
                + ", Type=" + getServiceType() + ", " + getMemberSet() + ')';
        }

    // ----- accessors ------------------------------------------------------

    public ServiceMemberSet getMemberSet()
        {
        return __m_MemberSet;
        }

    public void setMemberSet(ServiceMemberSet setMember)
        {
        __m_MemberSet = setMember;
        }

    public int getServiceId()
        {
        return __m_ServiceId;
        }

    public void setServiceId(int nId)
        {
        __m_ServiceId = nId;
        }

    public String getServiceName()
        {
        return __m_ServiceName;
        }

    public void setServiceName(String sName)
        {
        __m_ServiceName = sName;
        }

    public String getServiceType()
        {
        return __m_ServiceType;
        }

    public void setServiceType(String sType)
        {
        __m_ServiceType = sType;
        }
    }
