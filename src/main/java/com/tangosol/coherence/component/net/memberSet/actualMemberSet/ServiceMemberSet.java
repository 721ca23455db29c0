package com.tangosol.coherence.component.net.memberSet.actualMemberSet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.util.ObservableHashMap;
import com.tangosol.util.ObservableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The members running a service, with what each member told of its
 * service: version, join time, end point, state and configuration.
 */
public class ServiceMemberSet
        extends    ActualMemberSet
    {
    // ---- Fields declarations ----

    /**
     * Member service state: joining.
     */
    public static final int MEMBER_JOINING = 1;

    /**
     * Member service state: joined.
     */
    public static final int MEMBER_JOINED = 2;

    /**
     * Member service state: leaving.
     */
    public static final int MEMBER_LEAVING = 3;

    /**
     * Property ServiceInfo
     *
     * The service details of each member, by member id.
     */
    private Map __m_ServiceInfo = new HashMap();

    // Default constructor
    public ServiceMemberSet()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public ServiceMemberSet(String sName, Component compParent, boolean fInit)
        {
        // Field initializers such as the service info map run only after super() returns, so
        // __init is called here, where the map already exists.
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
            clz = Class.forName("com/tangosol/coherence/component/net/memberSet/actualMemberSet/ServiceMemberSet".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * The details of the member's service: {join time, version, end point
     * name, state, config map}, created on first use.
     */
    private synchronized Object[] ensureInfo(int nId)
        {
        // The int id is boxed to Integer both here and in put(), so lookups and removals by id
        // match.
        Object[] ao = (Object[]) __m_ServiceInfo.get(nId);
        // Any getter, even for an id not in the set, leaves an entry behind; only a successful
        // remove() of that member drops it.
        if (ao == null)
            {
            // Defaults: join time 0, empty version and end point name, state 0 (none of the
            // MEMBER_ constants), and no config map.
            ao = new Object[] {0L, "", "", 0, null};
            __m_ServiceInfo.put(nId, ao);
            }
        return ao;
        }

    public synchronized boolean remove(Object o)
        {
        // Details are dropped only when the member was in the set; removing an absent member
        // leaves any entry kept for its id.
        boolean fRemoved = super.remove(o);
        if (fRemoved)
            {
            __m_ServiceInfo.remove(((Member) o).getId());
            }
        return fRemoved;
        }

    /**
     * The member with the earliest service join time (the lowest id first).
     */
    public Member getOldestMember()
        {
        Member memberOldest = null;
        // A member whose join time was never set reads as 0 and so counts as oldest. An empty set
        // gives null.
        long   ldtOldest    = Long.MAX_VALUE;
        for (Iterator iter = iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            long   ldt    = getServiceJoinTime(member.getId());
            // The test is strict, so on equal join times the member met first in iteration is
            // kept.
            if (ldt < ldtOldest)
                {
                memberOldest = member;
                ldtOldest    = ldt;
                }
            }
        return memberOldest;
        }

    // ----- per-member details -----------------------------------------------

    public long getServiceJoinTime(int nId)
        {
        // The slot holds a Long from the defaults or the setter, so the unboxing cast holds.
        return (Long) ensureInfo(nId)[0];
        }

    public void setServiceJoinTime(int nId, long ldt)
        {
        ensureInfo(nId)[0] = ldt;
        }

    public String getServiceVersion(int nId)
        {
        return (String) ensureInfo(nId)[1];
        }

    public void setServiceVersion(int nId, String sVersion)
        {
        ensureInfo(nId)[1] = sVersion;
        }

    public String getServiceEndPointName(int nId)
        {
        return (String) ensureInfo(nId)[2];
        }

    public void setServiceEndPointName(int nId, String sName)
        {
        ensureInfo(nId)[2] = sName;
        }

    /**
     * The member's service state: MEMBER_JOINING, MEMBER_JOINED,
     * MEMBER_LEAVING, or 0 if unknown.
     */
    public int getState(int nId)
        {
        // 0 when no state was ever set for the id.
        return (Integer) ensureInfo(nId)[3];
        }

    public void setServiceJoining(int nId)
        {
        ensureInfo(nId)[3] = MEMBER_JOINING;
        }

    public void setServiceJoined(int nId)
        {
        ensureInfo(nId)[3] = MEMBER_JOINED;
        }

    public void setServiceLeaving(int nId)
        {
        ensureInfo(nId)[3] = MEMBER_LEAVING;
        }

    public boolean isServiceJoined(int nId)
        {
        return getState(nId) == MEMBER_JOINED;
        }

    public boolean isServiceLeaving(int nId)
        {
        return getState(nId) == MEMBER_LEAVING;
        }

    /**
     * The member's configuration map, or null if none was made.
     */
    public Map getMemberConfigMap(int nId)
        {
        // Does not make the map, though it does make the member's entry.
        return (Map) ensureInfo(nId)[4];
        }

    /**
     * The member's configuration map, made on first use.
     */
    public synchronized ObservableMap ensureMemberConfigMap(int nId)
        {
        // The check and the creation run under the set's lock, so concurrent callers all get the
        // same map.
        Object[] ao = ensureInfo(nId);
        if (ao[4] == null)
            {
            ao[4] = new ObservableHashMap();
            }
        return (ObservableMap) ao[4];
        }
    }
