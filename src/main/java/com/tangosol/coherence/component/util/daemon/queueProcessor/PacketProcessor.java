package com.tangosol.coherence.component.util.daemon.queueProcessor;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.util.daemon.QueueProcessor;

/**
 * A daemon of the cluster's packet transport.
 */
public abstract class PacketProcessor
        extends    QueueProcessor
    {
    // ---- Fields declarations ----

    /**
     * Property Cluster
     */
    private Cluster __m_Cluster;

    // Initializing constructor
    public PacketProcessor(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    /**
     * The members of the cluster.
     */
    public MemberSet getMemberSet()
        {
        // This reads through the cluster service on every call, so it gives the current
        // membership. The cluster must be set first.
        return getCluster().getClusterService().getClusterMemberSet();
        }

    /**
     * The member with the id, or null.
     */
    public Member getMember(int nId)
        {
        // Returns null when no current member has this id, for example id 0 from a sender that has
        // not joined yet.
        return getMemberSet().getMember(nId);
        }

    public Cluster getCluster()
        {
        return __m_Cluster;
        }

    public void setCluster(Cluster cluster)
        {
        __m_Cluster = cluster;
        }
    }
