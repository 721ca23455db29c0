package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.ClusterSupport;
import com.tangosol.net.NamedCache;
import com.tangosol.net.events.PartitionedServiceDispatcher;
import com.tangosol.net.events.internal.Registry;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Two members of a partitioned cache service with one backup.
 */
public class BackupTest
    {
    @Before
    public void setUp()
            throws Exception
        {
        // Set before either service starts so both take one backup; cleared in tearDown.
        System.setProperty("tangosol.coherence.distributed.backupcount", "1");
        ClusterSupport.configure();
        m_clusterSenior = ClusterSupport.startSenior();
        m_serviceSenior = PartitionedCacheTest.startService(m_clusterSenior);
        // Keys 0 to 99 are written by the senior before the junior joins.
        m_cacheSenior   = PartitionedCacheTest.fill(m_serviceSenior);
        m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);
        m_serviceJunior = PartitionedCacheTest.startService(m_clusterJunior);

        // balancing settles with a primary and a backup owner for each partition, on different members
        ClusterSupport.awaitBackedUp(m_serviceSenior, m_serviceJunior);
        }

    @After
    public void tearDown()
        {
        System.clearProperty("tangosol.coherence.distributed.backupcount");
        // The junior is stopped first, so the senior is never left a junior without a senior.
        m_clusterJunior.stop();
        m_clusterSenior.stop();
        }

    @Test
    public void testBackupOwnersHoldTheEntries()
        {
        NamedCache cacheJunior = m_serviceJunior.ensureCache("orders", null);
        cacheJunior.put(100, "v100");
        // Key 101 is absent, so Increment stores 1.
        cacheJunior.invoke(101, new PartitionedCacheTest.Increment());
        cacheJunior.remove(1);

        // The range covers the filled keys, the put at 100, the invoke at 101 and the removed key
        // 1.
        for (int i = 0; i <= 101; i++)
            {
            Binary           binKey  = ExternalizableHelper.toBinary(i);
            boolean          fSenior = m_serviceSenior.getPrimaryOwner(m_serviceSenior.getKeyPartition(binKey))
                    == m_serviceSenior.getThisMember();
            PartitionedCache servicePrimary = fSenior ? m_serviceSenior : m_serviceJunior;
            PartitionedCache serviceBackup  = fSenior ? m_serviceJunior : m_serviceSenior;
            Object           oValue  = servicePrimary.getStorage(1L).getBackingMap().get(binKey);
            assertEquals(oValue, serviceBackup.getStorage(1L).getBackupMap().get(binKey));
            // Only the removed key 1 is missing from its primary; its backup must be missing too.
            assertEquals(i == 1, oValue == null);
            // A member never holds the backup of a partition it owns as primary.
            assertFalse(servicePrimary.getStorage(1L).getBackupMap().containsKey(binKey));
            }
        }

    @Test
    public void testDeathRestoresThePartitionsFromTheBackups()
            throws Exception
        {
        PartitionedCacheTest.Recorder recorder = new PartitionedCacheTest.Recorder(
                PartitionedServiceDispatcher.TransferEvent.Type.ARRIVED);
        Registry.ensureRegistry(m_clusterSenior).registerEventInterceptor("restored", recorder);
        // Counted before the kill, since the junior's storage cannot be read afterwards.
        int cPartitions = m_serviceJunior.calculateThisOwnership(true);
        int cEntries    = m_serviceJunior.getStorage(1L).getBackingMap().size();

        // Closing the socket manager makes the junior vanish without a graceful handoff.
        m_clusterJunior.getSocketManager().close();

        // All 257 partitions must return, with one ARRIVED event for each partition the junior
        // owned.
        ClusterSupport.await(() -> m_serviceSenior.calculateThisOwnership(true) == 257
                && recorder.m_listEvents.size() == cPartitions);
        // No entry is lost: the senior restores the junior's partitions from the backups it held.
        assertEquals(100, m_serviceSenior.getStorage(1L).getBackingMap().size());
        // With a single member left there is nowhere to keep backups.
        assertTrue(m_serviceSenior.getStorage(1L).getBackupMap().isEmpty());
        for (int i = 0; i < 100; i++)
            {
            assertEquals("v" + i, m_cacheSenior.get(i));
            }
        // The senior restores from its own backup, so the event reads from member 1 to member 1.
        assertTrue(recorder.m_listEvents.get(0).toString().startsWith("orders 1->1 "));
        assertEquals(cEntries, recorder.m_cEntries);
        }

    @Test
    public void testGracefulStopReleasesTheBackups()
            throws Exception
        {
        m_serviceJunior.shutdown();

        ClusterSupport.await(() -> m_serviceSenior.getServiceMemberSet().size() == 1);
        assertEquals(257, m_serviceSenior.calculateThisOwnership(true));
        assertEquals(100, m_serviceSenior.getStorage(1L).getBackingMap().size());
        assertTrue(m_serviceSenior.getStorage(1L).getBackupMap().isEmpty());
        assertTrue(m_serviceJunior.getStorage(1L).getBackupMap().isEmpty());
        for (int i = 0; i < 100; i++)
            {
            assertEquals("v" + i, m_cacheSenior.get(i));
            }
        for (int[] aiOwner : m_serviceSenior.getPartitionAssignments())
            {
            // Backup owner 0 means the partition has no backup owner once the junior is gone.
            assertEquals(0, aiOwner[1]);
            }
        }

    private Cluster          m_clusterSenior;
    private Cluster          m_clusterJunior;
    private PartitionedCache m_serviceSenior;
    private PartitionedCache m_serviceJunior;
    private NamedCache       m_cacheSenior;
    }
