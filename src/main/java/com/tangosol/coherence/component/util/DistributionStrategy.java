package com.tangosol.coherence.component.util;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService;
import com.tangosol.util.Base;

import java.util.Set;

/**
 * Decides how the partitions of a partitioned service are spread over its
 * members; a child of the service.
 */
public abstract class DistributionStrategy
        extends    Util
    {
    // ---- Fields declarations ----

    /**
     * Property DistributionInProgress
     *
     * True while a distribution request of this member is outstanding.
     */
    private boolean __m_DistributionInProgress;

    // Initializing constructor
    public DistributionStrategy(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    public static Class get_CLASS()
        {
        return DistributionStrategy.class;
        }

    /**
     * Balance the distribution; the base schedules the next check.
     */
    public void checkDistribution(MemberSet setOwners, Set setLeaving)
        {
        PartitionedService service = getService();
        // Schedules the next check one repeat interval from now, e.g. now 10000 with repeat 1000
        // gives 11000.
        service.setDistributionNextMillis(Base.getSafeTimeMillis() + service.getDistributionRepeatMillis());
        }

    public abstract void onDistributionRequest(RequestMessage msgRequest);

    public abstract void onDistributionCompleted(Member member, boolean fSuccess);

    public abstract void onMembershipChanged(int iReason);

    public abstract String reportDistributionState();

    public PartitionedService getService()
        {
        // The strategy must be a child of a PartitionedService; any other parent fails this cast.
        return (PartitionedService) get_Parent();
        }

    public Member getThisMember()
        {
        return getService().getThisMember();
        }

    public int getPartitionCount()
        {
        return getService().getPartitionCount();
        }

    public int getBackupCount()
        {
        return getService().getBackupCount();
        }

    public int[][] getPartitionAssignments()
        {
        // Returns whatever the service returns; this method makes no copy of its own.
        return getService().getPartitionAssignments();
        }

    public boolean isDistributionInProgress()
        {
        return __m_DistributionInProgress;
        }

    public void setDistributionInProgress(boolean fInProgress)
        {
        __m_DistributionInProgress = fInProgress;
        }
    }
