package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.coherence.component.util.DistributionStrategy;
import com.tangosol.coherence.component.util.daemon.queueProcessor.Service;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Base;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PartitionedService$AutonomousDistribution extends DistributionStrategy
{

    // Default constructor
    public PartitionedService$AutonomousDistribution()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public PartitionedService$AutonomousDistribution(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // false is passed to the superclass, so __init runs only here, and only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();

        // signal the end of the initialization
        set_Constructed(true);
        }

    // Declared at the super level
    protected void __initPrivate()
        {
        super.__initPrivate();
        }

    /**
     * Calculate the theoretical "fair share" of primary or backup partitions
    * for a member running this service.
    *
    * @param cMembers  the number of storage-enabled members
    * @param fPrimary  if true returns the fair share of primary partitions,
    *                  otherwise the fair share of backup partitions
    *
    * @return the calculated number of partitions that each
    * storage-enabled member should own
     */
    protected int calculateFairShare(int cMembers, boolean fPrimary)
        {
        // For backups the total is scaled by the backup count: 2 backups of 257 partitions over 3
        // members give 514 / 3 + 1 = 172.
        int cPartitionsTotal = (fPrimary ? 1 : getBackupCount()) * getPartitionCount();
        // The quotient is always rounded up by adding 1, even when it divides exactly: 257
        // partitions over 4 members give 64 + 1 = 65, and 256 over 4 also give 65. A member count
        // of zero is treated as one, so this never divides by zero.
        return cPartitionsTotal / (cMembers == 0 ? 1 : cMembers) + 1;    // round up
        }

    /**
     * Calculate the theoretical "fair share" of primary or backup partitions
    * for a member running this service.
    *
    * @param fPrimary  if true returns the fair share of primary partitions
    *
    * @return the calculated number of partitions that each
    * storage-enabled member should own
     */
    protected int calculateFairShare(boolean fPrimary)
        {
        PartitionedService    service   = getService();
        ServiceMemberSet      setService = service.getServiceMemberSet();
        int                   cMembers   = 0;
        
        for (Iterator iter = setService.iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            
            // must be ownership-enabled and not leaving
            if (service.isOwnershipEnabled(member) &&
                    !setService.isServiceLeaving(member.getId()))
                {
                cMembers++;
                }
            }
        
        return calculateFairShare(cMembers, fPrimary);
        }

    /**
     * Rebalance the backup partitions independently of the primary partition
    * distribution. Endangered backups are restored first; then backup
    * ownership is moved from overloaded members to underloaded ones.
    *
    * @param setOwners  the set of Members which are partition owners
    * @param setOthers  the set of other ownership-enabled Members
    *
    * @return true if the backup distribution is considered balanced; false
    * if transfers were initiated or are still pending
     */
    protected boolean checkBackupDistribution(MemberSet setOwners, MemberSet setOthers)
        {
        // This method has 2 phases:
        // 1. Restore the backup redundancy for any endangered partition.
        // 2. Move vulnerable and backup ownership from overloaded Members to
        //    underloaded ones until the backup fair share is reached.
    	//
    	// 1. 
    	// Restore the back-up redundancy for any endangered partition.
        PartitionedService    service         = getService();
    	Member                memberThis      = getThisMember();
    	int                   nMemberThis     = memberThis.getId();     
    	// This member is always counted as one of the owners.
    	int                   cMembers        = setOthers.size() + 1; // the others plus this member
        int[][]               aaiOwner        = getPartitionAssignments();
    	int                   cBackups        = getBackupCount();
    	
    	boolean               fVulnerAvoid    = service.isVulnerabilityAvoidable(setOwners);
    	
    	int                   cFairShare      = calculateFairShare(cMembers, false);
    	
    	int[]                 acPartitions    = service.calculateOwnership(setOwners, 
    	    /*primary*/ false);
    	
    	List                  listOthers      = service.sortMembers(setOthers,
    	    /*priority*/ acPartitions, /*AlternatePriority*/ null);
    	
    	int                   nMachineThis    = memberThis.getMachineId();    	
		// Only backup slots 1 to cBackups are visited; slot 0 is never touched here.
		for (int iBackup = 1; iBackup <= cBackups; iBackup++)
    		{
    		// find all of the backups that need to be redistributed
    		PartitionSet setEndangered = service.collectEndangeredPartitions(iBackup);
    		
    		int          cEndangered   = setEndangered.cardinality();
    		if (cEndangered == 0)
    			{
    			continue;
    			}
    		int cStrongMembers = 0;

    		int    cEndangeredMembers = service.calculateEndangeredMembers();
    
            // cEndangeredMembers is the divisor used in pass 1.
            _assert(cEndangeredMembers > 0);
    		
    		// redistribute the endangered backups, relaxing the placement
    		// rules with each pass
    		for (int iPass = 1; iPass <= 4; iPass++)
    			{
    			// Busy partitions are counted per pass. Any left at the end of a pass defer the
    			// rest to a later cycle.
    			int cBusyPartitions = 0;

                Iterator iter = listOthers.iterator();
                COMPUTE:
                for (Member member; iter.hasNext() && cEndangered > 0; )
                    {
                    member = (Member) iter.next();
        
                    int     nMember = member.getId();
                    // A member on a different machine counts as machine-safe ("strong").
                    boolean fStrong = member.getMachineId() != nMachineThis;
                    int     cUnderload  = cFairShare - acPartitions[nMember];
                    int cTransfer = 0;
                    
                    switch (iPass)
                        {
                        // Only machine-safe members are counted. When vulnerability is avoidable,
                        // the first same-machine member ends the pass, and members after it in
                        // listOthers are not looked at.
                        case 1:
                            if (fStrong)
                                {
                                // found a strong owner
                                ++cStrongMembers; 
                                }
                            else if (fVulnerAvoid)
                                {
                                // machine-safe placement is possible; leave
                                // node-safe Members for later passes
                                _assert(cStrongMembers > 0);
                                break COMPUTE;
                                }
                            
                            // skip Members that own enough
                            if (cUnderload <= 0)
                                {
                                continue;
                                }
        
                            // limit the share taken by this Member
                            cTransfer = Math.min(
                                cUnderload / cEndangeredMembers + 1, cEndangered);
                            break;
                
                        case 2:
                            if (fVulnerAvoid)
                                {   
                                if (fStrong)
                                    {
                                    // grab a share of load from this machine-safe Member
                                    // regardless of the underload
                                    cTransfer = (cEndangered / cStrongMembers) + 1;
        
                                    break;
                                    }
                                }
                            // not a machine-safe Member; end this pass
                            break COMPUTE;
                
                        case 3:
                            // re-assign the backup to a "desperate" Member with no regards
                            // to the re-assignment cost
                            if (cMembers > 2)
                                {
                                // spread the endangered partitions across the other Members
                                cTransfer = (cEndangered / (cMembers - 1)) + 1;
                                break;
                                } // else intentional passthrough 
                
                        case 4:
                            // grab as much as possible
                            cTransfer = cEndangered;
                            break;
                
                        default:
                			throw new IllegalStateException();
                        }
                
    				// collectTransfer removes the chosen partitions from setEndangered, so a later
    				// member in this or a later pass is never offered the same partition.
    				PartitionSet setTransfer = collectTransfer(setEndangered, nMember, cTransfer);
    				if ((cTransfer = setTransfer.cardinality()) > 0)
    					{
    					_trace(iPass + "> Transferring " + cTransfer + " out of " + cEndangered +
        						" partitions to a " + (fStrong ? "machine":"node") + "-safe" +
    							" backup " + iBackup + " at member " + nMember +
    							" (under " + cUnderload + ")", 4);
    					// Any partition actually sent ends this cycle.
    					int cSent = service.transferBackup(member, setTransfer, iBackup, cTransfer);
    					if (cSent > 0)
    						{
    						// wait for the initiated transfer to complete
    						return false;
    						}
    					else
    						{
    						cEndangered -= cSent;
    			
        					// partitions that were not sent are busy and will
        					// be handled on a later distribution cycle
        					if (cSent != cTransfer)
        						{
        						cBusyPartitions += (cTransfer - cSent);
        						}
    						}
    					}
    				}
    			if ( cEndangered > 0 && cBusyPartitions > 0 )
    			    {
    			    _trace("Deferring backup transfer for " + cEndangered +
    			        " in-use partitions", 4);
    			    // there are some in-use endangered partitions
    			    return false;
    			    }
    			if (service.isTransferInProgress())
    				{
    				// don't perform any other moves while a transfer
    				// is in progress
    				return false;
    				}
    			}
    		}
    	
    	// 2.	
    	// Move backup ownership towards the backup fair share.
    	
    	// determine the overload of this member
    	int nMaxOverload = Math.max(0, acPartitions[nMemberThis] - cFairShare);
    			
    	// Taken before phase 2 moves anything. It feeds the balance result returned at the end.
    	int          cVulnerable = service.calculateVulnerable();
    	
        // pass 1 (and 3): vulnerable partitions; pass 2: all owned backups.
        // Passes 1 and 2 only consider a random subset of the underloaded
        // Members; pass 3 (only if vulnerability is avoidable) considers all.
        int         cTransferLimit  = 128;
                                 
        // The third pass, which ignores load and considers every member, runs only when
        // vulnerability is avoidable.
        int         cPass     = fVulnerAvoid ? 3 : 2;
    	for (int pass = 1; pass <= cPass; pass++)
    		{
            for (int iBackup = 1; iBackup <= cBackups; iBackup++)
                {
                // Pass 2 takes the set from collectOwnedPartitions(true); passes 1 and 3 take the
                // vulnerable partitions. The set is collected again for each backup index.
                PartitionSet setPartition = pass == 2 ?
                    service.collectOwnedPartitions(/*backups*/true) :
                    service.collectVulnerablePartitions();
                
                // This leaves the backup-index loop only; the next pass still runs.
                if (setPartition.isEmpty())
                    {
                    // nothing left to move in this pass
                    break;
                    }
                
                for (Iterator iterDst = listOthers.iterator(); iterDst.hasNext(); )
                    {
                    Member member = (Member) iterDst.next();
        
                    int nMember   = member.getId();
                    int cOverload = acPartitions[nMember] - cFairShare;
        
                    if (pass < 3)
                        {
                        // only underloaded Members may receive backups
                        if (cOverload >= 0)
                            {
                            // The overload is tracked only in passes 1 and 2. Together with this
                            // member's own overload, it decides whether the final result counts as
                            // balanced.
                            nMaxOverload = Math.max(nMaxOverload, cOverload);
                            continue;
                            }
    
                        // only transfer some of the partitions to underloaded Members
                        if (Base.getRandom().nextDouble() >= (-cOverload) / (double) cMembers)
                            {
                            continue;
                            }
                        }
    
                    for (int iPartition = setPartition.next(0); iPartition >= 0; 
                        iPartition = setPartition.next(iPartition+1))
                        {
                        int nBackupOwner = aaiOwner[iPartition][iBackup];
        
                        // determine the real owner overload
                        int cBackupOverload = acPartitions[nBackupOwner] - cFairShare;
        
                        boolean fTransferVulnerable = service.isTransferVulnerable(iPartition, iBackup, member);
                        boolean fPartitionVulnerable= service.isPartitionVulnerable(iPartition);
                        
                        // A partition is dropped from the candidate set if this member already
                        // holds a backup of it, or if moving would make a non-vulnerable partition
                        // vulnerable, or if vulnerability is unchanged and either the current
                        // owner is not overloaded or this member is no longer underloaded. A move
                        // that cures vulnerability is kept whatever the load.
                        if (service.isBackupOwner(iPartition, nMember)
                            || !fPartitionVulnerable && fTransferVulnerable
                            || !(fPartitionVulnerable ^ fTransferVulnerable)
                               && (cBackupOverload <= 0 || cOverload >= 0))
                            {
                            // not eligible for this Member
                            setPartition.remove(iPartition);
                            }
                        else
                            {
                            // re-assign the ownership to this member at this
                            // backup slot and update the stats
                            acPartitions[nBackupOwner]--;
                            // Updating cOverload inside the loop stops further picks once this
                            // member reaches its fair share. What is left in setPartition becomes
                            // the transfer set below.
                            cOverload = ++acPartitions[nMember] - cFairShare;
                            }
                        } // for Ownership to assign
                    // Up to 128 partitions go to one member per call. Any send ends the method so
                    // the transfer can finish first.
                    if (!setPartition.isEmpty() && 
                        service.transferBackup(member, setPartition, iBackup, cTransferLimit) > 0)
                        {
                        return false;
                        }
                    } // for candidate Members
                }
            } // for Pass
    	
    	// balanced if there are no vulnerable partitions (or they cannot be
    	// avoided) and no member is overloaded
    	return (cVulnerable == 0 || !fVulnerAvoid) && nMaxOverload == 0;
        }

    // Declared at the super level
    /**
     * Perform distribution balancing according to the distribution algorithm.
    * If necessary sends distribution directives to "overloaded" members.
    * <p>
    * See the DistributionRequest component for details about the active
    * performance of distribution.
    *
    * @param setOwners  the set of partition owners
    * @param setLeaving the set of members that are leaving the service
     */
    public void checkDistribution(MemberSet setOwners, Set setLeaving)
        {
        super.checkDistribution(setOwners, setLeaving);
        if (!setLeaving.isEmpty())
            {
            // promptly "endanger" any partitions for which a "just leaving" member was responsible
            endangerLeavingBackups(setLeaving);
            }

        PartitionedService service      = getService();
        MemberSet          setOthers    = service.getOwnershipOtherMemberSet(setOwners);
        Member             memberThis   = getThisMember();
        Member             memberSource = null;
        final int          nMemberThis  = memberThis.getId();
        int                cMaxDeficit  = 0;
        // Leaving members are subtracted, so the fair share is computed as if they had already
        // gone. For example, 3 others with 1 leaving give 3 members.
        int                cMembers     = 1 + setOthers.size() - setLeaving.size();
        int                cPartitions  = getPartitionCount();
    
        // determine the "deficit" of this member and check the "fairness"
        // of the distribution
        int[] acPartitions  = service.calculateOwnership(setOwners, /*primary*/true);
        
        int   cFairShare    = calculateFairShare(cMembers, /*primary*/true);
        int   cDeficitThis  = cFairShare - acPartitions[nMemberThis];
    
        if (cDeficitThis > 0)
            {
            // the distribution algorithm for when this member is under-allocated
            Set setMembers = null;
            if (setLeaving.isEmpty())
                {
                // "normal", regular load re-balancing
                setMembers  = setOthers;
                }
            else
                {
                // drain all partitions from all leaving members
                setMembers  = setLeaving;
                // With a share of zero, every leaving member that still owns a partition counts as
                // overloaded by its whole count. nError below is only computed when nobody is
                // leaving, so this zero never reaches it.
                cFairShare  = 0;
                }
    
            // The order is randomized, so the overloaded member picked first can differ between
            // calls.
            for (Iterator iter = Base.randomize(setMembers).iterator(); iter.hasNext(); )
                {
                Member member       = (Member) iter.next();
                int    cDeficit     = acPartitions[member.getId()] - cFairShare;
                if (cDeficit > 0)
                    {
                    // found an overloaded member
                    memberSource = member;
                    cMaxDeficit  = cDeficit;
                    break;
                    }
                }
            }
    
        // send distribution request if there was a candidate to ask for partitions
        // from and certain conditions are met
        if (service.isDistributionAllowed())
            {
            if (memberSource != null)
                {
                // request no more than this member misses and the other
                // member has in excess
                int cRequest = Math.min(cDeficitThis, cMaxDeficit);
                sendDistributionRequest(memberSource, cRequest);
                }
            else if (setLeaving.isEmpty())
                {
                // nError is the slack created by rounding the fair share up: 4 members with a
                // share of 65 over 257 partitions give 260 - 257 = 3. A deficit within this slack
                // is not treated as a real shortage.
                int nError = cMembers * cFairShare - cPartitions;
                if (cDeficitThis <= nError)
                    {
                    // nobody is over-allocated; balance the backups and
                    // refine the distribution
                    int cOverloadThis = -cDeficitThis;
                    // Reached only when 0 <= deficit <= nError, so this member owns no more than
                    // its fair share and lacks no more than the rounding slack.
                    if (cOverloadThis <= 0)
                        {
                        boolean fBalanced;
                        // Backups are balanced before primaries are refined. Refinement runs only
                        // when there are no backups or the backup check reports balance.
                        if (getBackupCount() == 0 ||
                                checkBackupDistribution(setOwners, setOthers))
                            {
                            fBalanced = refineDistribution(cMembers, acPartitions, setOthers, 1);
                            }
                        else
                            {
                            fBalanced = false;
                            }

                        if (fBalanced)
                            {
                            // Once balanced, the next check waits four repeat intervals instead of
                            // one.
                            service.setDistributionNextMillis(Base.getSafeTimeMillis() +
                                                              4 * service.getDistributionRepeatMillis());
                            }
                        }
                    }
                else
                    {
                    // this member is under-allocated, but no overloaded member was found
                    _trace("Failed to find an overloaded member to request: " + cDeficitThis + " partitions", 2);
                    }
                }
            }
        }

    /**
     * Select up to a given number of partitions from the specified set
    * that can be transferred to the specified member.
    *
    * @param setEndangered  the partitions to be considered for transfer
    * @param nMember  the member to transfer the partitions to
    * @param cTransfer  the number of partitions to transfer
    *
    * @return the partitions that should be transferred to the specified
    * member
     */
    protected PartitionSet collectTransfer(PartitionSet setEndangered, int nMember, int cTransfer)
        {
        PartitionedService service     = getService();
        PartitionSet       setTransfer = new PartitionSet(setEndangered.getPartitionCount());

        // The loop stops after cTransfer picks. Partitions this member already backs are skipped
        // and stay in setEndangered for another member.
        for (int iPartition = setEndangered.next(0);
                iPartition >= 0 && cTransfer > 0; iPartition = setEndangered.next(iPartition + 1))
            {
            // the member cannot already be an owner of a backup
            if (!service.isBackupOwner(iPartition, nMember))
                {
                // add the partition to the transfer set
                setTransfer.add(iPartition);

                // remove from the endangered set
                setEndangered.remove(iPartition);

                --cTransfer;
                }
            }
        return setTransfer;
        }

    /**
     * For the specified leaving members, endanger the backups that they were servicing.
     *
     * @param setLeaving the leaving members
     */
    protected void endangerLeavingBackups(Set setLeaving)
        {
        // create a bit array for quick lookup of "lost" members
        BitSet bsLeaving = new BitSet();
        // Member ids are used as bit positions, so each lookup below is a single bit test.
        for (Iterator iter = setLeaving.iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            bsLeaving.set(member.getId());
            }
        
        PartitionedService                  service        = getService();
        int                                 nMemberThis    = service.getThisMember().getId();
        MemberSet                           setMembers     = service.getServiceMemberSet();
        PartitionedService$TransferControl  ctrlTransfer   = service.getTransferControl();
        int                                 cBackups       = service.getBackupCount();
        int[][]                             aaiOwners      = service.getPartitionAssignments();
        
        // for each partition that we own whose backup owner is leaving, mark the backup as "endangered"
        PartitionSet parts = service.collectOwnedPartitions(/*backups*/ true);
        for (int iPart = parts.next(0); iPart >= 0; iPart = parts.next(iPart + 1))
            {
            int[] aiOwners = aaiOwners[iPart];
            for (int iStore = 1; iStore <= cBackups; iStore++)
                {
                int nOwnerBackup = aiOwners[iStore];
                if (bsLeaving.get(nOwnerBackup))
                    {
                    // this departing member is a backup owner for a partition that we own
                    Member memberBackup = setMembers.getMember(nOwnerBackup);
                    // A release is sent only to a leaving member still present in the service
                    // member set. Otherwise the slot is left unchanged.
                    if (memberBackup != null)
                        {
                        // set the status to endangered
                        aiOwners[iStore] = 0;
    
                        // Transfers of the partition are prevented before the release is sent.
                        service.getPartitionControl(iPart).preventTransfer();
    
                        // tell the leaving member to release the backup
                        ctrlTransfer.sendBackupRelease(iPart, iStore, nMemberThis, 0, memberBackup);
                        }
                    }
                }
            }
        }

    /**
     * Return the TransferControl of the service.
     */
    protected PartitionedService$TransferControl getTransferControl()
        {
        return getService().getTransferControl();
        }

    /**
     * Return the class for this component.
     */
    public static Class get_CLASS()
        {
        try
            {
            return Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/PartitionedService$AutonomousDistribution"
                    .replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            // A missing class is rethrown as an Error carrying the same message.
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    public static Component get_Instance()
        {
        return new PartitionedService$AutonomousDistribution();
        }

    /**
     * Return the parent component.
     */
    private final Component get_Module()
        {
        return get_Parent();
        }

    public void onDistributionCompleted(Member member, boolean fSuccess)
        {
        PartitionedService service = getService();

        setDistributionInProgress(false);

        // resume normal interval-driven distribution balancing
        int nRetryMillis = service.getDistributionRepeatMillis()  /
                           service.getDistributionAggressiveness();

        // if the request failed then roll back the receive
        if (!fSuccess)
            {
            MemberSet setOwners        = service.getOwnershipMemberSet();
            int       cFairSharePrimary= calculateFairShare(/*primary*/true);
            int[]     acPartitions     = service.calculateOwnership(setOwners, /*primary*/true);
            
            // count deficits and surpluses
            int       cDeficit         = 0;
            int       cSurplus         = 0;
            for (Iterator iter = setOwners.iterator(); iter.hasNext(); )
                {
                Member memberOwner = (Member) iter.next();
                int    cPrimary  = acPartitions[memberOwner.getId()];
                // Members exactly at the fair share count as surplus.
                if (cPrimary >= cFairSharePrimary)
                    {
                    cSurplus++;
                    }
                else
                    {
                    cDeficit++;
                    } 
                }
             
            // back off the retry to keep from mass rejection situations
            if (cSurplus != 0)
                {
                // The back-off grows with the ratio of short members to members at or above their
                // share. 6 short and 2 surplus members give (3 + 1) * 10 = 40, capped at the
                // aggressiveness. With no surplus member, no back-off is applied.
                int iThrottle = Math.min((cDeficit / cSurplus + 1) * 10, service.getDistributionAggressiveness());
                nRetryMillis *= iThrottle;
                _trace("DistributionRequest was rejected because the receiver was busy." +
                        "  Next retry in: " + nRetryMillis + "ms", 6);
                }
            getTransferControl().onReceiveRollback(member);
            }

        // A next run is always scheduled, replacing the Long.MAX_VALUE set when the request was
        // sent.
        service.setDistributionNextMillis(Base.getSafeTimeMillis() + nRetryMillis);

        _assert(!service.isTransferInProgress());
        }

    /**
     * Process a DistributionRequest message.
     *
     * @param msgRequest  the DistributionRequest
     */
    public void onDistributionRequest(RequestMessage msgRequest)
        {
        PartitionedService                      service         = getService();
        PartitionedService$DistributionRequest  msgDistRequest  = (PartitionedService$DistributionRequest) msgRequest;
        
        // When distribution is deferred, no ownership is checked and a Response is sent directly.
        if (!service.checkDeferredDistribution())
            {
            // check that this member has ownership to distribute
            int cPartitionsThis = service.calculateThisOwnership(/*primary*/true);
    
            // if the service is shutting-down, all owned partitions are
            // to be distributed
            int cOverload  = service.getServiceState() == Service.SERVICE_STOPPING ?
                                    cPartitionsThis:
                                    cPartitionsThis - calculateFairShare(/*primary*/true) + 1;
    
            if (cOverload > 0)
                {
                int cPartitions = Math.min(msgDistRequest.getPartitionCount(), cOverload);
                // The count in the message is capped here, before transferPrimary reads it.
                msgDistRequest.setPartitionCount(cPartitions);
    
                // attempt to transfer some/all requested primary partitions
                if (transferPrimary(msgDistRequest) > 0)
                    {
                    // return w/o Response msg (the DistributionTransfer msg
                    // containing some/all of the partitions will serve as a
                    // response in this case)
                    return;
                    }
                }
            }

        // always respond
        Grid$Response response =
            (Grid$Response) service.instantiateMessage("Response");
        response.respondTo(msgDistRequest);
        service.post(response);
        }

    public void onMembershipChanged(int iReason)
        {
        // allow the distribution/balancing algorithm to re-run immediately
        PartitionedService service = getService();
        service.setDistributionNextMillis(0L);
        }

    /**
     * An optional "opportunistic" optimization phase to balance out the idle
    * balancing cycles.
    *
    * @param cMembers          the number of owner members in the service
    * @param acPartitions      the primary partitions allocation per member
    * @param setOthers         the set of other ownership-enabled members
    * @param nDeviMax          the maximum tolerated deviation from the fair share
    *
    * @return true if no distribution request or backup transfer was initiated
     */
    protected boolean refineDistribution(int cMembers, int[] acPartitions, MemberSet setOthers, int nDeviMax)
        {
        PartitionedService service = getService();
        
        // The counts must agree; otherwise nothing is attempted and false is returned.
        if (cMembers != setOthers.size() + 1)
            {
            return false;
            }

        int nMemberThis = getThisMember().getId();
        int cFairSharePrimary = calculateFairShare(cMembers, true);
        int cDeviThis   = cFairSharePrimary - acPartitions[nMemberThis];
        
        // The caller passes 1, so primaries are requested only when this member lacks at least 2
        // of its share.
        if(cDeviThis > nDeviMax)
            {
            // request some partitions from any member that is not underloaded
            for (Iterator iter = Base.randomize(setOthers).iterator(); iter.hasNext(); )
                {
                Member member = (Member) iter.next();

                int cDeviThat = acPartitions[member.getId()] - cFairSharePrimary;
                if(cDeviThat >= 0)
                    {
                    // A member owning one more than its fair share, asked by a member lacking 3,
                    // is asked for min(3, 2) = 2.
                    int cRequest = Math.min(cDeviThis, cDeviThat + 1);
                    sendDistributionRequest(member, cRequest);
                    
                    return false;
                    }
                }
            }
        
        int[] acPartitionBackup = service.calculateOwnership(setOthers, /*primary*/false);
        int[] acPartitionTotal  = new int[acPartitions.length];
        for(int i = 0; i < acPartitions.length; i++)
            {
            acPartitionTotal[i] = acPartitions[i] + acPartitionBackup[i];
            }
        
        List listOthers = service.sortMembers(setOthers,
                /*priority*/ acPartitionBackup, /*AlternatePriority*/ acPartitionTotal);
        
        int cFairShareBackup = calculateFairShare(cMembers, /*primary*/false);

        int[][] aaiOwner    = getPartitionAssignments();
        // One set is shared by all backup indexes and members. A partition removed as ineligible
        // stays removed for the rest of the call.
        PartitionSet setPartition = service.collectOwnedPartitions(/*backups*/true);
        
        int cBackups = getBackupCount();
        getTransferControl();
        // One partition per call, so refinement moves in smaller steps than the 128 used when
        // balancing backups.
        int cTransferLimit = 1;
        
        // for every backup index, starting from the first backup
        for (int iBackup = 1; iBackup <= cBackups; iBackup++)
            {
            // attempt to move backup ownership to members underloaded for this backup
            for (Iterator iterDst = listOthers.iterator(); iterDst.hasNext(); )
                {
                Member member = (Member) iterDst.next();

                int nMember = member.getId();

                // backup underload of this destination member
                int cDeviThat = cFairShareBackup - acPartitionBackup[nMember];
                // The loop ends at the first member whose backup underload does not exceed
                // nDeviMax. Members later in listOthers are not considered.
                if (cDeviThat <= nDeviMax)
                    {
                    // the remaining members are not underloaded enough
                    break;
                    }

                // only a random subset of the underloaded members is fed
                if (Base.getRandom().nextDouble() >= ((double) cDeviThat) / cMembers)
                    {
                    continue;
                    }

                for (int iPartition = setPartition.next(0); iPartition >= 0;
                     iPartition     = setPartition.next(iPartition + 1))
                    {
                    int nBackupOwner = aaiOwner[iPartition][iBackup];

                    // backup overload of the current backup owner
                    int cOverloadThat = acPartitionBackup[nBackupOwner] - cFairShareBackup;

                    // Unlike checkBackupDistribution, this takes a backup only from an owner that
                    // is at or above the backup fair share.
                    if (service.isBackupOwner(iPartition, nMember)           // already has a backup
                        || !service.isPartitionVulnerable(iPartition) &&
                            service.isTransferVulnerable(iPartition, iBackup,
                                                         member)             // would the transfer be vulnerable
                        || (cOverloadThat < 0))                              // the current owner is underloaded
                        {
                        setPartition.remove(iPartition);
                        }
                    else
                        {
                        // re-assign the ownership to this member at this
                        // backup slot and update the stats
                        acPartitionBackup[nBackupOwner]--;
                        cDeviThat = cFairShareBackup - ++acPartitionBackup[nMember];
                        }
                    } // for Ownership to assign

                if (!setPartition.isEmpty())
                    {
                    if (service.transferBackup(member, setPartition, iBackup, cTransferLimit) > 0)
                        {
                        return false;
                        }
                    } // transfer if not empty
                } // for sorted Members
            } // for BackupIndex
        
        return(true);
        }

    /**
     * Determine how far the partition distribution is from a calculated
    * "ideal" distribution of partitions, and assemble a report.
    *
    * @return a (presumably human-readable) report on how far the partitions
    *         are distributed
     */
    public String reportDistributionState()
        {
        PartitionedService service   = getService();
        int                cPartitions = getPartitionCount();
        int                cBackups    = getBackupCount();
        int                cMembers    = service.getOwnershipMemberSet().size();
        int                cFairShare  = calculateFairShare(cMembers, true);
        // As in checkDistribution, this is the rounding slack: 257 partitions over 4 members give
        // 4 * 65 - 257 = 3.
        int                nError      = (cMembers * cFairShare) - cPartitions;

        StringBuffer sb = new StringBuffer();
        sb.append("Distribution state{");

        sb.append("Fair share=").append(cFairShare)
          .append(", deviation=").append(nError);

        if (cBackups >= 1)
            {
            // backup status
            cFairShare = calculateFairShare(cMembers, false);
            // The backup total is partitions times backups: 257 partitions with 1 backup over 4
            // members give 4 * 65 - 257 = 3.
            nError     = (cMembers * cFairShare) - (cPartitions * cBackups);
            
            sb.append(", backup fair share=").append(cFairShare)
              .append(", backup deviation=") .append(nError);
            }
        sb.append("}");

        return sb.toString();
        }

    /**
     * Send a DistributionRequest out to the specified member, requesting them
    * to transfer ownership of some partitions.
    *
    * @param member       the member to obtain the partitions from
    * @param cPartitions  the number of partitions to request
     */
    protected void sendDistributionRequest(Member member, int cPartitions)
        {
        PartitionedService                      service     = getService();
        PartitionSet                            parts       = new PartitionSet(service.getPartitionCount());
        PartitionedService$DistributionRequest  msg         = (PartitionedService$DistributionRequest) service.instantiateMessage("DistributionRequest");
    
        // Every partition is offered, and the receiver picks which primaries to give up.
        parts.fill(); // all partitions
    
        msg.addToMember(member);
        msg.setSourceMember(member);
        msg.setPartitionCount(cPartitions);
        msg.setPartitions(parts);
    
        _trace("Asking member " + member.getId() + " for " + cPartitions + " primary partitions", 4);
    
        // The flag is set before posting, so it is already in place for any completion that
        // follows.
        setDistributionInProgress(true);
    
        service.post(msg);
        
        // inhibit distribution balancing until it is re-enabled on the completion of this distribution
        service.setDistributionNextMillis(Long.MAX_VALUE);
        }

    /**
     * Transfers some of the requested primary partitions to requesting
    * member.
    *
    * @param msgRequest  the DistributionRequest message
    *
    * @return the number of successfully transferred partitions
     */
    protected int transferPrimary(PartitionedService$DistributionRequest msgRequest)
        {
        PartitionedService service    = getService();
        Member             memberThis = getThisMember();
        Member             memberRequest = msgRequest.getFromMember();
        int                nMemberRequest = memberRequest.getId();
        int                cRequest   = msgRequest.getPartitionCount();
    
        // the requesting member is machine-safe if it runs on a different machine
        boolean            fMachineSafe  = memberThis.getMachineId() !=
                                     memberRequest.getMachineId();
        
        int                cTransfer  = 0;
    
        // A requester on the same machine starts at pass 3 and skips both the vulnerable-partition
        // pass and the vulnerability-filtered pass.
        for (int iPass = fMachineSafe ? 1 : 3; iPass <= 4; iPass++)
            {
            // Figure out what we can transfer from here
            PartitionSet partitions = iPass == 1 ?
                service.collectVulnerablePartitions() : // pick all vulnerables
                service.collectOwnedPartitions(true);   // pick all owned
    
            switch (iPass)
                {
                case 1:  // vulnerable partitions
                case 4:  // drain all
                    break;
    
                case 2:
                    for (int iPartition = partitions.next(0); iPartition >= 0;
                         iPartition     = partitions.next(iPartition + 1))
                        {
                        // Slot 0 is checked here because a primary is being moved, not a backup.
                        if (service.isTransferVulnerable(iPartition, 0, memberRequest))
                            {
                            // the transfer would leave the partition vulnerable
                            partitions.remove(iPartition);
                            }
                        }
                    break;
                
                case 3:
                    for (int iPartition = partitions.next(0); iPartition >= 0;
                         iPartition     = partitions.next(iPartition + 1))
                        {
                        if (service.isBackupOwner(iPartition, nMemberRequest))
                            {
                            // the requesting member owns a backup of this partition
                            partitions.remove(iPartition);
                            }
                        }
                    break;
    
                default:
                    throw new IllegalStateException();
                }
    
            // The first non-empty candidate set ends the method whether or not anything was sent.
            // Only an empty set falls through to the next, less strict pass.
            if (!partitions.isEmpty())
                {
                int cSent = service.transferPrimary(memberRequest, msgRequest,
                                               partitions, cRequest);
                if (cSent > 0)
                    {
                    _trace(iPass + "> Transferring " + (iPass == 1 ? "vulnerable ":"primary ") + partitions +
                        " to member " + nMemberRequest + " requesting " + cRequest, 5);
                    return cSent;
                    }
                else
                    {
                    return 0;
                    }
                }
    
            // Fall through to consider less "safe" sets of
            // partitions
            }
    
        return 0;
        }
    }
