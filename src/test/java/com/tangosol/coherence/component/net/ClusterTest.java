package com.tangosol.coherence.component.net;

import com.tangosol.coherence.component.application.console.Coherence;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$ServiceRegister;
import com.tangosol.internal.net.cluster.ClusterDependencies;
import com.tangosol.io.ReadBuffer;
import com.tangosol.util.Binary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Tests of one cluster member driven through raw UDP sockets. A test that starts a senior stores
 * it in m_cluster, so tearDown stops it even when an assertion fails.
 */
public class ClusterTest
    {
    @Before
    public void setUp()
            throws IOException
        {
        // This runs before every test and ahead of any Cluster start. The tests below read the
        // cluster port from system properties.
        ClusterSupport.configure();
        }

    @After
    public void tearDown()
        {
        // This is null when the test started no cluster, or stopped the cluster itself without
        // storing it.
        if (m_cluster != null)
            {
            m_cluster.stop();
            }
        }

    // ----- jobs -----------------------------------------------------------

    @Test
    public void testMemberProgramIsRefusedByTheLicenceCheck()
            throws Exception
        {
        // The console program runs in its own JVM with the same class path, so its exit code can
        // be checked without ending this JVM.
        String sJava = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child uses this JVM's cluster port. stderr is merged into stdout, so both expected
        // messages land in one string.
        Process process = new ProcessBuilder(sJava, "-cp", System.getProperty("java.class.path"),
                "-Dtangosol.coherence.localhost=127.0.0.1",
                "-Dtangosol.coherence.clusterport=" + System.getProperty("tangosol.coherence.clusterport"),
                "-Dtangosol.coherence.ttl=0",
                "-Dtangosol.coherence.broadcast.timeout=1000",
                Coherence.class.getName()).redirectErrorStream(true).start();
        // waitFor returns false if the child still runs after 30 s. Without this check, the
        // blocking read below could hang.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String sOut = new String(process.getInputStream().readAllBytes());

        assertEquals(sOut, 1, process.exitValue());
        assertTrue(sOut, sOut.contains("No cluster edition available."));
        assertTrue(sOut, sOut.contains("did not start"));
        }

    @Test
    public void testSeniorRunsBehindTheCheckAndSendsItsHeartbeat()
            throws Exception
        {
        // The socket joins the group before the senior starts, so the senior's first heartbeats
        // are not missed.
        try (MulticastSocket socket = new MulticastSocket(
                Integer.getInteger("tangosol.coherence.clusterport")))
            {
            // The group is joined on the loopback interface only.
            socket.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.90.1"), 0),
                    NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            // Without a matching packet, receive throws after 5 s, so the loop below fails the
            // test instead of hanging.
            socket.setSoTimeout(5000);

            Cluster        cluster = m_cluster = ClusterSupport.startSenior();
            ClusterService service = cluster.getClusterService();
            assertTrue(service.isAcceptingClients());
            assertEquals(1, ((Member) cluster.getLocalMember()).getId());
            assertSame(cluster.getLocalMember(), cluster.getOldestMember());
            assertEquals(1, cluster.getMemberSet().size());

            // the senior heartbeat of member 1 arrives on the discovery group
            while (true)
                {
                // 65536 bytes covers any UDP datagram, so no packet is cut short.
                DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                socket.receive(packet);
                int[] anHeader = readHeader(packet);
                // Any other packet, including the -1 header of non-message packets, just loops
                // again. The loop ends only on this match or on the timeout.
                if (anHeader[0] == 1 && anHeader[1] == 0 && anHeader[2] == 112)
                    {
                    break;
                    }
                }
            }
        }

    @Test
    public void testEnsureServiceRegistersNames()
            throws Exception
        {
        ClusterService service = (m_cluster = ClusterSupport.startSenior()).getClusterService();

        // The same name must give back the same id, and a new name a new id.
        int nId = service.ensureService("Alpha", "Test");
        assertTrue(nId > 0);
        assertEquals(nId, service.ensureService("Alpha", "Test"));
        assertNotEquals(nId, service.ensureService("Beta", "Test"));
        assertEquals("Alpha", service.getServiceInfo(nId).getServiceName());
        }

    @Test
    public void testStopTakesTheMemberThroughLeavingToLeft()
            throws Exception
        {
        // This is not stored in m_cluster because the test stops it itself.
        Cluster        cluster = ClusterSupport.startSenior();
        ClusterService service = cluster.getClusterService();
        // The thread is taken before stop so it can still be checked afterwards.
        Thread         thread  = service.getThread();

        // The assertions follow without waiting, so stop must return only after every daemon
        // thread has ended.
        cluster.stop();

        assertEquals(ClusterService.STATE_LEFT, service.getState());
        assertEquals(Cluster.STATE_STOPPED, cluster.getState());
        assertFalse(thread.isAlive());
        assertFalse(cluster.getPublisher().getThread().isAlive());
        assertFalse(cluster.getUnicastReceiver().getThread().isAlive());
        assertFalse(cluster.getMulticastReceiver().getThread().isAlive());
        }

    @Test
    public void testSendQueueSplitsMessagesThatTheReceiverReadsBackWhole()
            throws Exception
        {
        ClusterService service = (m_cluster = ClusterSupport.startSenior()).getClusterService();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
            {
            Member memberPeer = addPeer(service, socket);
            // The name has to span several packets. The checks below expect exactly three parts,
            // so changing the packet size or the name length changes the counts.
            String sName      = "x".repeat(4000);
            service.send(newRegister(service, memberPeer, 7, sName));
            service.send(newRegister(service, memberPeer, 8, "short"));

            // the two messages leave in order: three parts, then one
            List listPacket = receive(socket, 4);
            long lIdFirst   = -1L;
            for (int i = 0; i < 4; i++)
                {
                DataInputStream stream = open((DatagramPacket) listPacket.get(i));
                long lId   = stream.readLong();
                int  iPart = stream.readInt();
                int  cPart = stream.readInt();
                assertEquals(i < 3 ? i : 0, iPart);
                assertEquals(i < 3 ? 3 : 1, cPart);
                // The first three packets share one id. The fourth packet's id is larger.
                assertTrue(i == 0 ? lId > 0 : i < 3 ? lId == lIdFirst : lId > lIdFirst);
                lIdFirst = i == 0 ? lId : lIdFirst;
                }

            // sent back as the peer's, the receiver puts the first one together
            replay(service, listPacket.subList(0, 3), socket);
            // The receiver works on its own thread, so the test polls for the result.
            ClusterSupport.await(() -> service.getServiceInfo(7) != null);
            assertEquals(sName, service.getServiceInfo(7).getServiceName());
            }
        }

    // ----- rules ------------------------------------------------------------

    @Test
    public void testPublisherQueuesAreInitialisedAfterTheirParent()
            throws Exception
        {
        Cluster cluster = m_cluster = ClusterSupport.startSenior();

        // The check is on identity. The ack and confirmation queues must notify the very queue
        // object the publisher holds, which holds only if they are set up after it.
        assertSame(cluster.getPublisher().getQueue(), cluster.getPublisher().getAckQueue().getNotifier());
        assertSame(cluster.getPublisher().getQueue(), cluster.getPublisher().getConfirmationQueue().getNotifier());
        }

    @Test
    public void testReceiverDeliversReorderedAndResentPartsOnceInTheOrderSent()
            throws Exception
        {
        ClusterService service = (m_cluster = ClusterSupport.startSenior()).getClusterService();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
            {
            Member     memberPeer = addPeer(service, socket);
            final List listResult = new CopyOnWriteArrayList();
            Poll       poll       = new Poll()
                {
                public void onResponse(Message msg)
                    {
                    // This runs on a service thread. A CopyOnWriteArrayList lets the test thread
                    // read results as they come in.
                    listResult.add(((Grid$Response) msg).getResult());
                    }
                };
            poll.setService(service);
            long lPoll = service.getPollArray().add(poll);

            String sLong = "y".repeat(3000);
            for (String sResult : new String[] {sLong, "z"})
                {
                Grid$Response msg = (Grid$Response) service.instantiateMessage("Response");
                msg.addToMember(memberPeer);
                msg.setToPollId(lPoll);
                msg.setResult(sResult);
                service.send(msg);
                }

            // the later, whole message arrives first, then the earlier one's parts backwards, twice
            List listPacket = new ArrayList(receive(socket, 4));
            Collections.reverse(listPacket);
            replay(service, listPacket, socket);
            // The second replay hands over every part again, and these duplicates must not be
            // delivered.
            replay(service, listPacket, socket);
            ClusterSupport.await(() -> listResult.size() >= 2);
            // The pause gives a duplicate delivery time to show up as a third entry before the
            // assertion.
            Thread.sleep(200);
            assertEquals(Arrays.asList(sLong, "z"), listResult);
            }
        }

    @Test
    public void testRejectCodesAreReported()
            throws Exception
        {
        // Neither object is started. Only the logging of onMemberRejected is used.
        ClusterService service = new ClusterService();
        Cluster        cluster = new Cluster();
        cluster.setDependencies(new ClusterDependencies());
        service.setCluster(cluster);

        assertTrue(reject(service, Integer.MAX_VALUE).contains("No cluster edition available. Rejected by"));
        // As the expected messages show, bits 29 and up pick the kind (2 socket, 3 CPU), bits 12
        // and up carry the limit, and the low bits carry the excess. For example, 2<<29 | 4<<12 |
        // 1 gives socket limit 4 exceeded by 1.
        assertTrue(reject(service, 2 << 29 | 4 << 12 | 1)
                .contains("socket license limit of 4 would be exceeded by 1."));
        assertTrue(reject(service, 3 << 29 | 16 << 12 | 2)
                .contains("CPU license limit of 16 would be exceeded by 2."));
        // A code past MAX_MEMBERS by REJECT_CLUSTER_NAME, and the negated REJECT_VERSION, select
        // other reasons.
        assertTrue(reject(service, MasterMemberSet.MAX_MEMBERS + ClusterService.REJECT_CLUSTER_NAME)
                .contains("cluster name"));
        assertTrue(reject(service, -ClusterService.REJECT_VERSION).contains("protocol"));
        }

    // ----- helpers --------------------------------------------------------

    /**
    * Reject the service's member with the code and return what was logged.
    */
    private static String reject(ClusterService service, int nCode)
        {
        // System.err is global. It is restored in finally so a throwing callback cannot leave the
        // capture in place.
        PrintStream           streamErr = System.err;
        ByteArrayOutputStream buf       = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try
            {
            service.onMemberRejected(nCode, new Member());
            }
        finally
            {
            System.setErr(streamErr);
            }
        return buf.toString();
        }

    /**
    * Make the socket a member of the service's cluster, with id 2.
    */
    private static Member addPeer(final ClusterService service, DatagramSocket socket)
            throws InterruptedException
        {
        final Member member = new Member();
        // The member points at the test socket's loopback port, so anything sent to member 2
        // arrives there.
        member.configure(InetAddress.getLoopbackAddress(), socket.getLocalPort(), System.currentTimeMillis(), 0);
        member.setId(2);
        // The member set is changed on the service thread.
        ClusterSupport.runOn(service, () -> service.getClusterMemberSet().add(member));
        return member;
        }

    private static ClusterService$ServiceRegister newRegister(ClusterService service, Member member,
            int nId, String sName)
        {
        ClusterService$ServiceRegister msg = (ClusterService$ServiceRegister) service.instantiateMessage("ServiceRegister");
        msg.addToMember(member);
        msg.setServiceId(nId);
        msg.setServiceName(sName);
        msg.setServiceType("Test");
        return msg;
        }

    /**
    * Receive the message packets that arrive at the socket.
    */
    private static List receive(DatagramSocket socket, int cPackets)
            throws IOException
        {
        List list = new ArrayList();
        socket.setSoTimeout(5000);
        while (list.size() < cPackets)
            {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            socket.receive(packet);
            // Byte 4 is the packet type, after the 4-byte magic. Other kinds of packets are
            // skipped and not counted.
            if (packet.getData()[4] == Packet.TYPE_MESSAGE)
                {
                list.add(packet);
                }
            }
        return list;
        }

    /**
    * Give the packets to the cluster's unicast receiver as the peer's.
    */
    private static void replay(ClusterService service, List listPacket, DatagramSocket socket)
            throws IOException
        {
        Cluster cluster = (Cluster) service.getCluster();
        for (int i = 0; i < listPacket.size(); i++)
            {
            DatagramPacket packet = (DatagramPacket) listPacket.get(i);
            // The copy leaves the received packet unchanged, so a list can be replayed twice.
            byte[]         ab     = packet.getData().clone();
            // The sender id is the big-endian int at bytes 5 to 8, so byte 8 is its low byte. With
            // the high bytes zero, setting it to 2 makes the packet look like it came from member
            // 2.
            ab[8] = 2;
            cluster.getUnicastReceiver().onPacket(ab, packet.getLength(), socket.getLocalSocketAddress());
            }
        }

    /**
    * Open the packet after its common header.
    */
    private static DataInputStream open(DatagramPacket packet)
            throws IOException
        {
        DataInputStream stream = new DataInputStream(
                new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
        // The common header is 9 bytes: a 4-byte magic, a 1-byte type and a 4-byte sender id.
        assertEquals(Packet.MAGIC, stream.readInt());
        stream.readByte();
        stream.readInt();
        return stream;
        }

    /**
    * The sender id, service id and message type of a single-part message
    * packet; -1 values for other packets.
    */
    private static int[] readHeader(DatagramPacket packet)
            throws IOException
        {
        DataInputStream stream = new DataInputStream(
                new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
        if (stream.readInt() != Packet.MAGIC || stream.readByte() != Packet.TYPE_MESSAGE)
            {
            return new int[] {-1, -1, -1};
            }
        // After the sender come the message id, part index, part count and one more long. The body
        // then starts with packed ints for the service id and message type.
        int nFrom = stream.readInt();
        stream.readLong();
        stream.readInt();
        stream.readInt();
        stream.readLong();
        ReadBuffer.BufferInput input = new Binary(stream.readAllBytes()).getBufferInput();
        return new int[] {nFrom, input.readPackedInt(), input.readPackedInt()};
        }

    private Cluster m_cluster;
    }
