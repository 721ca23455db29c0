package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;

import java.util.Iterator;
import java.util.Set;

/**
 * Decides on the members that have timed out. No quorum policy is configured:
 * the cluster is never suspended, and timed out members are removed.
 */
public class ClusterService$QuorumControl
        extends    Component
    {
    public ClusterService$QuorumControl(String sName, Component compParent, boolean fInit)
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
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$QuorumControl.class;
        }

    /**
     * The parent is the cluster service; onMembersTimedOut casts it so.
     */
    private final Component get_Module()
        {
        return this.get_Parent();
        }

    /**
     * Always false: this control never suspends the cluster.
     */
    public boolean isClusterSuspended()
        {
        return false;
        }

    public void onMemberJoined(Member member)
        {
        }

    public void onMemberLeft(Member member)
        {
        }

    /**
     * Mark the members timed out and remove them; this member is only marked
     * as suspect.
     */
    public void onMembersTimedOut(Set setTimedOut)
        {
        ClusterService service = (ClusterService) get_Module();
        for (Iterator iter = setTimedOut.iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            // Every timed out member is marked, this member too.
            member.setTimedOut(true);
            // This member is never removed, and a member already out of the cluster set is not
            // removed again.
            if (member != service.getThisMember() && service.getClusterMemberSet().contains(member))
                {
                Component._trace("Removing timed out " + member, 2);
                service.doMemberLeft(member);
                }
            }
        }
    }
