package com.tangosol.coherence.component.net;

import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.socket.udpSocket.UnicastUdpSocket;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService.PartitionedCache;
import com.tangosol.internal.net.cluster.ClusterDependencies;
import com.tangosol.net.CacheFactory;
import com.tangosol.util.BinaryWriteBuffer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts cluster members on this machine, and brings a member into the state
 * that the cluster service reaches after an admitted induct.
 */
public class ClusterSupport
    {
    /**
    * Point the settings at this machine, with a discovery port of its own,
    * short timeouts and a quiet log.
    */
    public static void configure()
            throws IOException
        {
        int nPort;
        try (DatagramSocket socket = new DatagramSocket())
            {
            nPort = socket.getLocalPort();
            }
        System.setProperty("tangosol.coherence.localhost", "127.0.0.1");
        System.setProperty("tangosol.coherence.clusteraddress", "239.255.90.1");
        System.setProperty("tangosol.coherence.clusterport", String.valueOf(nPort));
        System.setProperty("tangosol.coherence.ttl", "0");
        System.setProperty("tangosol.coherence.broadcast.timeout", "60000");
        System.setProperty("tangosol.coherence.delivery.timeout", "2000");
        System.setProperty("tangosol.coherence.heartbeat", "200");
        System.setProperty("tangosol.coherence.log.level", "2");
        }

    /**
    * Start a member whose cluster service is brought behind the licence
    * check as the senior of a new cluster.
    */
    public static Cluster startSenior()
            throws InterruptedException
        {
        Cluster cluster = new Cluster();
        cluster.setDependencies(new ClusterDependencies());
        return admitSenior(cluster, startInBackground(cluster));
        }

    /**
    * Start the cluster that CacheFactory.getCluster() returns, brought behind
    * the licence check as the senior of a new cluster.
    */
    public static Cluster startSeniorThroughCacheFactory()
            throws Exception
        {
        Thread thread = new Thread(new Runnable()
            {
            public void run()
                {
                try
                    {
                    CacheFactory.getCluster();
                    }
                catch (RuntimeException e)
                    {
                    // the test checks the cluster's state
                    }
                }
            });
        thread.setDaemon(true);
        thread.start();

        Field field = CacheFactory.class.getDeclaredField("s_cluster");
        field.setAccessible(true);
        await(() ->
            {
            try
                {
                Cluster cluster = (Cluster) field.get(null);
                return cluster != null && cluster.getState() == Cluster.STATE_STARTING;
                }
            catch (IllegalAccessException e)
                {
                throw new IllegalStateException(e);
                }
            });
        return admitSenior((Cluster) field.get(null), thread);
        }

    /**
    * Bring the starting cluster behind the licence check, as the senior of a
    * new cluster, and wait for its start on the thread to end.
    */
    private static Cluster admitSenior(final Cluster cluster, Thread thread)
            throws InterruptedException
        {
        final ClusterService service = awaitAnnouncing(cluster);
        runOn(service, new Runnable()
            {
            public void run()
                {
                // what the cluster service does when its induct is admitted
                Member           member    = service.getAnnounceMember();
                MasterMemberSet  setMember = service.getClusterMemberSet();
                UnicastUdpSocket socket    = cluster.getSocketManager().getPreferredUnicastUdpSocket();
                member.setId(1);
                member.setPreferredPacketLength(socket.getPacketLength());
                member.setPreferredPort(socket.getPort());
                setMember.add(member);
                setMember.setThisMember(member);
                service.setState(ClusterService.STATE_JOINED);
                setMember.setServiceJoined(member.getId());
                service.setAcceptingClients(true);
                }
            });
        thread.join(5000);
        assertTrue(cluster.getState() == Cluster.STATE_RUNNING);
        return cluster;
        }

    /**
    * Start a second member that the senior admits as an admitted induct
    * would; it joins through the protocol from there.
    */
    public static Cluster startJunior(Cluster clusterSenior)
            throws Exception
        {
        final Cluster cluster = new Cluster();
        cluster.setDependencies(new ClusterDependencies());

        final ClusterService service = clusterSenior.getClusterService();
        final Thread[]       aThread = new Thread[1];
        runOn(service, new Runnable()
            {
            public void run()
                {
                try
                    {
                    // the senior holds the junior's announcements until it has admitted it
                    aThread[0] = startInBackground(cluster);
                    await(() -> cluster.getClusterService() != null
                            && cluster.getClusterService().getAnnounceMember() != null);

                    BinaryWriteBuffer buf = new BinaryWriteBuffer(256);
                    cluster.getClusterService().getAnnounceMember().writeExternal(buf.getBufferOutput());
                    Member member = new Member();
                    member.readExternal(buf.toBinary().getBufferInput());
                    member.setId(service.getClusterMemberSet().size() + 1);
                    service.ensureMember(member, service.getServiceVersion());
                    }
                catch (Exception e)
                    {
                    throw new IllegalStateException(e);
                    }
                }
            });
        aThread[0].join(10000);
        assertTrue(cluster.getState() == Cluster.STATE_RUNNING);
        return cluster;
        }

    /**
    * Run Cluster.start on a thread of its own.
    */
    public static Thread startInBackground(final Cluster cluster)
        {
        Thread thread = new Thread(new Runnable()
            {
            public void run()
                {
                try
                    {
                    cluster.start();
                    }
                catch (RuntimeException e)
                    {
                    // the test checks the cluster's state
                    }
                }
            });
        thread.setDaemon(true);
        thread.start();
        return thread;
        }

    /**
    * Wait until the member's cluster service is running and announcing.
    */
    public static ClusterService awaitAnnouncing(final Cluster cluster)
            throws InterruptedException
        {
        await(new BooleanSupplier()
            {
            public boolean getAsBoolean()
                {
                ClusterService service = cluster.getClusterService();
                return service != null && service.isRunning();
                }
            });
        return cluster.getClusterService();
        }

    /**
    * Run the task on the thread of the service and wait for it.
    */
    public static void runOn(ClusterService service, final Runnable task)
            throws InterruptedException
        {
        final CountDownLatch latch = new CountDownLatch(1);
        service.post(new Message()
            {
            public void onReceived()
                {
                try
                    {
                    task.run();
                    }
                finally
                    {
                    latch.countDown();
                    }
                }
            });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        }

    /**
    * Wait until the two members' tables agree, with no transfer under way,
    * on a primary and a backup owner of each partition, on different members.
    */
    public static void awaitBackedUp(PartitionedCache service1, PartitionedCache service2)
            throws InterruptedException
        {
        await(() ->
            {
            int[][] aaiOwner = service1.getPartitionAssignments();
            for (int iPartition = 0; iPartition < aaiOwner.length; iPartition++)
                {
                int[] aiOwner = aaiOwner[iPartition];
                if (aiOwner[0] == 0 || aiOwner[1] == 0 || aiOwner[0] == aiOwner[1])
                    {
                    return false;
                    }
                }
            return !service1.isTransferInProgress() && !service2.isTransferInProgress()
                    && Arrays.deepEquals(aaiOwner, service2.getPartitionAssignments());
            });
        }

    /**
    * Wait until the condition holds, at most ten seconds.
    */
    public static void await(BooleanSupplier condition)
            throws InterruptedException
        {
        long ldtEnd = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean())
            {
            assertTrue("timed out", System.currentTimeMillis() < ldtEnd);
            Thread.sleep(10);
            }
        }
    }
