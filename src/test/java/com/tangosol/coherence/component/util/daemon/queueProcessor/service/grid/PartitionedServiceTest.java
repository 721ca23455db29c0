package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService.PartitionedCache;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService.PartitionedCache$TransferRequest;
import com.tangosol.net.partition.Ownership;
import com.tangosol.util.Binary;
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

        ctrl.preparePrimaryTransfer(msgRequest, 1000L);
        PartitionedService$TransferRequest msg3 = instantiateTransfer(service, 3);
        PartitionedService$TransferRequest msg4 = instantiateTransfer(service, 4);
        assertFalse(ctrl.recordTransfer(msg3, 600L));
        assertTrue(ctrl.recordTransfer(msg4, 600L));
        assertEquals(9L, msg4.getToPollId());
        assertEquals(PartitionedService$PartitionControl.XFER_STARTED, service.getPartitionControl(4).getTransferState());

        ctrl.onTransmitCompleted(3, 0);
        assertTrue(ctrl.isInProgress() && ctrl.isTransferInProgress(4));
        ctrl.onTransmitRejected(4, 0);
        assertFalse(ctrl.isInProgress());
        assertEquals(PartitionedService$PartitionControl.XFER_NONE, service.getPartitionControl(4).getTransferState());

        // an incoming transfer that its sender leaves unfinished is dropped
        msg3.setFromMember(member);
        ctrl.onReceiveStarted(msg3, null);
        assertTrue(ctrl.isIncompleteTransfer(member));
        ctrl.onMemberLeft(member);
        assertFalse(ctrl.isIncomingTransfer(member));
        }

    @Test
    public void testTransferRequestReadsBackAsWritten()
            throws Exception
        {
        PartitionedCache                 service = new PartitionedCache();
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
        assertFalse(msgRead.isLastInTransfer());
        assertArrayEquals(new int[] {2, 1}, msgRead.getOwners().getOwners());
        assertEquals(7L, msgRead.getCacheId());
        assertEquals("orders", msgRead.getCacheName());
        assertArrayEquals(new Object[] {entry}, msgRead.getResource());
        }

    @Test
    public void testRefinementSortsThreeMembersByTheirIds()
        {
        PartitionedCache service   = new PartitionedCache();
        MasterMemberSet  setMaster = new MasterMemberSet();
        ServiceMemberSet setMember = new ServiceMemberSet();
        for (int nId = 1; nId <= 3; nId++)
            {
            Member member = instantiateMember(nId, 1);
            setMaster.add(member);
            setMember.add(member);
            }
        setMaster.setThisMember(setMaster.getMember(1));
        service.setClusterMemberSet(setMaster);
        service.setServiceMemberSet(setMember);

        int[][] aaiOwner = service.getPartitionAssignments();
        for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
            {
            aaiOwner[iPartition][0] = 1 + iPartition % 3;
            }
        MemberSet setOthers = service.getOwnershipOtherMemberSet(setMember);

        PartitionedService$AutonomousDistribution strategy = (PartitionedService$AutonomousDistribution)
                service.getDistributionStrategy();
        assertTrue(strategy.refineDistribution(3, service.calculateOwnership(setMember, true), setOthers, 1));
        }

    // ----- helpers --------------------------------------------------------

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
