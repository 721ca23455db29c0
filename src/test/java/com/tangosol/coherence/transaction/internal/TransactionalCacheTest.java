package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.ClusterSupport;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService.PartitionedCache;
import com.tangosol.coherence.transaction.OptimisticNamedCache;
import com.tangosol.coherence.transaction.exception.ConnectionClosedException;
import com.tangosol.coherence.transaction.exception.PredicateFailedException;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LocalPartitionState;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.TransactionalCache;
import com.tangosol.coherence.transaction.internal.storage.ValuesEvictionPolicy;
import com.tangosol.net.CacheService;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.NamedCache;
import com.tangosol.net.cache.LocalCache;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.aggregator.Count;
import com.tangosol.util.extractor.IdentityExtractor;
import com.tangosol.util.filter.AlwaysFilter;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.InFilter;
import com.tangosol.util.filter.NotFilter;
import com.tangosol.util.filter.PresentFilter;
import com.tangosol.util.processor.ConditionalPut;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TransactionalCacheTest
    {
    @Before
    public void setUp()
            throws Exception
        {
        ClusterSupport.configure();
        m_cluster    = ClusterSupport.startSeniorThroughCacheFactory();
        // a service of its own, as the transactional state of a service name lives as long as the JVM
        m_connection = new ServiceConnection((CacheService) m_cluster.ensureService("Tx" + ++s_cServices, "DistributedCache"));
        m_cache      = new OptimisticNamedCacheImpl(m_connection, "accounts");
        }

    @After
    public void tearDown()
        {
        // Set by testTwoMembers; cleared here so it does not leak into later tests.
        System.clearProperty("tangosol.coherence.distributed.backupcount");
        m_cluster.stop();
        }

    @Test
    public void testAutoCommitWrites()
        {
        OptimisticNamedCache cache = m_cache;
        assertNull(cache.put("alice", 100));
        cache.insert("bob", 0);
        assertEquals(100, cache.get("alice"));
        assertEquals(0, cache.get("bob"));
        try
            {
            // Insert fails on an existing key and leaves its value.
            cache.insert("bob", 5);
            fail();
            }
        catch (PredicateFailedException e)
            {
            assertEquals(0, cache.get("bob"));
            }
        // Writes only if the current value matches the filter.
        cache.update("alice", 70, new EqualsFilter(IdentityExtractor.INSTANCE, 100));
        assertEquals(70, cache.get("alice"));
        try
            {
            cache.update("alice", 50, new EqualsFilter(IdentityExtractor.INSTANCE, 100));
            fail();
            }
        catch (PredicateFailedException e)
            {
            assertEquals(70, cache.get("alice"));
            }
        cache.delete("bob", new EqualsFilter(IdentityExtractor.INSTANCE, 0));
        assertNull(cache.get("bob"));
        // Absent keys are left out, so only alice comes back.
        Map map = cache.getAll(Arrays.asList("alice", "bob"));
        assertEquals(1, map.size());
        assertEquals(1, cache.size());
        cache.putAll(Map.of("carol", 1, "dave", 2));
        assertEquals(3, cache.size());
        assertTrue(cache.containsKey("carol"));
        assertTrue(cache.containsValue(2));
        assertFalse(cache.containsKey("bob"));
        // Remove returns the old value, and null once the key is gone.
        assertEquals(1, cache.remove("carol"));
        assertNull(cache.remove("carol"));
        assertEquals(2, cache.size());
        cache.clear();
        assertTrue(cache.isEmpty());
        }

    @Test
    public void testExplicitTransactions()
        {
        OptimisticNamedCache cache = m_cache;
        cache.put("a", 1);
        m_connection.setAutoCommit(false);
        // Within the transaction put returns the previous value, counting its own uncommitted
        // write: 1 here, then 2.
        assertEquals(1, cache.put("a", 2));
        assertEquals(2, cache.put("a", 2));
        cache.put("b", 2);

        // another connection sees the committed values only, and cannot write a row held by the first
        ServiceConnection    connection2 = new ServiceConnection(m_connection.getService());
        OptimisticNamedCache cache2      = new OptimisticNamedCacheImpl(connection2, "accounts");
        // The second connection sees only committed values: 1 for a, nothing for b.
        assertEquals(1, cache2.get("a"));
        assertNull(cache2.get("b"));
        try
            {
            // Refused at once with IllegalStateException, as b is held by the open transaction.
            cache2.put("b", 3);
            fail();
            }
        catch (IllegalStateException e)
            {
            // the first connection holds the row
            }

        m_connection.commit();
        assertEquals(2, cache2.get("a"));
        assertEquals(2, cache2.get("b"));

        cache.put("a", 3);
        cache.remove("b");
        m_connection.rollback();
        // The rollback undoes the put on a and the removal of b.
        assertEquals(2, cache.get("a"));
        assertEquals(2, cache2.get("b"));
        // The rollback released the lock, so another connection can write a.
        cache2.put("a", 4);
        assertEquals(4, cache.get("a"));
        }

    @Test
    public void testQueries()
        {
        OptimisticNamedCache cache = m_cache;
        cache.putAll(Map.of("a", 3, "b", 1, "c", 2, "d", 10));
        Filter filter = new InFilter(IdentityExtractor.INSTANCE, Set.of(1, 2, 3));

        assertEquals(Set.of("a", "b", "c"), cache.keySet(filter));
        assertEquals(3, cache.entrySet(filter).size());
        // With a comparator, entries come in its order: 3, 2, 1.
        assertEquals(Arrays.asList(3, 2, 1), values(cache.entrySet(filter, Comparator.reverseOrder())));
        // Without one, entries still come in ascending value order.
        assertEquals(Arrays.asList(1, 2, 3), values(cache.entrySet(filter)));
        assertEquals(Arrays.asList(1, 2, 3, 10), values(cache.entrySet(null, null)));
        // 3 + 1 + 2 + 10 = 16.
        assertEquals(16, sum(cache.values()));
        assertEquals(3, cache.aggregate(filter, new Count()));

        // a goes from 3 to 4, and the new value is returned.
        assertEquals(4, cache.invoke("a", new Increment()));
        assertEquals(4, cache.get("a"));

        // a change through a processor is a write of the transaction
        m_connection.setAutoCommit(false);
        // Only b (1) and c (2) match, as a is now 4; they become 2 and 3 on commit.
        cache.invokeAll(new InFilter(IdentityExtractor.INSTANCE, Set.of(1, 2)), new Increment());
        OptimisticNamedCache cache2 = new OptimisticNamedCacheImpl(new ServiceConnection(m_connection.getService()), "accounts");
        // The second connection still reads the committed 1 before the commit.
        assertEquals(1, cache2.get("b"));
        m_connection.commit();
        assertEquals(2, cache2.get("b"));
        assertEquals(3, cache2.get("c"));

        cache.addIndex(IdentityExtractor.INSTANCE, false, null);
        // Results with an index must match those without.
        assertEquals(Set.of("b", "c"), cache.keySet(new InFilter(IdentityExtractor.INSTANCE, Set.of(2, 3))));
        cache.removeIndex(IdentityExtractor.INSTANCE);
        }

    @Test
    public void testListenersHearCommittedChanges()
            throws Exception
        {
        OptimisticNamedCache cache     = m_cache;
        Recorder             recAll    = new Recorder();
        Recorder             recKey    = new Recorder();
        Recorder             recFilter = new Recorder();
        cache.addMapListener(recAll);
        cache.addMapListener(recKey, "b", false);
        // NewValueFilter matches inserts and updates to 2; a delete has no new value and never
        // matches.
        cache.addMapListener(recFilter, new NewValueFilter(2), false);

        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("a", 2);
        m_connection.setAutoCommit(false);
        cache.put("a", 9);
        // The rolled-back put of 9 gives no event.
        m_connection.rollback();
        cache.remove("a");
        m_connection.commit();
        // Events may come after the call returns, hence the wait.
        ClusterSupport.await(() -> recAll.m_listEvents.size() == 4);
        assertEquals(Arrays.asList("inserted a=1", "inserted b=2", "updated a=2", "deleted a"), recAll.m_listEvents);
        assertEquals(Arrays.asList("inserted b=2"), recKey.m_listEvents);
        // b=2 and the update of a to 2 match; the delete of a does not.
        assertEquals(Arrays.asList("inserted b=2", "updated a=2"), recFilter.m_listEvents);

        cache.removeMapListener(recAll);
        cache.removeMapListener(recKey, "b");
        // A fresh NewValueFilter removes the listener, as the filter compares by value.
        cache.removeMapListener(recFilter, new NewValueFilter(2));
        cache.put("b", 2);
        m_connection.commit();
        cache.addMapListener(recAll);
        cache.put("c", 3);
        m_connection.commit();
        ClusterSupport.await(() -> recAll.m_listEvents.size() == 5);
        // Only recAll was added again, so the others keep their earlier counts.
        assertEquals("inserted c=3", recAll.m_listEvents.get(4));
        assertEquals(1, recKey.m_listEvents.size());
        assertEquals(2, recFilter.m_listEvents.size());
        }

    @Test
    public void testTwoMembers()
            throws Exception
        {
        // at backup count 1, with rows committed before the second member joins, after a write
        // that stays open, whose backups the joiner takes at an older write version
        System.setProperty("tangosol.coherence.distributed.backupcount", "1");
        // The backup count property must be set before this new service starts.
        PartitionedCache     serviceSenior = (PartitionedCache) m_cluster.ensureService("Tx" + ++s_cServices, "DistributedCache");
        ServiceConnection    connection    = new ServiceConnection(serviceSenior);
        OptimisticNamedCache cache         = new OptimisticNamedCacheImpl(connection, "accounts");
        ServiceConnection    connectionOpen = new ServiceConnection(serviceSenior);
        Map                  mapValues     = new HashMap();
        String[]             asName        = {"alice", "bob", "carol", "dave", "erin", "frank", "grace"};
        for (int i = 0; i < asName.length; i++)
            {
            mapValues.put(asName[i], i);
            }
        connectionOpen.setAutoCommit(false);
        // Left open, so its rows are held while the junior joins and takes backups.
        new OptimisticNamedCacheImpl(connectionOpen, "accounts").putAll(Map.of("open1", 1, "open2", 2, "open3", 3, "open4", 4));
        // Seven committed rows, values 0 to 6.
        cache.putAll(mapValues);

        Cluster clusterJunior = ClusterSupport.startJunior(m_cluster);
        try
            {
            PartitionedCache     serviceJunior = (PartitionedCache) clusterJunior.ensureService(serviceSenior.getServiceName(), "DistributedCache");
            ServiceConnection    connection2   = new ServiceConnection(serviceJunior);
            OptimisticNamedCache cache2        = new OptimisticNamedCacheImpl(connection2, "accounts");
            serviceSenior.setDistributionRepeatMillis(100);
            serviceJunior.setDistributionRepeatMillis(100);
            ClusterSupport.awaitBackedUp(serviceSenior, serviceJunior);

            // the rows moved and backed up read their values, all count, and each can be written again
            for (int i = 0; i < asName.length; i++)
                {
                assertEquals(i, cache2.get(asName[i]));
                }
            // The four uncommitted open rows are not counted.
            assertEquals(asName.length, cache.size());
            for (int i = 0; i < 20; i++)
                {
                mapValues.put("k" + i, i);
                }
            connection2.setAutoCommit(false);
            // 7 names plus 20 k keys: 27 rows. k0 is then overwritten to 100 in the same
            // transaction.
            cache2.putAll(mapValues);
            cache2.put("k0", 100);
            // Not yet committed, so the senior does not see k1.
            assertNull(cache.get("k1"));
            connection2.commit();
            assertEquals(mapValues.size(), cache.size());
            assertEquals(100, cache.get("k0"));
            assertEquals(19, cache2.get("k19"));

            cache.put("k1", -1);
            // connection2 has no writes pending, so this rollback changes nothing.
            connection2.rollback();
            connection.setAutoCommit(false);
            cache.put("k2", -2);
            cache.remove("k3");
            // The put of k2 and removal of k3 are undone.
            connection.rollback();
            assertEquals(2, cache2.get("k2"));
            // Values 4 and 5 are held by erin, frank, k4 and k5.
            assertEquals(Set.of("erin", "frank", "k4", "k5"), cache2.keySet(new InFilter(IdentityExtractor.INSTANCE, Set.of(4, 5))));
            // All 27 rows count, including k1 at -1.
            assertEquals(mapValues.size(), cache.aggregate(AlwaysFilter.INSTANCE, new Count()));
            }
        finally
            {
            // Stops the junior even when an assertion fails, as tearDown stops only the senior.
            clusterJunior.stop();
            }
        }

    @Test
    public void testPruningKeepsTheVersionsThatReadersNeed()
            throws Exception
        {
        PartitionedCache     service = (PartitionedCache) m_connection.getService();
        OptimisticNamedCache cache   = new OptimisticNamedCacheImpl(m_connection, "pruned");
        // The small limit is set only while the first put creates the "pruned" tables, and cleared
        // so other tables keep the default.
        System.setProperty("tangosol.coherence.transaction.highunits", "2K");
        try
            {
            cache.put("x", 0);
            }
        finally
            {
            System.clearProperty("tangosol.coherence.transaction.highunits");
            }
        // commits go on, each asking the reaper to prune, until at least 40 are made and few versions stay
        Map   mapValues   = service.getBackingMapManagerContext().getBackingMap("tx-values-pruned");
        Map   mapVersions = service.getBackingMapManagerContext().getBackingMap("tx-versions-pruned");
        int[] anValue     = new int[1];
        ClusterSupport.await(() ->
            {
            cache.put("x", ++anValue[0]);
            // With 40 or more commits but fewer than 20 entries in either map, old versions must
            // have been pruned.
            return anValue[0] >= 40 && mapValues.size() < 20 && mapVersions.size() < 20;
            });
        // Pruning kept the newest committed value.
        assertEquals(anValue[0], cache.get("x"));
        }

    @Test
    public void testTransactionalCacheShowsCommittedValues()
        {
        m_cache.putAll(Map.of("a", 1, "b", 2));
        m_connection.setAutoCommit(false);
        m_cache.put("a", 5);
        m_cache.remove("b");

        String             sService = m_connection.getService().getInfo().getServiceName();
        TransactionalCache cache    = new TransactionalCache("accounts", sService,
                LocalMemberState.getMemberState(sService).getJmxStats().getTableStats("accounts"));
        // The open transaction's changes do not show; c is absent and left out.
        assertEquals(Map.of("a", 1, "b", 2), cache.getAll(Arrays.asList("a", "b", "c")));
        // Default high units: 10 << 20 = 10,485,760.
        assertEquals(10 << 20, cache.getHighUnits());
        assertSame(LocalCache.INSTANCE_BINARY, cache.getUnitCalculator());
        cache.setHighUnits(1 << 20);
        assertEquals(1 << 20, cache.getHighUnits());
        m_connection.commit();
        // After the commit, b's removal and a's new value show.
        assertEquals(Set.of("a"), cache.keySet());
        assertEquals(5, cache.get("a"));
        try
            {
            // This view is read-only; writes throw and leave the size unchanged.
            cache.put("a", 6);
            fail();
            }
        catch (UnsupportedOperationException e)
            {
            assertEquals(1, cache.size());
            }
        }

    @Test
    public void testDestroyDropsTheTablesAndCloseRefusesWork()
        {
        PartitionedCache service = (PartitionedCache) m_connection.getService();
        m_cache.put("a", 1);
        m_cache.destroy();
        // Destroy drops all three backing caches of the table, from the views and from storage.
        for (String sCache : new String[] {"tx-values-accounts", "tx-versions-accounts", "tx-keys-accounts"})
            {
            assertFalse(sCache, service.getCacheViews().containsKey(sCache));
            assertNull(sCache, service.getStorage((Long) service.getServiceConfig().getMap().get(sCache)));
            }

        OptimisticNamedCache cache = new OptimisticNamedCacheImpl(m_connection, "other");
        m_connection.close();
        try
            {
            // A closed connection refuses work even for a table it had not used.
            cache.put("a", 1);
            fail();
            }
        catch (ConnectionClosedException e)
            {
            assertTrue(m_connection.isClosed());
            }
        }

    @Test
    public void testReaperCeilingStartsFromTheOldestVersionOfAnyPartition()
            throws Exception
        {
        String               sService = m_connection.getService().getInfo().getServiceName();
        LocalMemberState     state    = LocalMemberState.getMemberState(sService);
        ValuesEvictionPolicy policy   = new ValuesEvictionPolicy(new TableInfoImpl("accounts", sService));
        // Partition states made here and passed in directly, not held by the member state.
        LocalPartitionState  state1   = new LocalPartitionState(state, 1);
        LocalPartitionState  state2   = new LocalPartitionState(state, 2);
        SyntheticKey         synKey   = new SyntheticKey(1, 1);
        state1.ensureVersionIndex("accounts").addVersion(synKey, 10, new SimpleXid(1));
        state1.ensureVersionIndex("accounts").addVersion(synKey, 20, new SimpleXid(2));
        // Partition 2's oldest superseded version is 50, so partition 1's 10 sets the floor.
        state2.ensureVersionIndex("accounts").addVersion(synKey, 50, new SimpleXid(3));
        state2.ensureVersionIndex("accounts").addVersion(synKey, 60, new SimpleXid(4));
        state.setCurrentWriteVersion(100);

        // Reached by reflection, as the method is not public.
        Method method = ValuesEvictionPolicy.class.getDeclaredMethod("determineCeiling", Collection.class);
        method.setAccessible(true);
        // a quarter of the way from the oldest superseded version (10) to the current one
        assertEquals(33L, method.invoke(policy, Arrays.asList(state1, state2)));
        }

    @Test
    public void testRecoveryEntryKeepsItsOwner()
        {
        NamedCache tableRecovery = m_connection.getSchema().getRecoveryTable();
        Member     memberLeft    = instantiateMember();
        Member     memberOwner   = instantiateMember();
        tableRecovery.put(memberLeft, memberOwner);

        // Puts the local member only when no entry is present, and returns the existing value when
        // it does not put.
        ConditionalPut processor = new ConditionalPut(new NotFilter(PresentFilter.INSTANCE),
                m_connection.getSchema().getLocalMember(), true);
        // An owner already recorded is kept and returned.
        assertEquals(memberOwner, tableRecovery.invoke(memberLeft, processor));
        assertEquals(memberOwner, tableRecovery.get(memberLeft));
        // Absent key: the put happens and null is returned.
        assertNull(tableRecovery.invoke(memberOwner, processor));
        }

    @Test
    public void testEachRecoveryRunsWithItsServicesContext()
            throws Exception
        {
        ServiceConnection connection2 = new ServiceConnection((CacheService) m_cluster.ensureService("Tx" + ++s_cServices, "DistributedCache"));
        Recorder          recorder1   = new Recorder();
        Recorder          recorder2   = new Recorder();
        m_connection.getSchema().getRecoveryTable().addMapListener(recorder1);
        connection2.getSchema().getRecoveryTable().addMapListener(recorder2);

        // one manager recovers a departed member of each service
        Member          memberLeft = instantiateMember();
        RecoveryManager manager    = new RecoveryManager();
        // One manager handles both services; each recovery must write to its own service's
        // recovery table.
        manager.initiateRecovery(new MemberEvent(m_connection.getService(), MemberEvent.MEMBER_LEFT, memberLeft));
        manager.initiateRecovery(new MemberEvent(connection2.getService(), MemberEvent.MEMBER_LEFT, memberLeft));
        // Two events each: the owner is recorded, then removed.
        ClusterSupport.await(() -> recorder1.m_listEvents.size() == 2 && recorder2.m_listEvents.size() == 2);
        assertTrue(recorder1.m_listEvents.get(0).toString().startsWith("inserted " + memberLeft));
        }

    private static Member instantiateMember()
        {
        Member member = new Member();
        member.configure(InetAddress.getLoopbackAddress(), 1, System.currentTimeMillis(), 0);
        return member;
        }

    // ----- helpers --------------------------------------------------------

    /**
    * The values of the entries, in the order of their iterator.
    */
    private static List values(Set setEntries)
        {
        List listValues = new ArrayList();
        for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
            {
            listValues.add(((Map.Entry) iter.next()).getValue());
            }
        return listValues;
        }

    private static int sum(Collection colValues)
        {
        int n = 0;
        for (Iterator iter = colValues.iterator(); iter.hasNext(); )
            {
            n += (Integer) iter.next();
            }
        return n;
        }

    /**
    * Adds one to the entry's value and returns the new value.
    */
    public static class Increment
            implements InvocableMap.EntryProcessor, Serializable
        {
        public Object process(InvocableMap.Entry entry)
            {
            // Throws NullPointerException on an absent entry, as its null value is unboxed.
            Integer I = (Integer) entry.getValue() + 1;
            entry.setValue(I);
            return I;
            }
        }

    /**
    * Selects the events whose new value is the given one.
    */
    public static class NewValueFilter
            implements Filter, Serializable
        {
        public NewValueFilter(Object oValue)
            {
            m_oValue = oValue;
            }

        public boolean evaluate(Object o)
            {
            return m_oValue.equals(((MapEvent) o).getNewValue());
            }

        /**
         * Value equality lets a new instance remove a listener registered with an equal one.
         */
        public boolean equals(Object o)
            {
            return o instanceof NewValueFilter && m_oValue.equals(((NewValueFilter) o).m_oValue);
            }

        public int hashCode()
            {
            return m_oValue.hashCode();
            }

        private final Object m_oValue;
        }

    /**
    * Records the events it hears.
    */
    public static class Recorder
            implements MapListener
        {
        public void entryInserted(MapEvent evt)
            {
            m_listEvents.add("inserted " + evt.getKey() + "=" + evt.getNewValue());
            }

        public void entryUpdated(MapEvent evt)
            {
            m_listEvents.add("updated " + evt.getKey() + "=" + evt.getNewValue());
            }

        public void entryDeleted(MapEvent evt)
            {
            m_listEvents.add("deleted " + evt.getKey());
            }

        /**
         * Events are added on the listener's thread while the test reads the list.
         */
        final List m_listEvents = new CopyOnWriteArrayList();
        }

    private static int s_cServices;

    private Cluster m_cluster;

    private ServiceConnection m_connection;

    private OptimisticNamedCache m_cache;
    }
