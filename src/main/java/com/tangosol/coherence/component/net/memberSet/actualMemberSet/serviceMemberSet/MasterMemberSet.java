package com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.util.UUID;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The members of the cluster, as the cluster service knows them; it keeps
 * this member and remembers the members that have left.
 */
public class MasterMemberSet
        extends    ServiceMemberSet
    {
    // ---- Fields declarations ----

    /**
     * The highest member id.
     */
    public static final int MAX_MEMBERS = 4095;

    /**
     * Property RecycleMap
     *
     * The members that have left, by UUID, the latest last.
     */
    private Map __m_RecycleMap = new LinkedHashMap();

    /**
     * Property ThisMember
     */
    private Member __m_ThisMember;

    // Default constructor
    public MasterMemberSet()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public MasterMemberSet(String sName, Component compParent, boolean fInit)
        {
        // The recycle map initializer runs after super() returns, before __init is called here.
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
            clz = Class.forName("com/tangosol/coherence/component/net/memberSet/actualMemberSet/serviceMemberSet/MasterMemberSet".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * Admit the member: check it against the licences and give it the lowest
     * free id if it has none.
     *
     * @return 0 if admitted, else the reason for the refusal
     */
    public synchronized int induct(Member member, ClusterService service)
        {
        // A positive result from ensureWkaMember refuses the member before any id is given.
        int nReject = service.ensureWkaMember(member);
        if (nReject > 0)
            {
            return nReject;
            }

        // An id of 0 means none is assigned; a member that already has an id keeps it as is.
        if (member.getId() == 0)
            {
            int nId = 1;
            // The lowest id with no member is taken. With ids 1, 2 and 4 in use, the member gets
            // 3.
            while (nId <= MAX_MEMBERS && getMember(nId) != null)
                {
                nId++;
                }
            if (nId > MAX_MEMBERS)
                {
                // Reached only when ids 1 through 4095 are all in use; the member's id stays 0.
                return MAX_MEMBERS + ClusterService.REJECT_SIZE;
                }
            member.setId(nId);
            }
        return 0;
        }

    /**
     * Remove a member other than this member, which stays; the member is
     * marked dead and remembered.
     */
    public synchronized boolean remove(Object o)
        {
        // This member is checked first, so super.remove() is never called for it and it always
        // stays.
        if (o == getThisMember() || !super.remove(o))
            {
            return false;
            }

        Member member = (Member) o;
        // The member is marked dead only once it has left the set.
        member.setDead(true);

        Map map = __m_RecycleMap;
        // Keyed by UUID. A departed member seen again replaces its entry without changing its
        // place, since LinkedHashMap keeps first insertion order.
        map.put(member.getUid32(), member);
        // At most one entry is added per call, so dropping the first key, the oldest departure,
        // keeps the map at 64.
        if (map.size() > MAX_RECYCLED)
            {
            Iterator iter = map.keySet().iterator();
            iter.next();
            iter.remove();
            }
        return true;
        }

    /**
     * The member with the UUID, or null.
     */
    public Member getMember(UUID uid)
        {
        // Searches only current members; departed ones are found with findDeadMember().
        for (Iterator iter = iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (member.getUid32().equals(uid))
                {
                return member;
                }
            }
        return null;
        }

    /**
     * The departed member that the member is, or null.
     */
    public synchronized Member findDeadMember(Member member)
        {
        // Matched by UUID alone, under the same lock that remove() uses to fill the map.
        return (Member) __m_RecycleMap.get(member.getUid32());
        }

    public Member getThisMember()
        {
        return __m_ThisMember;
        }

    public void setThisMember(Member member)
        {
        __m_ThisMember = member;
        }

    /**
     * How many departed members are remembered.
     */
    private static final int MAX_RECYCLED = 64;
    }
