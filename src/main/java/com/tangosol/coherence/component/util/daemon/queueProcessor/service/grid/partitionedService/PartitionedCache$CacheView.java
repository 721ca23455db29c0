package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheKeyRequest;
import com.tangosol.coherence.component.util.Daemon;
import com.tangosol.net.CacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.InvocableMap;

import java.io.Serializable;
import java.util.Collection;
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
        PartitionedCache$Response msgResponse;
        do
            {
            msgResponse = pollOwner(getService().instantiateMessage("GetRequest"), oKey);
            }
        while (msgResponse == null);
        return fromBinary((Binary) msgResponse.getResult());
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
        return fromBinary((Binary) msgResponse.getResult());
        }

    /**
     * Ask each primary owner for the entries of its keys; a key that no entry
     * holds is left out.
     */
    public Map getAll(Collection colKeys)
        {
        PartitionedCache service   = getService();
        Map              mapResult = new HashMap();
        Set              setKey    = new HashSet();
        for (Iterator iter = colKeys.iterator(); iter.hasNext(); )
            {
            setKey.add(ExternalizableHelper.toBinary(iter.next()));
            }

        while (!setKey.isEmpty())
            {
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
                    for (Iterator iterEntry = ((Map) msgResponse.getResult()).entrySet().iterator(); iterEntry.hasNext(); )
                        {
                        Map.Entry entryResult = (Map.Entry) iterEntry.next();
                        mapResult.put(fromBinary((Binary) entryResult.getKey()), fromBinary((Binary) entryResult.getValue()));
                        }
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
        int nCode = msgResponse == null ? PartitionedCache$Response.RESULT_RETRY : msgResponse.getResultCode();
        if (nCode == PartitionedCache$Response.RESULT_FAILURE)
            {
            throw (RuntimeException) msgResponse.getResult();
            }
        if (nCode == PartitionedCache$Response.RESULT_RETRY)
            {
            if (!getService().isRunning())
                {
                throw new IllegalStateException("Service " + getService().getServiceName() + " is not running");
                }
            Daemon.sleep(10L);
            return null;
            }
        return msgResponse;
        }

    protected static Object fromBinary(Binary bin)
        {
        return bin == null ? null : ExternalizableHelper.fromBinary(bin);
        }

    // ----- Map interface --------------------------------------------------

    /**
     * Store the value through a processor on the owner; return the old value.
     */
    public Object put(Object oKey, Object oValue)
        {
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

    public void putAll(Map map)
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
     * Removes the entry and returns its value.
     */
    public static class RemoveProcessor
            implements InvocableMap.EntryProcessor, Serializable
        {
        public Object process(InvocableMap.Entry entry)
            {
            Object oValue = entry.getValue();
            entry.remove(false);
            return oValue;
            }
        }
    }
