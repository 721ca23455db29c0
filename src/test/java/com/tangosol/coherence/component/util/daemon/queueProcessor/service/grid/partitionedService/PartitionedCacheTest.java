package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.ClusterSupport;
import com.tangosol.net.NamedCache;
import com.tangosol.net.events.AbstractEventInterceptor;
import com.tangosol.net.events.BackingMapDispatcher;
import com.tangosol.net.events.Event;
import com.tangosol.net.events.EventDispatcher;
import com.tangosol.net.events.PartitionedServiceDispatcher;
import com.tangosol.net.events.internal.Registry;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.InvocableMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs against a started cluster. Each test starts a senior; only some tests start a junior.
 */
public class PartitionedCacheTest
    {
    @Before
    public void setUp()
            throws Exception
        {
        ClusterSupport.configure();
        m_clusterSenior = ClusterSupport.startSenior();
        }

    @After
    public void tearDown()
        {
        // Only tests that start a junior set this field.
        if (m_clusterJunior != null)
            {
            m_clusterJunior.stop();
            }
        m_clusterSenior.stop();
        }

    // ----- jobs -----------------------------------------------------------

    @Test
    public void testOneMemberServesTheCache()
        {
        PartitionedCache service = startService(m_clusterSenior);
        // A single member owns all 257 partitions.
        assertEquals(257, service.calculateThisOwnership(true));

        NamedCache cache = service.ensureCache("orders", null);
        assertNull(cache.put("a", "1"));
        assertEquals("1", cache.put("a", "2"));
        assertEquals(1, cache.invoke("n", new Increment()));
        assertEquals(2, cache.invoke("n", new Increment()));
        assertEquals("2", cache.get("a"));
        assertNull(cache.get("missing"));

        Map map = cache.getAll(Arrays.asList("a", "n", "missing"));
        // getAll leaves missing keys out rather than mapping them to null.
        assertEquals(2, map.size());
        assertEquals(2, map.get("n"));
        assertFalse(map.containsKey("missing"));

        assertEquals("2", cache.remove("a"));
        assertNull(cache.get("a"));
        }

    @Test
    public void testSecondMemberTakesItsShare()
            throws Exception
        {
        PartitionedCache serviceSenior = startService(m_clusterSenior);
        for (int iCache = 0; iCache < 8; iCache++)
            {
            NamedCache cache = serviceSenior.ensureCache("orders" + iCache, null);
            for (int i = 0; i < 40; i++)
                {
                cache.put(i, "v" + iCache + '-' + i);
                }
            }
        PartitionedCache serviceJunior = startJunior();

        List listKeys = new ArrayList();
        for (int i = 0; i < 40; i++)
            {
            listKeys.add(i);
            }
        for (int iCache = 0; iCache < 8; iCache++)
            {
            NamedCache cacheSenior = serviceSenior.ensureCache("orders" + iCache, null);
            NamedCache cacheJunior = serviceJunior.ensureCache("orders" + iCache, null);
            for (int i = 0; i < 40; i++)
                {
                assertEquals("v" + iCache + '-' + i, cacheJunior.get(i));
                assertEquals("v" + iCache + '-' + i, cacheSenior.get(i));
                }
            assertEquals(40, cacheJunior.getAll(listKeys).size());
            }
        // The junior took some primary entries of storage 1, not just partitions.
        assertTrue(serviceJunior.getStorage(1L).getBackingMap().size() > 0);

        // further balancing rounds leave the split as it is
        long ldtNext = serviceJunior.getDistributionNextMillis();
        ClusterSupport.await(() -> serviceJunior.getDistributionNextMillis() > ldtNext
                && serviceSenior.getDistributionNextMillis() > ldtNext);
        assertTrue(serviceJunior.isRunning() && serviceSenior.isRunning());
        // 257 = 129 + 128. The junior keeps the smaller half.
        assertEquals(128, serviceJunior.calculateThisOwnership(true));
        }

    @Test
    public void testSecondMemberStopsAndHandsBackItsPartitions()
            throws Exception
        {
        PartitionedCache serviceSenior = startService(m_clusterSenior);
        NamedCache       cacheSenior   = fill(serviceSenior);
        PartitionedCache serviceJunior = startJunior();

        serviceJunior.shutdown();

        // shutdown has returned with the service stopped, before the senior has even seen the
        // departure.
        assertFalse(serviceJunior.isRunning());
        ClusterSupport.await(() -> serviceSenior.getServiceMemberSet().size() == 1);
        assertEquals(257, serviceSenior.calculateThisOwnership(true));
        assertEquals(100, serviceSenior.getStorage(1L).getBackingMap().size());
        for (int i = 0; i < 100; i++)
            {
            assertEquals("v" + i, cacheSenior.get(i));
            }
        }

    @Test
    public void testSecondMemberDiesAndTheFirstTakesItsPartitions()
            throws Exception
        {
        PartitionedCache serviceSenior = startService(m_clusterSenior);
        NamedCache       cacheSenior   = fill(serviceSenior);
        PartitionedCache serviceJunior = startJunior();
        // Copied before the kill so the lost keys can be checked afterwards.
        Map              mapJunior     = new java.util.HashMap(serviceJunior.getStorage(1L).getBackingMap());

        m_clusterJunior.getSocketManager().close();

        ClusterSupport.await(() -> serviceSenior.calculateThisOwnership(true) == 257);
        // No backup count is set here, so the junior's entries die with it.
        assertEquals(100 - mapJunior.size(), serviceSenior.getStorage(1L).getBackingMap().size());
        for (int i = 0; i < 100; i++)
            {
            // Storage keys are the binary forms of the cache keys.
            boolean fLost = mapJunior.containsKey(com.tangosol.util.ExternalizableHelper.toBinary(i));
            assertEquals(fLost ? null : "v" + i, cacheSenior.get(i));
            }
        }

    @Test
    public void testTransferToAMemberThatDiesIsRejected()
            throws Exception
        {
        PartitionedCache     serviceSenior = startService(m_clusterSenior);
        NamedCache           cacheSenior   = fill(serviceSenior);
        final CountDownLatch latchArrived  = new CountDownLatch(1);
        final CountDownLatch latchRelease  = new CountDownLatch(1);

        m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);
        // Recorder(null) sees every event. Blocking in onEvent holds the junior's reply to the
        // transfer.
        Registry.ensureRegistry(m_clusterJunior).registerEventInterceptor("hold", new Recorder(null)
            {
            public void onEvent(Event event)
                {
                // the junior does not answer the transfer until it is released
                latchArrived.countDown();
                try
                    {
                    // The bounded wait keeps a failing test from holding this thread forever.
                    latchRelease.await(20, TimeUnit.SECONDS);
                    }
                catch (InterruptedException e)
                    {
                    Thread.currentThread().interrupt();
                    }
                }
            });
        try
            {
            startService(m_clusterJunior);
            assertTrue(latchArrived.await(10, TimeUnit.SECONDS));
            assertTrue(serviceSenior.isTransferInProgress());

            // The junior dies with the senior's transfer still unanswered.
            m_clusterJunior.getSocketManager().close();

            ClusterSupport.await(() -> serviceSenior.calculateThisOwnership(true) == 257
                    && !serviceSenior.isTransferInProgress());
            }
        finally
            {
            // The release runs in finally so the held thread is freed even when an assertion
            // fails.
            latchRelease.countDown();
            }
        // No entry is lost: the rejected transfer's partitions stayed with the senior.
        assertEquals(100, serviceSenior.getStorage(1L).getBackingMap().size());
        for (int i = 0; i < 100; i++)
            {
            assertEquals("v" + i, cacheSenior.get(i));
            }
        }

    @Test
    public void testInterceptorsSeeEntryAndInvocationEvents()
            throws Exception
        {
        Registry registry = Registry.ensureRegistry(m_clusterSenior);
        Recorder recorder = new Recorder(null)
            {
            public void onEvent(Event event)
                {
                super.onEvent(event);
                if (event.getType() == BackingMapDispatcher.EntryEvent.Type.INSERTING
                        && "veto".equals(((Map.Entry) ((BackingMapDispatcher.EntryEvent) event)
                                .getEntrySet().iterator().next()).getKey()))
                    {
                    // Throwing from an INSERTING event vetoes the put and reaches the caller.
                    throw new EventDeathException("vetoed");
                    }
                }
            };
        PartitionedCache service = startService(m_clusterSenior);
        NamedCache       cache   = service.ensureCache("orders", null);
        cache.put("z", "0");

        // registered once the cache's storage exists; the transfer events test registers before
        registry.registerEventInterceptor("recorder", recorder);
        cache.put("a", "1");
        cache.put("a", "2");
        cache.remove("a");
        try
            {
            cache.put("veto", "x");
            fail();
            }
        catch (EventDeathException e)
            {
            // The vetoed value was never stored.
            assertNull(cache.get("veto"));
            }
        // the pre-events run in order on the service's thread, the post-events in order on its event dispatcher
        List listPre  = Arrays.asList("EXECUTING PutProcessor", "INSERTING a=1", "EXECUTING PutProcessor", "UPDATING a=2",
                "EXECUTING RemoveProcessor", "REMOVING a", "EXECUTING PutProcessor", "INSERTING veto=x");
        List listPost = Arrays.asList("INSERTED a=1", "EXECUTED PutProcessor", "UPDATED a=2", "EXECUTED PutProcessor",
                "REMOVED a", "EXECUTED RemoveProcessor");
        // Post-events run on another thread, so the test waits for them before reading.
        awaitEventDispatcher(service);
        assertEquals(listPre, filter(recorder.m_listEvents, true));
        assertEquals(listPost, filter(recorder.m_listEvents, false));

        registry.unregisterEventInterceptor("recorder");
        cache.put("b", "1");
        awaitEventDispatcher(service);
        // Eight pre-events plus six post-events make 14; the put of b after unregistering must add
        // none.
        assertEquals(listPre.size() + listPost.size(), recorder.m_listEvents.size());
        }

    @Test
    public void testInterceptorsSeeTransferEvents()
            throws Exception
        {
        Recorder recorderSenior = new Recorder(PartitionedServiceDispatcher.TransferEvent.Type.DEPARTING);
        Registry.ensureRegistry(m_clusterSenior).registerEventInterceptor("departing", recorderSenior);
        PartitionedCache serviceSenior = startService(m_clusterSenior);
        fill(serviceSenior);

        m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);
        Recorder recorderJunior = new Recorder(PartitionedServiceDispatcher.TransferEvent.Type.ARRIVED);
        Registry.ensureRegistry(m_clusterJunior).registerEventInterceptor("arrived", recorderJunior);
        PartitionedCache serviceJunior = startService(m_clusterJunior);
        // Member 1 hands 128 partitions to member 2, and each side sees one event per partition.
        ClusterSupport.await(() -> recorderSenior.m_listEvents.size() == 128 && recorderJunior.m_listEvents.size() == 128);

        int cEntries = serviceJunior.getStorage(1L).getBackingMap().size();
        // Recorder writes sender before receiver, so both sides record identical strings.
        assertEquals(recorderSenior.m_listEvents, recorderJunior.m_listEvents);
        assertEquals(cEntries, recorderJunior.m_cEntries);
        String sEvent = (String) recorderJunior.m_listEvents.get(0);
        assertTrue(sEvent, sEvent.startsWith("orders 1->2 "));
        }

    // ----- helpers --------------------------------------------------------

    static PartitionedCache startService(Cluster cluster)
        {
        PartitionedCache service = (PartitionedCache) cluster.ensureService("Dist", "DistributedCache");
        // A short repeat keeps the balancing rounds close together so the waits end sooner.
        service.setDistributionRepeatMillis(100);
        return service;
        }

    /**
     * Start a junior member and its service, and wait until the partitions
     * are split and both members' tables agree.
     */
    private PartitionedCache startJunior()
            throws Exception
        {
        PartitionedCache serviceSenior = (PartitionedCache) m_clusterSenior.getService("Dist");
        m_clusterJunior = ClusterSupport.startJunior(m_clusterSenior);
        PartitionedCache serviceJunior = startService(m_clusterJunior);
        // The split of 257 is 129 and 128. The wait also requires no transfer in progress and
        // identical tables on both members.
        ClusterSupport.await(() -> serviceJunior.calculateThisOwnership(true) == 128
                && serviceSenior.calculateThisOwnership(true) == 129
                && !serviceSenior.isTransferInProgress()
                && Arrays.deepEquals(serviceSenior.getPartitionAssignments(), serviceJunior.getPartitionAssignments()));
        return serviceJunior;
        }

    static NamedCache fill(PartitionedCache service)
        {
        NamedCache cache = service.ensureCache("orders", null);
        for (int i = 0; i < 100; i++)
            {
            cache.put(i, "v" + i);
            }
        return cache;
        }

    /**
     * Wait until the tasks queued on the service's event dispatcher have run.
     */
    private static void awaitEventDispatcher(PartitionedCache service)
            throws InterruptedException
        {
        CountDownLatch latch = new CountDownLatch(1);
        service.getEventDispatcher().getQueue().add((Runnable) latch::countDown);
        // The bound fails the test instead of hanging it.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        }

    /**
     * The recorded pre-events, or post-events.
     */
    private static List filter(List listEvents, boolean fPre)
        {
        List list = new ArrayList();
        for (Iterator iter = listEvents.iterator(); iter.hasNext(); )
            {
            String s = (String) iter.next();
            // The trailing space separates INSERTING, UPDATING, REMOVING and EXECUTING from their
            // past-tense forms.
            if (s.contains("ING ") == fPre)
                {
                list.add(s);
                }
            }
        return list;
        }

    // ----- inner classes --------------------------------------------------

    /**
     * Adds one to the entry's integer value and returns the new value.
     */
    public static class Increment
            implements InvocableMap.EntryProcessor, Serializable
        {
        public Object process(InvocableMap.Entry entry)
            {
            Integer I = (Integer) entry.getValue();
            // An absent value counts as 0, so the first call returns 1.
            I = I == null ? 1 : I + 1;
            entry.setValue(I);
            return I;
            }
        }

    /**
     * Records the events of the type (all if null) that it sees.
     */
    public static class Recorder
            extends AbstractEventInterceptor
        {
        public Recorder(Enum type)
            {
            // A null type registers no type filter, so every event is seen.
            super(type == null ? null : java.util.Collections.singleton(type), false);
            }

        public boolean evaluate(EventDispatcher dispatcher)
            {
            return true;
            }

        public void onEvent(Event event)
            {
            if (event instanceof PartitionedServiceDispatcher.TransferEvent)
                {
                PartitionedServiceDispatcher.TransferEvent evt = (PartitionedServiceDispatcher.TransferEvent) event;
                // DEPARTING and ARRIVED are written from sender to receiver, so both ends of a
                // transfer give the same string.
                boolean fArrived = evt.getType() == PartitionedServiceDispatcher.TransferEvent.Type.ARRIVED;
                com.tangosol.net.Member memberFrom = fArrived ? evt.getRemoteMember() : evt.getLocalMember();
                com.tangosol.net.Member memberTo   = fArrived ? evt.getLocalMember() : evt.getRemoteMember();
                m_listEvents.add(evt.getCacheName() + ' ' + ((com.tangosol.coherence.component.net.Member) memberFrom).getId()
                        + "->" + ((com.tangosol.coherence.component.net.Member) memberTo).getId() + ' ' + evt.getPartitionId());
                m_cEntries += evt.getEntrySet().size();
                }
            else if (event instanceof BackingMapDispatcher.InvocationEvent)
                {
                m_listEvents.add(event.getType() + " "
                        + ((BackingMapDispatcher.InvocationEvent) event).getProcessor().getClass().getSimpleName());
                }
            else
                {
                Map.Entry entry   = (Map.Entry) ((BackingMapDispatcher.EntryEvent) event).getEntrySet().iterator().next();
                String    sType   = event.getType().toString();
                // Removals record only the key.
                m_listEvents.add(sType + ' ' + entry.getKey() + (sType.startsWith("REMOV") ? "" : "=" + entry.getValue()));
                }
            }

        /**
         * Events arrive on the service and event dispatcher threads while the test thread reads
         * the list.
         */
        final List m_listEvents = new CopyOnWriteArrayList();

        /**
         * volatile makes the count written on other threads visible to the test thread.
         */
        volatile int m_cEntries;
        }

    private Cluster m_clusterSenior;

    private Cluster m_clusterJunior;
    }
