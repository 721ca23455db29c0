package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheKeyRequest;
import com.tangosol.coherence.component.util.Daemon;
import com.tangosol.net.CacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.SafeHashMap;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.filter.AlwaysFilter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A cache of the service as its clients use it: each request goes to the
 * primary owner of the key's partition, and is sent again while the
 * partition moves.
 */
public class PartitionedCache$CacheView
        extends    Util
        implements NamedCache
    {
    // ---- Fields declarations ----

    /**
     * Property CacheId
     */
    private long __m_CacheId;

    /**
     * Property CacheName
     */
    private String __m_CacheName;

    /**
     * The counter of the listener registrations of this JVM.
     */
    private static int __s_LastRegistration;

    /**
     * Property Listeners
     *
     * The listeners of this view by registration id: {listener, filter}.
     */
    private Map __m_Listeners = new SafeHashMap();

    // Initializing constructor
    public PartitionedCache$CacheView(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$CacheView.class;
        }

    public PartitionedCache getService()
        {
        return (PartitionedCache) get_Parent();
        }

    public CacheService getCacheService()
        {
        return getService();
        }

    // ----- requests -------------------------------------------------------

    public Object get(Object oKey)
        {
        // The request is sent again until an answer comes. checkResponse ends the loop by throwing
        // if the request fails or the service stops.
        PartitionedCache$Response msgResponse;
        do
            {
            // A new request is built on each attempt.
            msgResponse = pollOwner(getService().instantiateMessage("GetRequest"), oKey);
            }
        while (msgResponse == null);
        return ExternalizableHelper.fromBinary((Binary) msgResponse.getResult());
        }

    public Object invoke(Object oKey, InvocableMap.EntryProcessor agent)
        {
        PartitionedCache$Response msgResponse;
        do
            {
            PartitionedCache$InvokeRequest msg = (PartitionedCache$InvokeRequest) getService().instantiateMessage("InvokeRequest");
            msg.setProcessor(agent);
            msgResponse = pollOwner(msg, oKey);
            }
        while (msgResponse == null);
        return ExternalizableHelper.fromBinary((Binary) msgResponse.getResult());
        }

    /**
     * Ask each primary owner for the entries of its keys; a key that no entry
     * holds is left out.
     */
    public Map getAll(Collection colKeys)
        {
        // Duplicate keys collapse into one binary key. An empty collection sends no request and
        // gives an empty map.
        PartitionedCache service   = getService();
        Map              mapResult = new HashMap();
        Set              setKey    = new HashSet();
        for (Iterator iter = colKeys.iterator(); iter.hasNext(); )
            {
            setKey.add(ExternalizableHelper.toBinary(iter.next()));
            }

        while (!setKey.isEmpty())
            {
            // Keys are grouped by their current primary owner on every pass. Keys whose owner did
            // not answer with a result are grouped again against the owners as they are then.
            Map mapByOwner = new HashMap();
            for (Iterator iter = setKey.iterator(); iter.hasNext(); )
                {
                Binary binKey = (Binary) iter.next();
                Member member = service.getPrimaryOwner(service.getKeyPartition(binKey));
                Set    setOwned = (Set) mapByOwner.get(member);
                if (setOwned == null)
                    {
                    mapByOwner.put(member, setOwned = new HashSet());
                    }
                setOwned.add(binKey);
                }

            for (Iterator iter = mapByOwner.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry                      entry    = (Map.Entry) iter.next();
                Member                         member   = (Member) entry.getKey();
                Set                            setOwned = (Set) entry.getValue();
                PartitionedCache$Response      msgResponse = null;
                // A null owner means the partition has no primary owner right now. The null
                // response counts as a retry and waits before the next pass.
                if (member != null)
                    {
                    PartitionedCache$GetAllRequest msg = (PartitionedCache$GetAllRequest) service.instantiateMessage("GetAllRequest");
                    msg.setCacheId(getCacheId());
                    msg.setKeySet(setOwned);
                    msg.addToMember(member);
                    msgResponse = (PartitionedCache$Response) service.poll(msg);
                    }
                if (checkResponse(msgResponse) != null)
                    {
                    putAllFromBinary(mapResult, (Map) msgResponse.getResult());
                    // Keys leave the set only when their owner answered with a result.
                    setKey.removeAll(setOwned);
                    }
                }
            }
        return mapResult;
        }

    /**
     * Send the key request to the primary owner of the key and return its
     * response, or null if it must be sent again.
     */
    protected PartitionedCache$Response pollOwner(Message msg, Object oKey)
        {
        PartitionedCache           service    = getService();
        DistributedCacheKeyRequest msgRequest = (DistributedCacheKeyRequest) msg;
        Binary                     binKey     = ExternalizableHelper.toBinary(oKey);
        // The partition is worked out from the binary form, so it matches the owner's own
        // partitioning.
        Member                     member     = service.getPrimaryOwner(service.getKeyPartition(binKey));
        PartitionedCache$Response  msgResponse = null;
        if (member != null)
            {
            msgRequest.setCacheId(getCacheId());
            msgRequest.setKey(binKey);
            msgRequest.addToMember(member);
            msgResponse = (PartitionedCache$Response) service.poll(msgRequest);
            }
        return checkResponse(msgResponse);
        }

    /**
     * Return the response if it carries a result; throw the exception that
     * the request failed with; else wait a little and return null, for the
     * request to be sent again.
     */
    protected PartitionedCache$Response checkResponse(PartitionedCache$Response msgResponse)
        {
        // No response, from a missing owner, is handled like an answer that asks for a retry.
        int nCode = msgResponse == null ? PartitionedCache$Response.RESULT_RETRY : msgResponse.getResultCode();
        if (nCode == PartitionedCache$Response.RESULT_FAILURE)
            {
            // On failure the result must be a RuntimeException, or the cast fails.
            throw (RuntimeException) msgResponse.getResult();
            }
        if (nCode == PartitionedCache$Response.RESULT_RETRY)
            {
            if (!getService().isRunning())
                {
                throw new IllegalStateException("Service " + getService().getServiceName() + " is not running");
                }
            // This wait keeps the retry loops from spinning while partitions move.
            Daemon.sleep(10L);
            return null;
            }
        return msgResponse;
        }

    /**
     * Add the binary keys and values of the answer to the map as objects.
     */
    protected static void putAllFromBinary(Map mapResult, Map mapBinary)
        {
        // Keys that map to the same object overwrite the earlier entry.
        for (Iterator iter = mapBinary.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            mapResult.put(ExternalizableHelper.fromBinary((Binary) entry.getKey()),
                    ExternalizableHelper.fromBinary((Binary) entry.getValue()));
            }
        }

    // ----- Map interface --------------------------------------------------

    /**
     * Store the value through a processor on the owner; return the old value.
     */
    public Object put(Object oKey, Object oValue)
        {
        // PutProcessor returns what setValue returns, which is the previous value.
        return invoke(oKey, new PutProcessor(oValue));
        }

    /**
     * Remove the entry through a processor on the owner; return the old
     * value.
     */
    public Object remove(Object oKey)
        {
        return invoke(oKey, new RemoveProcessor());
        }

    public int size()
        {
        throw new UnsupportedOperationException();
        }

    public boolean isEmpty()
        {
        throw new UnsupportedOperationException();
        }

    public boolean containsKey(Object oKey)
        {
        throw new UnsupportedOperationException();
        }

    public boolean containsValue(Object oValue)
        {
        throw new UnsupportedOperationException();
        }

    public void clear()
        {
        throw new UnsupportedOperationException();
        }

    public Set keySet()
        {
        throw new UnsupportedOperationException();
        }

    public Collection values()
        {
        throw new UnsupportedOperationException();
        }

    public Set entrySet()
        {
        throw new UnsupportedOperationException();
        }

    public Map invokeAll(Collection colKeys, InvocableMap.EntryProcessor agent)
        {
        Set setKeys = new HashSet();
        for (Iterator iter = colKeys.iterator(); iter.hasNext(); )
            {
            // Keys go to their binary form so that their partitions can be found. The null filter
            // selects key mode.
            setKeys.add(ExternalizableHelper.toBinary(iter.next()));
            }
        return invokeAll(setKeys, null, agent);
        }

    public Map invokeAll(Filter filter, InvocableMap.EntryProcessor agent)
        {
        // With an empty key set and a non-null filter, every partition is sent the filter.
        return invokeAll(new HashSet(), filter == null ? AlwaysFilter.INSTANCE : filter, agent);
        }

    /**
     * Send the processor to the primary owners of the partitions, with the
     * keys (in binary form) that they own, or the filter; send it again for
     * the partitions that a member did not serve. Return the results by key.
     */
    protected Map invokeAll(Set setKeys, Filter filter, InvocableMap.EntryProcessor agent)
        {
        PartitionedCache service   = getService();
        PartitionSet     partsLeft = new PartitionSet(service.getPartitionCount());
        Map              mapResult = new HashMap();
        for (Iterator iter = setKeys.iterator(); iter.hasNext(); )
            {
            // In key mode, only the partitions of the given keys are visited.
            partsLeft.add(service.getKeyPartition((Binary) iter.next()));
            }
        if (filter != null)
            {
            partsLeft.fill();
            }

        while (!partsLeft.isEmpty())
            {
            Map mapByOwner = new HashMap();
            // Partitions are grouped by their current primary owner on every pass, so partitions
            // that moved go to the new owner.
            for (int iPartition = partsLeft.next(0); iPartition >= 0; iPartition = partsLeft.next(iPartition + 1))
                {
                Member       member = service.getPrimaryOwner(iPartition);
                PartitionSet parts  = (PartitionSet) mapByOwner.get(member);
                if (parts == null)
                    {
                    mapByOwner.put(member, parts = new PartitionSet(service.getPartitionCount()));
                    }
                parts.add(iPartition);
                }

            // This count is kept to tell whether the pass served any partition.
            int cLeft = partsLeft.cardinality();
            for (Iterator iter = mapByOwner.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry    entry = (Map.Entry) iter.next();
                PartitionSet parts = (PartitionSet) entry.getValue();
                // Partitions with no owner stay in the set for the next pass.
                if (entry.getKey() != null)
                    {
                    // In filter mode the key set is empty, and the filter together with the
                    // partition set selects the entries.
                    Set setOwned = new HashSet();
                    for (Iterator iterKey = setKeys.iterator(); iterKey.hasNext(); )
                        {
                        Binary binKey = (Binary) iterKey.next();
                        if (parts.contains(service.getKeyPartition(binKey)))
                            {
                            setOwned.add(binKey);
                            }
                        }
                    PartitionedCache$InvokeAllRequest msg = (PartitionedCache$InvokeAllRequest) service.instantiateMessage("InvokeAllRequest");
                    msg.setCacheId(getCacheId());
                    msg.setKeySet(setOwned);
                    msg.setFilter(filter);
                    msg.setPartitions(parts);
                    msg.setProcessor(agent);
                    msg.addToMember((Member) entry.getKey());
                    PartitionedCache$Response msgResponse = checkResponse((PartitionedCache$Response) service.poll(msg));
                    if (msgResponse != null)
                        {
                        putAllFromBinary(mapResult, (Map) msgResponse.getResult());
                        // Only the partitions that the owner reports as served are dropped. The
                        // rest are sent again on the next pass.
                        PartitionSet partsServed = msgResponse.getPartitions();
                        for (int iPartition = partsServed.next(0); iPartition >= 0; iPartition = partsServed.next(iPartition + 1))
                            {
                            partsLeft.remove(iPartition);
                            }
                        }
                    }
                }
            // If no partition was served in this pass, the code waits 10 ms, or throws if the
            // service has stopped, so the loop does not spin.
            if (partsLeft.cardinality() == cLeft)
                {
                checkResponse(null);
                }
            }
        return mapResult;
        }

    public Object aggregate(Filter filter, InvocableMap.EntryAggregator agent)
        {
        // Every matching entry is brought to this member first, and the aggregation runs here.
        return agent.aggregate(entrySet(filter));
        }

    public Set keySet(Filter filter)
        {
        // The values of the matches are fetched too, and then only the keys are kept.
        return invokeAll(filter, new ValueProcessor()).keySet();
        }

    public Set entrySet(Filter filter)
        {
        return invokeAll(filter, new ValueProcessor()).entrySet();
        }

    public void putAll(Map map)
        {
        // Each owner gets the whole map with the processor, and picks out the values of its own
        // keys.
        invokeAll(map.keySet(), new PutAllProcessor(map));
        }

    /**
     * Queries scan the entries, so an index would change no result; none is
     * kept.
     */
    public void addIndex(ValueExtractor extractor, boolean fOrdered, Comparator comparator)
        {
        }

    public void removeIndex(ValueExtractor extractor)
        {
        }

    // ----- listeners --------------------------------------------------------

    public void addMapListener(MapListener listener)
        {
        addMapListener(listener, (Filter) null, false);
        }

    public void removeMapListener(MapListener listener)
        {
        removeMapListener(listener, (Filter) null);
        }

    /**
     * Register the listener with every member, through the service
     * configuration, so that the primary owners send it the changes that the
     * filter selects.
     */
    public void addMapListener(MapListener listener, Filter filter, boolean fLite)
        {
        PartitionedCache service = getService();
        // The member id fills the upper 32 bits and this JVM's counter fills the lower bits. For
        // example, member 3 with registration 5 gives (3 << 32) | 5 = 12884901893. This keeps ids
        // from different members apart.
        Long             LId     = Long.valueOf(((long) service.getThisMember().getId() << 32) | nextRegistration());
        getListeners().put(LId, new Object[] {listener, filter});
        // The entry holds the member id, the cache id and the filter.
        service.updateServiceConfig(Collections.singletonMap(LId,
                new Object[] {Integer.valueOf(service.getThisMember().getId()), Long.valueOf(getCacheId()), filter}));
        }

    /**
     * Every registration with an equal listener and filter is removed, and each one is dropped
     * from the service configuration by mapping its id to null.
     */
    public void removeMapListener(MapListener listener, Filter filter)
        {
        for (Iterator iter = getListeners().entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            Object[]  ao    = (Object[]) entry.getValue();
            if (listener.equals(ao[0]) && Base.equals(filter, ao[1]))
                {
                iter.remove();
                getService().updateServiceConfig(Collections.singletonMap(entry.getKey(), null));
                }
            }
        }

    /**
     * Synchronized so that two threads in the JVM never get the same number. The counter is shared
     * by all views.
     */
    private static synchronized int nextRegistration()
        {
        return ++__s_LastRegistration;
        }

    /**
     * Deliver the event to the listener of the registration, on the
     * service's event dispatcher.
     */
    public void dispatchEvent(long lId, int nId, Object oKey, Object oOld, Object oNew)
        {
        // An id with no registration, for example one already removed, is ignored.
        Object[] ao = (Object[]) getListeners().get(Long.valueOf(lId));
        if (ao != null)
            {
            // These are final so that the Runnable can capture them.
            final MapEvent    event    = new MapEvent(this, nId, oKey, oOld, oNew);
            final MapListener listener = (MapListener) ao[0];
            // The listener runs on the service's event dispatcher, not on the caller's thread.
            getService().getEventDispatcher().getQueue().add(new Runnable()
                {
                public void run()
                    {
                    try
                        {
                        event.dispatch(listener);
                        }
                    catch (RuntimeException e)
                        {
                        // The exception is logged and swallowed so that one failing listener does
                        // not stop the dispatcher.
                        _trace("Exception in a map listener: " + e, 1);
                        }
                    }
                });
            }
        }

    // ----- accessors ------------------------------------------------------

    public long getCacheId()
        {
        return __m_CacheId;
        }

    public void setCacheId(long lId)
        {
        __m_CacheId = lId;
        }

    public String getCacheName()
        {
        return __m_CacheName;
        }

    public Map getListeners()
        {
        return __m_Listeners;
        }

    public void setCacheName(String sName)
        {
        __m_CacheName = sName;
        }

    // ----- inner classes --------------------------------------------------

    /**
     * Sets the entry's value and returns the old one.
     */
    public static class PutProcessor
            implements InvocableMap.EntryProcessor, Serializable
        {
        public PutProcessor(Object oValue)
            {
            m_oValue = oValue;
            }

        public Object process(InvocableMap.Entry entry)
            {
            return entry.setValue(m_oValue);
            }

        private final Object m_oValue;
        }

    /**
     * Sets the entry's value to the map's value of its key.
     */
    public static class PutAllProcessor
            implements InvocableMap.EntryProcessor, Serializable
        {
        public PutAllProcessor(Map map)
            {
            // The map is copied when the processor is built, so later changes to the caller's map
            // are not sent.
            m_map = new HashMap(map);
            }

        public Object process(InvocableMap.Entry entry)
            {
            entry.setValue(m_map.get(entry.getKey()));
            return null;
            }

        private final Map m_map;
        }

    /**
     * Returns the entry's value.
     */
    public static class ValueProcessor
            implements InvocableMap.EntryProcessor, Serializable
        {
        public Object process(InvocableMap.Entry entry)
            {
            return entry.getValue();
            }
        }

    /**
     * Removes the entry and returns its value.
     */
    public static class RemoveProcessor
            implements InvocableMap.EntryProcessor, Serializable
        {
        public Object process(InvocableMap.Entry entry)
            {
            // The value is read before the removal, because it cannot be read after.
            Object oValue = entry.getValue();
            // false marks the removal as not synthetic.
            entry.remove(false);
            return oValue;
            }
        }
    }
