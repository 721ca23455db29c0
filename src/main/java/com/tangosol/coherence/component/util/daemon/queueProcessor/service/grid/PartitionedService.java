package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.util.DistributionStrategy;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Base;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A service whose data is split into partitions, each owned by one member
 * (the primary owner) and backed up by others. The members keep the same
 * ownership table: the partitions move by transfers between two members, and
 * the changes reach the others through the service configuration, where each
 * partition is a key.
 */
public abstract class PartitionedService
        extends    Grid
        implements com.tangosol.net.PartitionedService
    {
    // ---- Fields declarations ----

    /**
     * Property BackupCount
     */
    private int __m_BackupCount;

    /**
     * Property DistributionNextMillis
     *
     * When the distribution strategy runs next.
     */
    private volatile long __m_DistributionNextMillis;

    /**
     * Property DistributionRepeatMillis
     */
    private int __m_DistributionRepeatMillis;

    /**
     * Property PartitionAssignments
     *
     * For each partition, the member ids of its primary owner and of its
     * backup owners, 0 where there is none.
     */
    private int[][] __m_PartitionAssignments;

    /**
     * Property PartitionControl
     */
    private PartitionedService$PartitionControl[] __m_PartitionControl;

    /**
     * Property PartitionCount
     */
    private int __m_PartitionCount;

    // Initializing constructor
    public PartitionedService(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    public static Class get_CLASS()
        {
        return PartitionedService.class;
        }

    public void onInit()
        {
        // PartitionCount and BackupCount must be set before onInit. The arrays are sized once here
        // and never resized.
        int                                   cPartitions = getPartitionCount();
        PartitionedService$PartitionControl[] aCtrl       = new PartitionedService$PartitionControl[cPartitions];
        for (int i = 0; i < cPartitions; i++)
            {
            // One control per partition, indexed by the partition number.
            aCtrl[i] = new PartitionedService$PartitionControl("PartitionControl", this, true);
            }
        setPartitionControl(aCtrl);
        // Each row holds a primary slot and then BackupCount backup slots, all 0 (no owner) at
        // first. For example, 3 partitions with 1 backup give int[3][2] of zeros.
        setPartitionAssignments(new int[cPartitions][1 + getBackupCount()]);
        // The tables are built before super.onInit, so they already exist during the base
        // initialization.
        super.onInit();
        }

    // ----- life cycle -----------------------------------------------------

    /**
     * The first member of the service owns every partition; the others get
     * the table from the senior and ask for their share.
     */
    public void onServiceStarted()
        {
        super.onServiceStarted();
        // Only the oldest member seeds the table. The others keep rows of 0 until the owners
        // arrive through the configuration.
        if (getServiceOldestMember() == getThisMember())
            {
            int[][]      aaiOwner = getPartitionAssignments();
            PartitionSet parts    = new PartitionSet(getPartitionCount());
            // fill makes the publish cover every partition, so the whole table goes out.
            parts.fill();
            for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
                {
                aaiOwner[iPartition][0] = getThisMember().getId();
                }
            publishOwnership(parts);
            }
        // A due time of 0 makes distribution run at the first wait or notify.
        setDistributionNextMillis(0L);
        }

    /**
     * Leave gracefully: once the other members have taken this member's
     * partitions, the service stops.
     */
    public void shutdown()
        {
        // The graceful path is skipped on the service thread, because it would then wait on itself
        // in join.
        if (isAcceptingClients() && Thread.currentThread() != getThread())
            {
            setServiceState(SERVICE_STOPPING);
            ((Cluster) getCluster()).getClusterService().doServiceLeaving(this);
            // Making distribution due at once and raising the notification wakes the service.
            // checkDistribution then sees SERVICE_STOPPING and stops once the partitions are
            // handed off.
            setDistributionNextMillis(0L);
            setNotification(true);
            join(0L);
            }
        super.shutdown();
        }

    public long getWaitMillis()
        {
        // At least 1 ms. With next = now + 250 this gives 250; when overdue, or next is 0, it
        // gives 1.
        return Math.max(1L, getDistributionNextMillis() - Base.getSafeTimeMillis());
        }

    protected void onWait()
            throws InterruptedException
        {
        super.onWait();
        // Raising the notification lets onNotify run the due distribution even when no message
        // arrived.
        if (Base.getSafeTimeMillis() >= getDistributionNextMillis())
            {
            setNotification(true);
            }
        }

    protected void onNotify()
        {
        super.onNotify();
        // Not while the service is no longer accepting clients.
        if (Base.getSafeTimeMillis() >= getDistributionNextMillis() && isAcceptingClients())
            {
            checkDistribution();
            }
        }

    /**
     * Run the distribution strategy once the members of the service own every
     * partition (the table has arrived, and no departure is pending); while
     * leaving, stop once the others have taken this member's partitions.
     */
    protected void checkDistribution()
        {
        MemberSet        setOwners    = getOwnershipMemberSet();
        ServiceMemberSet setMember    = getServiceMemberSet();
        int[]            acPartitions = calculateOwnership(setOwners, true);
        int              cOwned       = 0;
        Set              setLeaving   = new HashSet();
        for (Iterator iter = setOwners.iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            // The array is sized to the largest id in the service or in the table, so every
            // owner's id is a valid index.
            cOwned += acPartitions[member.getId()];
            if (setMember.isServiceLeaving(member.getId()))
                {
                setLeaving.add(member);
                }
            }

        long ldtNext = Base.getSafeTimeMillis() + getDistributionRepeatMillis();
        if (getServiceState() == SERVICE_STOPPING)
            {
            // Stop when this member owns no primary partitions, or when no other owner is left to
            // take them, and no transfer is running. The check repeats every interval until then.
            if ((acPartitions[getThisMember().getId()] == 0 || getOwnershipOtherMemberSet(setOwners).isEmpty())
                    && !isTransferInProgress())
                {
                stop();
                }
            setDistributionNextMillis(ldtNext);
            }
        else if (cOwned == getPartitionCount())
            {
            getDistributionStrategy().checkDistribution(setOwners, setLeaving);
            }
        else
            {
            setDistributionNextMillis(ldtNext);
            }
        }

    public boolean isDistributionAllowed()
        {
        return getServiceState() == SERVICE_STARTED && !checkDeferredDistribution();
        }

    /**
     * Check whether a distribution request must wait: a transfer is under
     * way, or this member's own request is outstanding.
     */
    public boolean checkDeferredDistribution()
        {
        PartitionedService$TransferControl ctrl = getTransferControl();
        // Any outgoing transfer, any incoming one, or this member's own outstanding request defers
        // distribution.
        return ctrl.isInProgress() || !ctrl.getIncomingTransfers().isEmpty()
                || getDistributionStrategy().isDistributionInProgress();
        }

    /**
     * How many times a rejected distribution request is retried within the
     * repeat interval.
     */
    public int getDistributionAggressiveness()
        {
        return 1;
        }

    // ----- membership -----------------------------------------------------

    public void onNotifyServiceLeaving(Member member)
        {
        super.onNotifyServiceLeaving(member);
        getDistributionStrategy().onMembershipChanged(MemberEvent.MEMBER_LEAVING);
        }

    /**
     * A member left: its transfers to this member are dropped and its slots
     * emptied; the first live backup owner of each of its partitions
     * restores it from its copy, and the senior takes those that had none.
     */
    public void onNotifyServiceLeft(Member member)
        {
        super.onNotifyServiceLeft(member);
        // Transfers are dropped before the table is edited.
        getTransferControl().onMemberLeft(member);

        int          nLeft         = member.getId();
        int          nThis         = getThisMember().getId();
        int[][]      aaiOwner      = getPartitionAssignments();
        PartitionSet partsOrphan   = new PartitionSet(getPartitionCount());
        PartitionSet partsRestored = new PartitionSet(getPartitionCount());
        for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
            {
            int[] aiOwner = aaiOwner[iPartition];
            for (int iStore = 0; iStore < aiOwner.length; iStore++)
                {
                // Every slot of the departed member is cleared. Losing the primary slot marks the
                // partition as orphaned.
                if (aiOwner[iStore] == nLeft)
                    {
                    aiOwner[iStore] = 0;
                    if (iStore == 0)
                        {
                        partsOrphan.add(iPartition);
                        }
                    }
                }
            // The loop ends once a backup is promoted, because the partition leaves partsOrphan.
            // For example, with member 5 leaving, the row [5, 0, 7] becomes [7, 0, 0].
            for (int iStore = 1; iStore < aiOwner.length && partsOrphan.contains(iPartition); iStore++)
                {
                if (aiOwner[iStore] != 0)
                    {
                    // the first live backup owner becomes the primary owner
                    aiOwner[0]      = aiOwner[iStore];
                    aiOwner[iStore] = 0;
                    partsOrphan.remove(iPartition);
                    // Each member applies the same edit to its own table, but only the promoted
                    // member restores from its copy.
                    if (aiOwner[0] == nThis)
                        {
                        partsRestored.add(iPartition);
                        }
                    }
                }
            }

        // PartitionSet.next returns -1 past the last member of the set, which ends the loop.
        for (int iPartition = partsRestored.next(0); iPartition >= 0; iPartition = partsRestored.next(iPartition + 1))
            {
            restorePartition(iPartition);
            }
        // Restores run first, so the partitions the senior takes here, which have no copy, are
        // never passed to restorePartition. Non-senior members leave those rows at 0.
        if (!partsOrphan.isEmpty() && getServiceOldestMember() == getThisMember())
            {
            for (int iPartition = partsOrphan.next(0); iPartition >= 0; iPartition = partsOrphan.next(iPartition + 1))
                {
                aaiOwner[iPartition][0] = nThis;
                partsRestored.add(iPartition);
                }
            _trace("Took " + partsOrphan.cardinality() + " partitions of member " + nLeft
                    + " that had no backup; their entries are lost", 2);
            }
        // Publishes both the partitions promoted to this member and the orphans the senior took.
        if (!partsRestored.isEmpty())
            {
            publishOwnership(partsRestored);
            }
        getDistributionStrategy().onMembershipChanged(MemberEvent.MEMBER_LEFT);
        }

    /**
     * A change of a partition's backup owners: the new owners, a release of
     * this member's copy, or a confirmation that it holds one.
     */
    public void onBackupAssignment(PartitionedService$BackupAssignment msg)
        {
        // The partition must lie within PartitionCount, and the store within 0 to BackupCount;
        // other values throw on the array access.
        int   iPartition = msg.getPartition();
        int   iStore     = msg.getStore();
        int[] aiOwner    = getPartitionAssignments()[iPartition];
        switch (msg.getRequestType())
            {
            case PartitionedService$BackupAssignment.REQUEST_ANNOUNCE:
                // The sender records itself as the owner of that store.
                aiOwner[iStore] = msg.getFromMember().getId();
                break;

            case PartitionedService$BackupAssignment.REQUEST_INDEX_CHANGE:
            case PartitionedService$BackupAssignment.REQUEST_RELEASE:
                aiOwner[0]      = msg.getPrimaryOwner();
                aiOwner[iStore] = msg.getNewBackupOwner();
                // This member drops its copy only when it no longer appears in any backup slot, so
                // a member still listed in another slot keeps it.
                if (!isBackupOwner(iPartition, getThisMember().getId()))
                    {
                    releaseBackupPartition(iPartition);
                    }
                break;

            case PartitionedService$BackupAssignment.REQUEST_CONFIRM:
                Grid$Response msgResponse = (Grid$Response) instantiateMessage("Response");
                // True only when this member's own table lists it at that store.
                msgResponse.setResult(Boolean.valueOf(aiOwner[iStore] == getThisMember().getId()));
                msgResponse.respondTo(msg);
                post(msgResponse);
                break;
            }
        }

    /**
     * Make this member's backup copy of the partition its primary storage.
     */
    protected abstract void restorePartition(int iPartition);

    /**
     * Drop this member's backup copy of the partition.
     */
    protected abstract void releaseBackupPartition(int iPartition);

    /**
     * Copy the partitions' owners into the changes sent through the
     * configuration.
     */
    public void onServiceConfigUpdate(Map mapUpdate)
        {
        // Only Integer keys are partition rows; other configuration keys are left alone. Each row
        // is cloned, so the table does not share arrays with the update map.
        super.onServiceConfigUpdate(mapUpdate);
        int[][] aaiOwner = getPartitionAssignments();
        for (Iterator iter = mapUpdate.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getKey() instanceof Integer)
                {
                aaiOwner[(Integer) entry.getKey()] = ((int[]) entry.getValue()).clone();
                }
            }
        }

    /**
     * Tell the other members the owners of the partitions.
     */
    public void publishOwnership(PartitionSet parts)
        {
        int[][] aaiOwner  = getPartitionAssignments();
        Map     mapUpdate = new HashMap();
        for (int iPartition = parts.next(0); iPartition >= 0; iPartition = parts.next(iPartition + 1))
            {
            // Rows are cloned so later edits to the table do not change the published update.
            mapUpdate.put(Integer.valueOf(iPartition), aaiOwner[iPartition].clone());
            }
        updateServiceConfig(mapUpdate);
        }

    // ----- ownership ------------------------------------------------------

    /**
     * The members that own partitions, leaving ones included.
     */
    public MemberSet getOwnershipMemberSet()
        {
        // A fresh set, so callers may change it without touching the service member set.
        MemberSet setOwners = new ActualMemberSet();
        setOwners.addAll(getServiceMemberSet());
        return setOwners;
        }

    public MemberSet getOwnershipOtherMemberSet(MemberSet setOwners)
        {
        MemberSet setOthers = new ActualMemberSet();
        setOthers.addAll(setOwners);
        setOthers.remove(getThisMember());
        return setOthers;
        }

    public boolean isOwnershipEnabled(Member member)
        {
        // Every member may own partitions.
        return true;
        }

    /**
     * Count the primary or the backup partitions of each member of the
     * service, by member id; index 0 counts the slots that no member holds.
     */
    public int[] calculateOwnership(MemberSet setOwners, boolean fPrimary)
        {
        int[][] aaiOwner = getPartitionAssignments();
        // nMax also covers ids still in the table after a member left. For example, with members 1
        // and 2 and id 9 still listed, the array has length 10.
        int     nMax     = 0;
        for (Iterator iter = getServiceMemberSet().iterator(); iter.hasNext(); )
            {
            nMax = Math.max(nMax, ((Member) iter.next()).getId());
            }
        for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
            {
            for (int iStore = 0; iStore < aaiOwner[iPartition].length; iStore++)
                {
                nMax = Math.max(nMax, aaiOwner[iPartition][iStore]);
                }
            }

        int[] acPartitions = new int[nMax + 1];
        for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
            {
            int[] aiOwner = aaiOwner[iPartition];
            // Primary counts slot 0 only; backup counts slots 1 and up. For rows [1,2], [1,0],
            // [0,0], primary gives [1,2,0] and backup gives [2,0,1].
            for (int iStore = fPrimary ? 0 : 1, cStores = fPrimary ? 1 : aiOwner.length; iStore < cStores; iStore++)
                {
                acPartitions[aiOwner[iStore]]++;
                }
            }
        return acPartitions;
        }

    public int calculateThisOwnership(boolean fPrimary)
        {
        return calculateOwnership(getOwnershipMemberSet(), fPrimary)[getThisMember().getId()];
        }

    public boolean isBackupOwner(int iPartition, int nMember)
        {
        int[] aiOwner = getPartitionAssignments()[iPartition];
        // Starts at slot 1, so the primary owner is never counted as a backup owner.
        for (int iStore = 1; iStore < aiOwner.length; iStore++)
            {
            if (aiOwner[iStore] == nMember)
                {
                return true;
                }
            }
        return false;
        }

    /**
     * The partitions of which this member is the primary owner, or a backup
     * owner.
     */
    public PartitionSet collectOwnedPartitions(boolean fPrimary)
        {
        int[][]      aaiOwner = getPartitionAssignments();
        int          nThis    = getThisMember().getId();
        PartitionSet parts    = new PartitionSet(getPartitionCount());
        for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
            {
            if (fPrimary ? aaiOwner[iPartition][0] == nThis : isBackupOwner(iPartition, nThis))
                {
                parts.add(iPartition);
                }
            }
        return parts;
        }

    /**
     * This member's primary partitions that have no backup owner at the index.
     */
    public PartitionSet collectEndangeredPartitions(int iBackup)
        {
        PartitionSet parts = collectOwnedPartitions(true);
        // The current partition may be removed, because next resumes from iPartition + 1.
        for (int iPartition = parts.next(0); iPartition >= 0; iPartition = parts.next(iPartition + 1))
            {
            // iBackup must be 1 to BackupCount. Slot 0 of these rows is always this member, so
            // iBackup 0 would remove every partition.
            if (getPartitionAssignments()[iPartition][iBackup] != 0)
                {
                parts.remove(iPartition);
                }
            }
        return parts;
        }

    public PartitionSet collectVulnerablePartitions()
        {
        PartitionSet parts = collectOwnedPartitions(true);
        for (int iPartition = parts.next(0); iPartition >= 0; iPartition = parts.next(iPartition + 1))
            {
            if (!isPartitionVulnerable(iPartition))
                {
                parts.remove(iPartition);
                }
            }
        return parts;
        }

    /**
     * The number of this member's vulnerable partitions.
     */
    public int calculateVulnerable()
        {
        return collectVulnerablePartitions().cardinality();
        }

    /**
     * The number of primary owners that have partitions without a backup
     * owner.
     */
    public int calculateEndangeredMembers()
        {
        int[][] aaiOwner = getPartitionAssignments();
        BitSet  bsOwner  = new BitSet();
        for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
            {
            int[] aiOwner = aaiOwner[iPartition];
            for (int iStore = 1; iStore < aiOwner.length; iStore++)
                {
                // Rows with no primary owner are skipped. A member is counted once however many of
                // its partitions lack a backup.
                if (aiOwner[iStore] == 0 && aiOwner[0] != 0)
                    {
                    bsOwner.set(aiOwner[0]);
                    }
                }
            }
        return bsOwner.cardinality();
        }

    /**
     * Check whether the owners run on more than one machine, so that a
     * partition's copies can be kept apart.
     */
    public boolean isVulnerabilityAvoidable(MemberSet setOwners)
        {
        Set setMachine = new HashSet();
        for (Iterator iter = setOwners.iterator(); iter.hasNext(); )
            {
            setMachine.add(((Member) iter.next()).getMachineId());
            }
        // With a single machine every copy shares it, so no partition counts as avoidably
        // vulnerable.
        return setMachine.size() > 1;
        }

    /**
     * Check whether a backup of the partition is missing, or shares a machine
     * with another copy that it could be kept apart from.
     */
    public boolean isPartitionVulnerable(int iPartition)
        {
        int[] aiOwner = getPartitionAssignments()[iPartition];
        for (int iStore = 1; iStore < aiOwner.length; iStore++)
            {
            // An empty slot, or a backup sharing a machine with another copy, makes the partition
            // vulnerable.
            if (aiOwner[iStore] == 0 || isTransferVulnerable(iPartition, iStore,
                    getServiceMemberSet().getMember(aiOwner[iStore])))
                {
                return true;
                }
            }
        return false;
        }

    /**
     * Check whether the store of the partition, held by the member, shares a
     * machine with another copy of the partition that it could be kept apart
     * from.
     */
    public boolean isTransferVulnerable(int iPartition, int iStore, Member member)
        {
        // A member that is not known counts as vulnerable, even when all owners run on one
        // machine.
        if (member == null)
            {
            return true;
            }
        if (!isVulnerabilityAvoidable(getOwnershipMemberSet()))
            {
            return false;
            }

        int[] aiOwner = getPartitionAssignments()[iPartition];
        for (int i = 0; i < aiOwner.length; i++)
            {
            Member memberOwner = getServiceMemberSet().getMember(aiOwner[i]);
            // The store being checked is skipped, and so are slots whose owner is not found in the
            // service member set.
            if (i != iStore && memberOwner != null && memberOwner.getMachineId() == member.getMachineId())
                {
                return true;
                }
            }
        return false;
        }

    /**
     * Order the members: those on other machines than this one first, then by
     * the priority, then by the alternate priority (both by member id).
     */
    public List sortMembers(MemberSet setMembers, final int[] anPriority, final int[] anAltPriority)
        {
        final int nMachine = getThisMember().getMachineId();
        List      list     = new ArrayList(setMembers);
        Collections.sort(list, new Comparator()
            {
            public int compare(Object o1, Object o2)
                {
                Member member1 = (Member) o1;
                Member member2 = (Member) o2;
                // Boolean.compare puts false first, so members on other machines than this one
                // come first.
                int    n       = Boolean.compare(member1.getMachineId() == nMachine, member2.getMachineId() == nMachine);
                if (n == 0)
                    {
                    // Ascending, so lower priorities come first. Both arrays are indexed by member
                    // id and must cover every id in the set. anAltPriority may be null.
                    n = Integer.compare(anPriority[member1.getId()], anPriority[member2.getId()]);
                    }
                if (n == 0 && anAltPriority != null)
                    {
                    n = Integer.compare(anAltPriority[member1.getId()], anAltPriority[member2.getId()]);
                    }
                return n;
                }
            });
        return list;
        }

    // ----- transfers ------------------------------------------------------

    /**
     * Send up to cRequest of the partitions to the member that asked for them
     * with the request; return the number sent.
     */
    public abstract int transferPrimary(Member member, PartitionedService$DistributionRequest msgRequest,
            PartitionSet parts, int cRequest);

    /**
     * Send the backup at the index of up to cLimit of the partitions to the
     * member; return the number sent.
     */
    public abstract int transferBackup(Member member, PartitionSet parts, int iBackup, int cLimit);

    public abstract void onTransferRequest(PartitionedService$TransferRequest msgRequest);

    /**
     * The recipient of the transfer answered it, or left (REJECT).
     */
    public abstract void onTransferRequestCompleted(PartitionedService$TransferRequest msgRequest, Object oResult);

    public boolean isTransferInProgress()
        {
        return getTransferControl().isInProgress();
        }

    // ----- accessors ------------------------------------------------------

    public PartitionedService$Continuations getContinuations()
        {
        return (PartitionedService$Continuations) _findChild("Continuations");
        }

    public DistributionStrategy getDistributionStrategy()
        {
        return (DistributionStrategy) _findChild("DistributionStrategy");
        }

    public PartitionedService$TransferControl getTransferControl()
        {
        return (PartitionedService$TransferControl) _findChild("TransferControl");
        }

    public PartitionedService$PartitionControl[] getPartitionControl()
        {
        return __m_PartitionControl;
        }

    public PartitionedService$PartitionControl getPartitionControl(int iPartition)
        {
        return __m_PartitionControl[iPartition];
        }

    protected void setPartitionControl(PartitionedService$PartitionControl[] aCtrl)
        {
        __m_PartitionControl = aCtrl;
        }

    public int getBackupCount()
        {
        return __m_BackupCount;
        }

    protected void setBackupCount(int cBackups)
        {
        __m_BackupCount = cBackups;
        }

    public long getDistributionNextMillis()
        {
        return __m_DistributionNextMillis;
        }

    public void setDistributionNextMillis(long ldt)
        {
        // Volatile because shutdown writes it from a caller thread while the service thread reads
        // it.
        __m_DistributionNextMillis = ldt;
        }

    public int getDistributionRepeatMillis()
        {
        return __m_DistributionRepeatMillis;
        }

    public void setDistributionRepeatMillis(int cMillis)
        {
        __m_DistributionRepeatMillis = cMillis;
        }

    public int[][] getPartitionAssignments()
        {
        return __m_PartitionAssignments;
        }

    protected void setPartitionAssignments(int[][] aaiOwner)
        {
        __m_PartitionAssignments = aaiOwner;
        }

    public int getPartitionCount()
        {
        return __m_PartitionCount;
        }

    protected void setPartitionCount(int cPartitions)
        {
        __m_PartitionCount = cPartitions;
        }
    }
