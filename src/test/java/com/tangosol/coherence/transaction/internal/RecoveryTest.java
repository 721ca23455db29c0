package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.ClusterSupport;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService.PartitionedCache;
import com.tangosol.coherence.transaction.OptimisticNamedCache;
import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.operation.UpdateCommitVersionOperation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LockManager;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
* Two members of a transactional service with one backup; the second one
* dies.
*/
public class RecoveryTest
    {
    @Before
    public void setUp()
            throws Exception
        {
        // Must be set before the services start, so that each partition the junior owns has a
        // backup on the senior.
        System.setProperty("tangosol.coherence.distributed.backupcount", "1");
        ClusterSupport.configure();
        // A fresh service name per test, as the transactional state kept under a service name by
        // LocalMemberState outlives the cluster.
        m_sService        = "Recovery" + ++s_cServices;
        m_clusterSenior   = ClusterSupport.startSeniorThroughCacheFactory();
        m_serviceSenior   = startService(m_clusterSenior);
        m_connection      = new ServiceConnection(m_serviceSenior);
        m_cacheSenior     = new OptimisticNamedCacheImpl(m_connection, "accounts");
        m_clusterJunior   = ClusterSupport.startJunior(m_clusterSenior);
        m_serviceJunior   = startService(m_clusterJunior);
        m_connectionJunior = new ServiceConnection(m_serviceJunior);
        m_cacheJunior     = new OptimisticNamedCacheImpl(m_connectionJunior, "accounts");
        // Waits for the backups before writing, so the senior holds backups of the junior's rows
        // when it dies.
        ClusterSupport.awaitBackedUp(m_serviceSenior, m_serviceJunior);

        // the junior writes in an open transaction, to five keys of each member
        int[] acKeys = new int[3];
        // Owners are read as member ids 1 and 2 and index acKeys directly; an id of 3 or more
        // would throw. The loop ends with ten keys, five per owner.
        for (int i = 0; acKeys[1] < 5 || acKeys[2] < 5; i++)
            {
            int nOwner = m_serviceSenior.getPrimaryOwner(m_serviceSenior.getKeyPartition(ExternalizableHelper.toBinary(i))).getId();
            // The count goes on past 5, so further keys of a member already full are skipped.
            if (acKeys[nOwner]++ < 5)
                {
                m_listKeys.add(i);
                }
            }
        // Never committed, so the transaction is still open when the junior is killed.
        m_connectionJunior.setAutoCommit(false);
        for (Iterator iter = m_listKeys.iterator(); iter.hasNext(); )
            {
            Integer I = (Integer) iter.next();
            m_cacheJunior.put(I, I);
            }
        }

    @After
    public void tearDown()
        {
        System.clearProperty("tangosol.coherence.distributed.backupcount");
        m_clusterJunior.stop();
        m_clusterSenior.stop();
        }

    @Test
    public void testBackupOwnerTakesTheLockAndDependency()
        {
        TransactionId            xid       = m_connectionJunior.getTransaction().getXid();
        BackingMapManagerContext ctx       = m_serviceSenior.getBackingMapManagerContext();
        // The config map turns the cache name into the storage id; the backup map holds the rows
        // of the partitions the junior owns.
        Map                      mapBackup = m_serviceSenior.getStorage(
                (Long) m_serviceSenior.getServiceConfig().getMap().get("tx-values-accounts")).getBackupMap();
        assertFalse(mapBackup.isEmpty());
        for (Iterator iter = mapBackup.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry       entry  = (Map.Entry) iter.next();
            XidSyntheticKey key    = (XidSyntheticKey) ExternalizableHelper.fromBinary((Binary) entry.getKey());
            SyntheticKey    synKey = new SyntheticKey(key.getKey());
            assertEquals(xid, key.getXid());
            // The backup value must carry its decoration, or the backup owner could not rebuild
            // the lock.
            assertNotNull(ctx.getInternalValueDecoration(entry.getValue(), 3));
            assertTrue(LocalMemberState.getMemberState(m_sService).getLocalPartitionState(synKey.getPartition())
                    .getDependencyManager().containsDependency(xid));
            try
                {
                // A fresh LockManager still sees the lock, so locks are not held per instance; any
                // other transaction is refused at once.
                new LockManager().acquireLock(new SimpleXid(-1), new TableInfoImpl("accounts", m_sService), synKey);
                fail();
                }
            catch (IllegalStateException e)
                {
                // the row is locked for the transaction
                }
            }
        }

    @Test
    public void testRecoveryRollsBackAnOpenTransaction()
            throws Exception
        {
        TransactionalCacheTest.Recorder recorder = new TransactionalCacheTest.Recorder();
        m_connection.getSchema().getRecoveryTable().addMapListener(recorder);
        // Taken before the kill, as the events name the departed member.
        Object memberJunior = m_clusterJunior.getLocalMember();

        killJunior();

        // the recovery owner is recorded while it recovers
        ClusterSupport.await(() -> recorder.m_listEvents.size() == 2);
        // The senior records itself as owner of the junior's recovery, then deletes the entry when
        // done.
        assertEquals(Arrays.asList("inserted " + memberJunior + "=" + m_clusterSenior.getLocalMember(),
                "deleted " + memberJunior), recorder.m_listEvents);
        for (Iterator iter = m_listKeys.iterator(); iter.hasNext(); )
            {
            Integer I = (Integer) iter.next();
            assertNull(m_cacheSenior.get(I));
            // Would throw IllegalStateException if recovery had left the row locked.
            m_cacheSenior.put(I, -I);
            assertEquals(-I, m_cacheSenior.get(I));
            }
        }

    @Test
    public void testRecoveryCommitsATransactionWhoseVersionsWereWritten()
            throws Exception
        {
        TransactionImpl tx = (TransactionImpl) m_connectionJunior.getTransaction();
        // Writes the commit versions without committing, so recovery must commit rather than roll
        // back.
        tx.dispatch(new UpdateCommitVersionOperation(m_sService,
                LocalMemberState.getMemberState(m_sService).getCurrentWriteVersion() + 1), "accounts");

        killJunior();

        for (Iterator iter = m_listKeys.iterator(); iter.hasNext(); )
            {
            Integer I = (Integer) iter.next();
            assertEquals(I, m_cacheSenior.get(I));
            }
        }

    // ----- helpers --------------------------------------------------------

    private PartitionedCache startService(Cluster cluster)
        {
        PartitionedCache service = (PartitionedCache) cluster.ensureService(m_sService, "DistributedCache");
        // A short distribution interval lets partitions move and back up within the test's waits.
        service.setDistributionRepeatMillis(100);
        return service;
        }

    /**
    * Silence the junior and wait until the senior has taken its partitions
    * and recovered its transaction.
    */
    private void killJunior()
            throws InterruptedException
        {
        // The socket is closed first, so the junior goes silent before it stops.
        m_clusterJunior.getSocketManager().close();
        m_clusterJunior.stop();
        // Waiting on the recovered count as well as the ownership, since taking the partitions
        // comes before the transaction is recovered.
        ClusterSupport.await(() -> m_serviceSenior.calculateThisOwnership(true) == 257
                && LocalMemberState.getMemberState(m_sService).getJmxStats().getRecoveredCount() == 1);
        }

    /**
     * Counts up across tests in the JVM to give each one a new service name.
     */
    private static int s_cServices;

    /**
    * The keys that the junior writes.
    */
    private final List m_listKeys = new ArrayList();

    private String m_sService;

    private Cluster m_clusterSenior;

    private Cluster m_clusterJunior;

    private PartitionedCache m_serviceSenior;

    private PartitionedCache m_serviceJunior;

    private ServiceConnection m_connection;

    private ServiceConnection m_connectionJunior;

    private OptimisticNamedCache m_cacheSenior;

    private OptimisticNamedCache m_cacheJunior;
    }
