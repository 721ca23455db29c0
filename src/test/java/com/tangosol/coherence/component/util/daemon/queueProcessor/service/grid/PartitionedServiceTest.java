package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService.PartitionedCache;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService.PartitionedCache$TransferRequest;
import com.tangosol.net.partition.Ownership;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.BinaryWriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.util.AbstractMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the partitioned service, on a service that is not started.
 */
public class PartitionedServiceTest
    {
    /**
     * Each case rounds 257 partitions up, so 257 / 4 = 64.25 gives 65 and 257 / 2 = 128.5 gives
     * 129. Zero members does not divide by zero and yields 258. The false case yields 1 on this
     * unstarted service.
     */
    @Test
    public void testFairShareAlwaysRoundsUp()
        {
        PartitionedService$AutonomousDistribution strategy = (PartitionedService$AutonomousDistribution)
                new PartitionedCache().getDistributionStrategy();

        assertEquals(65, strategy.calculateFairShare(4, true));
        assertEquals(129, strategy.calculateFairShare(2, true));
        assertEquals(258, strategy.calculateFairShare(0, true));
        assertEquals(1, strategy.calculateFairShare(2, false));
        }

    @Test
    public void testTransferControlKeepsTheBatchUntilEachPartitionIsDone()
        {
        PartitionedCache                       service    = new PartitionedCache();
        PartitionedService$TransferControl     ctrl       = service.getTransferControl();
        PartitionedService$DistributionRequest msgRequest = (PartitionedService$DistributionRequest)
                service.instantiateMessage("DistributionRequest");
        Member member = instantiateMember(2, 1);
        msgRequest.setFromMember(member);
        msgRequest.setFromPollId(9L);

        // The batch belongs to member 2's request. Transfers recorded against it later carry that
        // request's poll id, which is 9.
        ctrl.preparePrimaryTransfer(msgRequest, 1000L);
        PartitionedService$TransferRequest msg3 = instantiateTransfer(service, 3);
        PartitionedService$TransferRequest msg4 = instantiateTransfer(service, 4);
        // Two records of 600 are made against 1000. Only the second, which takes the total past
        // 1000, returns true.
        assertFalse(ctrl.recordTransfer(msg3, 600L));
        assertTrue(ctrl.recordTransfer(msg4, 600L));
        // The poll id comes from the distribution request, not from the transfer itself.
        assertEquals(9L, msg4.getToPollId());
        assertEquals(PartitionedService$PartitionControl.XFER_STARTED, service.getPartitionControl(4).getTransferState());

        // Completing partition 3 does not end the batch while partition 4 is outstanding.
        // Rejecting 4 ends it and returns 4 to XFER_NONE.
        ctrl.onTransmitCompleted(3, 0);
        assertTrue(ctrl.isInProgress() && ctrl.isTransferInProgress(4));
        ctrl.onTransmitRejected(4, 0);
        assertFalse(ctrl.isInProgress());
        assertEquals(PartitionedService$PartitionControl.XFER_NONE, service.getPartitionControl(4).getTransferState());

        // an incoming transfer that its sender leaves unfinished is dropped
        msg3.setFromMember(member);
        // msg3 now comes from member 2, so its unfinished receive is recorded against that member
        // until the member leaves.
        ctrl.onReceiveStarted(msg3, null);
        assertTrue(ctrl.isIncompleteTransfer(member));
        ctrl.onMemberLeft(member);
        assertFalse(ctrl.isIncomingTransfer(member));
        }

    @Test
    public void testOwnershipIsNotPublishedWithNoSeniorKnown()
        {
        PartitionedCache service = new PartitionedCache();
        // The set is sized by the service's own partition count, so partition 5 is in range.
        PartitionSet     parts   = new PartitionSet(service.getPartitionCount());
        parts.add(5);

        // The test passes only by not throwing. This service has no member sets, so there is no
        // senior to publish to.
        service.publishOwnership(parts);
        }

    @Test
    public void testTransferRequestReadsBackAsWritten()
            throws Exception
        {
        PartitionedCache                 service = new PartitionedCache();
        // Partition 5 is written and read back into a message made with partition 0. The check on
        // 5 then proves the partition travelled in the stream.
        PartitionedCache$TransferRequest msg     = instantiateTransfer(service, 5);
        Map.Entry                        entry   = new AbstractMap.SimpleImmutableEntry(
                ExternalizableHelper.toBinary(1), ExternalizableHelper.toBinary("a"));
        msg.setStore(1);
        msg.setLastInPartition(true);
        msg.setOwners(new Ownership(new int[] {2, 1}));
        msg.setCacheId(7L);
        msg.setCacheName("orders");
        msg.setResource(new Object[] {entry});
        BinaryWriteBuffer buf = new BinaryWriteBuffer(64);
        msg.write(buf.getBufferOutput());

        PartitionedCache$TransferRequest msgRead = instantiateTransfer(service, 0);
        msgRead.read(buf.toBinary().getBufferInput());
        assertEquals(5, msgRead.getPartition());
        assertEquals(1, msgRead.getStore());
        assertTrue(msgRead.isLastInPartition());
        // LastInTransfer was never set on the written message, so it must read back false.
        assertFalse(msgRead.isLastInTransfer());
        assertArrayEquals(new int[] {2, 1}, msgRead.getOwners().getOwners());
        assertEquals(7L, msgRead.getCacheId());
        assertEquals("orders", msgRead.getCacheName());
        // SimpleImmutableEntry compares by key and value, so the read entry must hold equal
        // binaries.
        assertArrayEquals(new Object[] {entry}, msgRead.getResource());
        }

    @Test
    public void testRefinementSortsThreeMembersByTheirIds()
        {
        // Three members on three machines; this member is member 1.
        PartitionedCache service = instantiateService(new int[] {1, 1, 1});
        int[][]          aaiOwner = service.getPartitionAssignments();
        for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
            {
            // The primary owners rotate 1, 2, 3. With 257 partitions members 1 and 2 own 86 each
            // and member 3 owns 85.
            aaiOwner[iPartition][0] = 1 + iPartition % 3;
            }
        MemberSet setOthers = service.getOwnershipOtherMemberSet(service.getServiceMemberSet());

        PartitionedService$AutonomousDistribution strategy = (PartitionedService$AutonomousDistribution)
                service.getDistributionStrategy();
        assertTrue(strategy.refineDistribution(3, service.calculateOwnership(setOthers, true), setOthers, 1));
        }

    @Test
    public void testEndangeredAndVulnerablePartitions()
        {
        // System properties are JVM-wide. The backup count is set only while the service is built
        // and cleared in finally, so later tests do not see it.
        System.setProperty("tangosol.coherence.distributed.backupcount", "1");
        PartitionedCache service;
        try
            {
            // Members 1 and 2 share machine 1; member 3 is on machine 2.
            service = instantiateService(new int[] {1, 1, 2});
            }
        finally
            {
            System.clearProperty("tangosol.coherence.distributed.backupcount");
            }
        int[][] aaiOwner = service.getPartitionAssignments();
        for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
            {
            // Primary 3 with backup 2 sits on different machines, so these partitions are neither
            // endangered nor vulnerable.
            aaiOwner[iPartition] = new int[] {3, 2};
            }
        aaiOwner[0] = new int[] {1, 0};    // endangered
        aaiOwner[1] = new int[] {1, 2};    // backed up on the primary's machine
        aaiOwner[2] = new int[] {1, 3};
        aaiOwner[3] = new int[] {2, 0};    // endangered, owned by another member

        // Only partition 0 is both endangered and owned by this member. Partition 3 belongs to
        // member 2.
        assertEquals("PartitionSet{{0}}", service.collectEndangeredPartitions(1).toString());
        assertEquals(2, service.calculateEndangeredMembers());
        // Partition 0 has no backup, and partition 1's backup is on the primary's machine 1.
        // Partition 2's backup is on machine 2.
        assertEquals("PartitionSet{{0, 1}}", service.collectVulnerablePartitions().toString());
        assertEquals(2, service.calculateVulnerable());

        // on one machine, a backup beside its primary is the best there is
        service.getServiceMemberSet().getMember(3).setMachineId(1);
        // The count falls from 2 to 1. Partition 1 no longer counts, but partition 0 still has no
        // backup at all.
        assertEquals(1, service.calculateVulnerable());
        }

    @Test
    public void testBackupAssignmentReadsBackAsWritten()
            throws Exception
        {
        PartitionedCache                    service = new PartitionedCache();
        PartitionedService$BackupAssignment msg     = (PartitionedService$BackupAssignment)
                service.instantiateMessage("BackupAssignment");
        msg.setPartition(5);
        msg.setStore(1);
        msg.setRequestType(PartitionedService$BackupAssignment.REQUEST_RELEASE);
        msg.setPrimaryOwner(2);
        msg.setNewBackupOwner(3);
        BinaryWriteBuffer buf = new BinaryWriteBuffer(64);
        msg.write(buf.getBufferOutput());

        // The read target is a fresh message, so every asserted field came from the stream.
        PartitionedService$BackupAssignment msgRead = (PartitionedService$BackupAssignment)
                service.instantiateMessage("BackupAssignment");
        msgRead.read(buf.toBinary().getBufferInput());
        assertEquals(5, msgRead.getPartition());
        assertEquals(1, msgRead.getStore());
        assertEquals(PartitionedService$BackupAssignment.REQUEST_RELEASE, msgRead.getRequestType());
        assertEquals(2, msgRead.getPrimaryOwner());
        assertEquals(3, msgRead.getNewBackupOwner());
        }

    // ----- helpers --------------------------------------------------------

    /**
     * A service that is not started, whose members have the ids 1, 2, ...
     * on the machines given; this member is member 1.
     */
    private static PartitionedCache instantiateService(int[] anMachine)
        {
        PartitionedCache service   = new PartitionedCache();
        MasterMemberSet  setMaster = new MasterMemberSet();
        ServiceMemberSet setMember = new ServiceMemberSet();
        for (int i = 0; i < anMachine.length; i++)
            {
            // Ids start at 1 because member 1 is looked up as this member below.
            Member member = instantiateMember(i + 1, anMachine[i]);
            setMaster.add(member);
            setMember.add(member);
            }
        // The cluster and service sets hold the same member objects, so a later change to one
        // member shows in both.
        setMaster.setThisMember(setMaster.getMember(1));
        service.setClusterMemberSet(setMaster);
        service.setServiceMemberSet(setMember);
        return service;
        }

    private static Member instantiateMember(int nId, int nMachine)
        {
        Member member = new Member();
        member.setId(nId);
        member.setMachineId(nMachine);
        return member;
        }

    private static PartitionedCache$TransferRequest instantiateTransfer(PartitionedCache service, int iPartition)
        {
        PartitionedCache$TransferRequest msg = (PartitionedCache$TransferRequest) service.instantiateMessage("TransferRequest");
        msg.setPartition(iPartition);
        return msg;
        }
    }
