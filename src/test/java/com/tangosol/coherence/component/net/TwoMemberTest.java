package com.tangosol.coherence.component.net;

import com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor.PacketPublisher$AckQueue;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$MemberLeft;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$ServiceRegister;
import com.tangosol.coherence.component.net.packet.MessagePacket;
import com.tangosol.coherence.component.net.packet.notifyPacket.Ack;
import com.tangosol.internal.net.cluster.ClusterDependencies;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.util.Base;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each test starts a senior whose listener records "joined", "leaving" and "left" with a member
 * id. A started junior is stored so tearDown stops it.
 */
public class TwoMemberTest
    {
    @Before
    public void setUp()
            throws Exception
        {
        ClusterSupport.configure();
        m_clusterSenior = ClusterSupport.startSenior();
        // The listener is added right after start, so later joins and departures are recorded.
        m_clusterSenior.getClusterService().addMemberListener(m_listener);
        }

    @After
    public void tearDown()
        {
        if (m_clusterJunior != null)
            {
            m_clusterJunior.stop();
            }
        m_clusterSenior.stop();
        }

    // ----- jobs -----------------------------------------------------------

    @Test
    public void testSecondMemberIsRefusedByTheSenior()
        {
        Cluster               cluster   = new Cluster();
        PrintStream           streamErr = System.err;
        ByteArrayOutputStream buf       = new ByteArrayOutputStream();
        cluster.setDependencies(new ClusterDependencies());
        System.setErr(new PrintStream(buf, true));
        try
            {
            cluster.start();
            // fail throws an AssertionError, not a RuntimeException, so the catch below does not
            // swallow it.
            fail();
            }
        catch (RuntimeException e)
            {
            String sLog = buf.toString();
            assertTrue(sLog, sLog.contains("No cluster edition available. Rejected by Member(Id=1"));
            }
        finally
            {
            System.setErr(streamErr);
            }
        // A refused member is never added to the senior's set.
        assertEquals(1, m_clusterSenior.getMemberSet().size());
        }

    @Test
    public void testMembersSeeEachOther()
            throws Exception
        {
        Cluster clusterJunior = m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);

        assertEquals(2, m_clusterSenior.getMemberSet().size());
        assertEquals(2, clusterJunior.getMemberSet().size());
        assertEquals(1, ((Member) clusterJunior.getOldestMember()).getId());
        assertEquals(m_clusterSenior.getLocalMember(), clusterJunior.getOldestMember());
        assertSame(m_clusterSenior.getLocalMember(), m_clusterSenior.getOldestMember());
        // Member events arrive asynchronously, hence the await.
        ClusterSupport.await(() -> m_listEvent.contains("joined 2"));
        }

    @Test
    public void testHeartbeatsAreAcknowledgedBothWays()
            throws Exception
        {
        Cluster clusterJunior = m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);
        Member  memberSenior  = (Member) clusterJunior.getOldestMember();
        Member  memberJunior  = m_clusterSenior.getClusterService().getClusterMemberSet().getMember(2);
        long    ldtStart      = Base.getSafeTimeMillis();

        // heartbeats arrive both ways, and no packet waits for an acknowledgement
        ClusterSupport.await(() -> memberSenior.getLastIncomingMillis() > ldtStart + 500
                && memberJunior.getLastIncomingMillis() > ldtStart + 500
                && m_clusterSenior.getPublisher().getResendMap().isEmpty()
                && clusterJunior.getPublisher().getResendMap().isEmpty());
        assertFalse(memberSenior.isTimedOut() || memberJunior.isTimedOut());
        }

    @Test
    public void testLongMessageArrivesWhole()
            throws Exception
        {
        Cluster        clusterJunior = m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);
        ClusterService service       = m_clusterSenior.getClusterService();
        // The name is long enough to need several packets.
        String         sName         = "z".repeat(5000);

        ClusterService$ServiceRegister msg = (ClusterService$ServiceRegister) service.instantiateMessage("ServiceRegister");
        msg.setToMemberSet(service.getOthersMemberSet());
        msg.setServiceId(9);
        msg.setServiceName(sName);
        msg.setServiceType("Test");
        service.send(msg);

        ClusterSupport.await(() -> clusterJunior.getClusterService().getServiceInfo(9) != null);
        assertEquals(sName, clusterJunior.getClusterService().getServiceInfo(9).getServiceName());
        }

    @Test
    public void testJuniorRegistersServiceAtTheSenior()
            throws Exception
        {
        Cluster clusterJunior = m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);

        // The senior is checked without waiting, so ensureService must return only after the
        // senior knows the name.
        int nId = clusterJunior.getClusterService().ensureService("Shared", "Test");

        assertEquals("Shared", m_clusterSenior.getClusterService().getServiceInfo(nId).getServiceName());
        assertEquals(nId, m_clusterSenior.getClusterService().ensureService("Shared", "Test"));
        }

    @Test
    public void testJuniorLeaves()
            throws Exception
        {
        // This is not stored in m_clusterJunior because the test stops it here.
        Cluster clusterJunior = ClusterSupport.startJunior(m_clusterSenior);

        clusterJunior.stop();

        ClusterSupport.await(() -> m_listEvent.contains("left 2"));
        // This is checked after "left" has arrived, so no separate wait is needed.
        assertTrue(m_listEvent.contains("leaving 2"));
        assertEquals(1, m_clusterSenior.getMemberSet().size());
        }

    @Test
    public void testSilentJuniorIsRemoved()
            throws Exception
        {
        Cluster clusterJunior = m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);

        // Closing the sockets silences the junior without a proper leave. The senior has to notice
        // it by timeout.
        clusterJunior.getSocketManager().close();

        ClusterSupport.await(() -> m_listEvent.contains("left 2"));
        assertEquals(1, m_clusterSenior.getMemberSet().size());
        }

    // ----- rules ------------------------------------------------------------

    @Test
    public void testAckQueueKeepsAcksInScheduledOrder()
            throws Exception
        {
        // The senior is stopped first so no running publisher takes acks from the queue while it
        // is checked.
        m_clusterSenior.stop();
        PacketPublisher$AckQueue queue  = m_clusterSenior.getPublisher().getAckQueue();
        long                     ldtNow = Base.getSafeTimeMillis();

        addHead(queue, ldtNow - 100);
        addHead(queue, ldtNow + 10000);
        // addHead calls after this peek must still keep the queue sorted by scheduled time.
        queue.peekNoWait();
        addHead(queue, ldtNow + 20000);
        addHead(queue, ldtNow + 30000);
        addHead(queue, ldtNow - 50);
        addHead(queue, ldtNow + 15000);

        long ldtPrev = Long.MIN_VALUE;
        for (Iterator iter = queue.iterator(); iter.hasNext(); )
            {
            long ldt = ((Ack) iter.next()).getScheduledMillis();
            assertTrue(ldt >= ldtPrev);
            ldtPrev = ldt;
            }
        }

    @Test
    public void testUnacknowledgedPacketIsResentUntilTheTimeout()
            throws Exception
        {
        ClusterService service = m_clusterSenior.getClusterService();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
            {
            // The member is the test socket, which never acknowledges anything.
            final Member member = new Member();
            member.configure(InetAddress.getLoopbackAddress(), socket.getLocalPort(), System.currentTimeMillis(), 0);
            member.setId(2);
            ClusterSupport.runOn(service, () -> service.getClusterMemberSet().add(member));

            ClusterService$ServiceRegister msg = (ClusterService$ServiceRegister) service.instantiateMessage("ServiceRegister");
            msg.addToMember(member);
            msg.setServiceName("Never");
            msg.setServiceType("Test");
            service.send(msg);

            // copies of the first message arrive until the delivery timeout
            List listTime = new ArrayList();
            long lId      = -1L;
            // The loop ends after 3 s without a packet.
            socket.setSoTimeout(3000);
            try
                {
                while (true)
                    {
                    DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                    socket.receive(packet);
                    DataInputStream stream = new DataInputStream(
                            new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                    // This skips the 9-byte common header to reach the message id.
                    stream.skipBytes(9);
                    long lIdPacket = stream.readLong();
                    // The first packet's id is kept, and only copies of that message are counted.
                    lId = lId < 0 ? lIdPacket : lId;
                    if (lIdPacket == lId)
                        {
                        listTime.add(System.currentTimeMillis());
                        }
                    }
                }
            catch (SocketTimeoutException e)
                {
                // no more packets
                }
            assertTrue(listTime.toString(), listTime.size() >= 3);
            // At least three copies must arrive within 2.5 s of the first.
            assertTrue((Long) listTime.get(listTime.size() - 1) - (Long) listTime.get(0) < 2500);

            // then the member, which never answered, is removed
            ClusterSupport.await(() -> !service.getClusterMemberSet().contains(member));
            }
        }

    @Test
    public void testWitnessConfirmsOnlyASilentMember()
            throws Exception
        {
        final ClusterService service = m_clusterSenior.getClusterService();
        final Member         member  = new Member();
        // Port 1 is never read, so this member never answers.
        member.configure(InetAddress.getLoopbackAddress(), 1, System.currentTimeMillis(), 0);
        member.setId(3);
        // A fresh incoming time means the witness refuses to confirm, and the member stays.
        member.setLastIncomingMillis(Base.getSafeTimeMillis());
        ClusterSupport.runOn(service, () -> service.getClusterMemberSet().add(member));

        ClusterSupport.runOn(service, () -> newWitnessRequest(service, member).onReceived());
        assertTrue(service.getClusterMemberSet().contains(member));

        // This is 1 ms past the heuristic timeout, so the witness now confirms and the member is
        // removed.
        member.setLastIncomingMillis(Base.getSafeTimeMillis() - service.getHeuristicTimeoutMillis() - 1);
        ClusterSupport.runOn(service, () -> newWitnessRequest(service, member).onReceived());
        assertFalse(service.getClusterMemberSet().contains(member));
        }

    @Test
    public void testLateLiveMemberIsFirstMarkedSlowThenSuspect()
            throws Exception
        {
        final ClusterService service = m_clusterSenior.getClusterService();
        final Member         member  = new Member();
        final MemberSet      setLate = new MemberSet();
        final MessagePacket  packet  = new MessagePacket();
        packet.setBody(new byte[0]);
        member.configure(InetAddress.getLoopbackAddress(), 1, System.currentTimeMillis(), 0);
        member.setId(3);
        member.setLastIncomingMillis(Base.getSafeTimeMillis());
        setLate.add(member);
        ClusterSupport.runOn(service, () -> service.getClusterMemberSet().add(member));

        // On the first timeout, the live member is marked slow rather than this member timing out.
        // On the second, the member is removed.
        ClusterSupport.runOn(service, () -> service.onNotifyTcmpTimeout(packet, setLate));
        assertTrue(service.isSlow(member));
        assertFalse(service.getThisMember().isTimedOut());
        assertTrue(service.getClusterMemberSet().contains(member));

        ClusterSupport.runOn(service, () -> service.onNotifyTcmpTimeout(packet, setLate));
        assertFalse(service.getClusterMemberSet().contains(member));
        }

    // ----- helpers --------------------------------------------------------

    private static void addHead(PacketPublisher$AckQueue queue, long ldtScheduled)
        {
        Ack ack = new Ack();
        ack.setScheduledMillis(ldtScheduled);
        queue.addHead(ack);
        }

    /**
    * A request of this member's senior to confirm that the member left.
    */
    private static ClusterService$MemberLeft newWitnessRequest(ClusterService service, Member member)
        {
        ClusterService$MemberLeft msg = (ClusterService$MemberLeft) service.instantiateMessage("MemberLeft");
        // The request appears to come from this member itself.
        msg.setFromMember(service.getThisMember());
        msg.setMemberId(member.getId());
        msg.setMemberUID(member.getUid32());
        msg.setRequest(true);
        return msg;
        }

    private Cluster m_clusterSenior;

    private Cluster m_clusterJunior;

    /**
     * The list is synchronized because the listener adds from service threads while the test
     * reads.
     */
    private final List m_listEvent = Collections.synchronizedList(new ArrayList());

    private final MemberListener m_listener = new MemberListener()
        {
        public void memberJoined(MemberEvent evt)
            {
            m_listEvent.add("joined " + ((Member) evt.getMember()).getId());
            }

        public void memberLeaving(MemberEvent evt)
            {
            m_listEvent.add("leaving " + ((Member) evt.getMember()).getId());
            }

        public void memberLeft(MemberEvent evt)
            {
            m_listEvent.add("left " + ((Member) evt.getMember()).getId());
            }
        };
    }
