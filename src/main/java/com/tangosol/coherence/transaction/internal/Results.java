package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.operation.AggregateOperation;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.ExternalizableHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* Results represents the results of a transaction.
*
* This includes any data that should be returned to
* the client, as well as any data to be registered
* with the session.
*/
public class Results
        implements Map, ExternalizableLite, PortableObject
    {
    /**
    * Returns true if the given row was modified within this transaction.
    *
    * @param sTable  the result table
    * @param oNatKey  the natural key of the row
    *
    * @return <code>true</code> if the row was modified
    */
    public boolean wasRowModified(String sTable, Object oNatKey)
        {
        // Only keys registered through addSyntheticKey or addSyntheticKeys count as modified;
        // client data and invoke data are not consulted.
        return getSessionData().containsKey(sTable, oNatKey);
        }

    /**
    * Adds data that will be returned to the client.
    *
    * @param oKey  the key of the data
    * @param oVal  the data
    */
    public void addClientData(Object oKey, Object oVal)
        {
        put(oKey, oVal);
        }

    /**
    * Adds data that will be returned to the client.
    *
    * @param mapVals  a Map of key to data
    */
    public void addClientData(Map mapVals)
        {
        putAll(mapVals);
        }

    /**
    * Adds a natural to synthetic key mapping for a row of
    * the given table.
    *
    * @param sTable  the result table
    * @param oNatKey  the natural key of the row
    * @param oSynKey  the synthetic key of the row
    */
    public void addSyntheticKey(String sTable, Object oNatKey, Object oSynKey)
        {
        m_sessionData.addSyntheticKey(sTable, oNatKey, oSynKey);
        }

    /**
    * Adds updated data to be placed in the caches.
    *
    * @param oKey  the cache key
    * @param oVal  the value
    */
    public void addInvokeData(Object oKey, Object oVal)
        {
        m_mapUpdatedCacheData.put(oKey, oVal);
        }

    /**
    * Applies the data to the provided session.
    *
    * @param tx  the transaction
    */
    public void applyToSession(Transaction tx)
        {
        m_sessionData.applyToSession(tx);
        }

    /**
    * Combines another Results into this object.
    *
    * @param results  the Results to combine with this object
    */
    public Results combine(Results results)
        {
        // short circuit if the given Results is null
        if (results == null)
            {
            return this;
            }

        // add the results client data into the retval Map
        if (results.m_mapClientData != null)
            {
            // The size is read before putAll, which would replace it with the other Results'
            // value. For example, 3 here and 4 there gives 4 after putAll, then 7 once summed. If
            // either side is not an Integer, whatever putAll left stands.
            Object oSize = m_mapClientData.get(AggregateOperation.AGGREGATE_KEY);
            m_mapClientData.putAll(results.m_mapClientData);
            if (oSize instanceof Integer && results.m_mapClientData.get(AggregateOperation.AGGREGATE_KEY) instanceof Integer)
                {
                // sizes of several partitions add up
                m_mapClientData.put(AggregateOperation.AGGREGATE_KEY, (Integer) oSize
                        + (Integer) results.m_mapClientData.get(AggregateOperation.AGGREGATE_KEY));
                }
            }

        // add the results updated cached data
        if (results.m_mapUpdatedCacheData != null)
            {
            m_mapUpdatedCacheData.putAll(results.m_mapUpdatedCacheData);
            }

        // setup the session data
        for (Iterator iter = results.getSessionData().m_mapSynKeys.entrySet().iterator(); iter.hasNext();)
            {
            Entry entry = (Entry) iter.next();
            String sTable = (String) entry.getKey();
            Map map = (Map) entry.getValue();

            // When this Results has no map for the table, the incoming map object itself is
            // stored. The step after this loop keeps the larger partition version, so -1 here and
            // 17 there yields 17.
            m_sessionData.addSyntheticKeys(sTable, map);
            }

        // set the last partition version
        m_sessionData.setPartitionVersion(
                Math.max(getSessionData().getPartitionVersion(), results.getSessionData().getPartitionVersion()));

        // A later error replaces an earlier one. A Results without an error leaves the current one
        // in place.
        if (results.hasError())
            {
            m_exception = results.getException();
            }

        return this;
        }

    /**
    * Returns true if this Results has resulted in an error.
    *
    * @return  <code>true</code> if an error has occurred
    */
    public boolean hasError()
        {
        return m_exception != null;
        }

    /**
    * Sets the partition version.
    *
    * @param lVersion  the next partition version
    */
    public void setPartitionVersion(long lVersion)
        {
        m_sessionData.setPartitionVersion(lVersion);
        }

    /**
    * Returns the client data represented in the results, or throws
    * the exception if one was set.
    *
    * @return  the client results
    */
    public Map getClientData()
        {
        // Once an exception is set, client data can no longer be read through this method; the
        // exception is thrown instead.
        RuntimeException ex = getException();
        if(ex == null)
            {
            return m_mapClientData;
            }
        else
            {
            throw ex;
            }
        }

    /**
    * Returns the session data represented in these results.
    *
    * @return  the session data
    */
    public SessionData getSessionData()
        {
        return m_sessionData;
        }

    /**
    * Returns the invoked data.
    *
    * @return  the invoked data
    */
    public Map getInvokeData()
        {
        return m_mapUpdatedCacheData;
        }

    /**
    * Sets the exception on this Results.
    *
    * @param e  the exception
    */
    public void setException(RuntimeException e)
        {
        m_exception = e;
        }

    /**
    * Returns the exception that was set on this Results if any.
    *
    * @return  an exception or null
    */
    public RuntimeException getException()
        {
        return m_exception;
        }

    // ----- Map interface --------------------------------------------------

    /**
    * {@inheritDoc}
    */
    public int size()
        {
        // Every Map method acts on client data only. Invoke data, session data and the exception
        // are invisible through the Map view, so size() counts client entries alone.
        return m_mapClientData.size();
        }

    /**
    * {@inheritDoc}
    */
    public boolean isEmpty()
        {
        return m_mapClientData.isEmpty();
        }

    /**
    * {@inheritDoc}
    */
    public boolean containsKey(Object oKey)
        {
        return m_mapClientData.containsKey(oKey);
        }

    /**
    * {@inheritDoc}
    */
    public boolean containsValue(Object oVal)
        {
        return m_mapClientData.containsValue(oVal);
        }

    /**
    * {@inheritDoc}
    */
    public Object get(Object oKey)
        {
        return m_mapClientData.get(oKey);
        }

    /**
    * {@inheritDoc}
    */
    public Object put(Object oKey, Object oVal)
        {
        return m_mapClientData.put(oKey, oVal);
        }

    /**
    * {@inheritDoc}
    */
    public Object remove(Object oKey)
        {
        return m_mapClientData.remove(oKey);
        }

    /**
    * {@inheritDoc}
    */
    public void putAll(Map map)
        {
        m_mapClientData.putAll(map);
        }

    /**
    * {@inheritDoc}
    */
    public void clear()
        {
        m_mapClientData.clear();
        }

    /**
    * {@inheritDoc}
    */
    public Set keySet()
        {
        return m_mapClientData.keySet();
        }

    /**
    * {@inheritDoc}
    */
    public Collection values()
        {
        return m_mapClientData.values();
        }

    /**
    * {@inheritDoc}
    */
    public Set entrySet()
        {
        return m_mapClientData.entrySet();
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in) throws IOException
        {
        // Read order must mirror writeExternal: client data, invoke data, partition version,
        // synthetic keys, exception. The maps are filled in place, so they must already exist.
        ExternalizableHelper.readMap(in, m_mapClientData, null);
        ExternalizableHelper.readMap(in, m_mapUpdatedCacheData, null);
        m_sessionData.m_lPartitionVersion = ExternalizableHelper.readLong(in);
        ExternalizableHelper.readMap(in, m_sessionData.m_mapSynKeys, null);

        //This may be null
        m_exception = (RuntimeException) ExternalizableHelper.readObject(in);
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out) throws IOException
        {
        ExternalizableHelper.writeMap(out, m_mapClientData);
        ExternalizableHelper.writeMap(out, m_mapUpdatedCacheData);
        ExternalizableHelper.writeLong(out, m_sessionData.m_lPartitionVersion);
        ExternalizableHelper.writeMap(out, m_sessionData.m_mapSynKeys);

        //This may be null
        ExternalizableHelper.writeObject(out, m_exception);
        }


    // ----- PortableObject interface ---------------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(PofReader in) throws IOException
        {
        // POF indices 1 to 5 must match writeExternal(PofWriter).
        in.readMap(1, m_mapClientData);
        in.readMap(2, m_mapUpdatedCacheData);
        m_sessionData.m_lPartitionVersion = in.readLong(3);
        in.readMap(4, m_sessionData.m_mapSynKeys);

        //This may be null
        byte[] bytes = in.readByteArray(5);

        // A null array means no exception was written, and m_exception is left as it is. Otherwise
        // the array holds the exception in Java serialization form.
        if(bytes != null)
            {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Only classes accepted by EXCEPTION_FILTER may be deserialized from the array.
            ois.setObjectInputFilter(EXCEPTION_FILTER);
            try
                {
                m_exception = (RuntimeException) ois.readObject();
                }
            catch(ClassNotFoundException e)
                {
                // ClassNotFoundException is reported as IOException to fit the readExternal
                // signature.
                throw new IOException("Unable to de-serialize Exception: " + e);
                }
            }
        }

    /**
        * {@inheritDoc}
        */
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeMap(1, m_mapClientData);
        out.writeMap(2, m_mapUpdatedCacheData);
        out.writeLong(3, m_sessionData.m_lPartitionVersion);
        out.writeMap(4, m_sessionData.m_mapSynKeys);

        //This may be null
        if (m_exception == null)
            {
            // A null array at index 5 is what readExternal(PofReader) takes as no exception.
            out.writeByteArray(5, null);
            }
        else
            {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream    oas  = new ObjectOutputStream(baos);

            oas.writeObject(m_exception);
            // Closing flushes the object stream's buffer into baos before toByteArray is called.
            oas.close();
            out.writeByteArray(5, baos.toByteArray());
            }
        }


    /**
    * Stores data that needs to be registered with the session.
    */
    public class SessionData
        {
        /**
        * Registers a natural to synthetic key mapping for the given table.
        *
        * @param sTable  the table
        * @param oNatKey  the natural key
        * @param oSynKey  the synthetic key
        */
        public void addSyntheticKey(String sTable, Object oNatKey, Object oSynKey)
            {
            // Both add methods lock the synthetic-key map while they create or extend a table's
            // inner map.
            synchronized(m_mapSynKeys)
                {
                Map map = (Map) m_mapSynKeys.get(sTable);
                if (map == null)
                    {
                    map = new HashMap();
                    m_mapSynKeys.put(sTable, map);
                    }
                map.put(oNatKey, oSynKey);
                }
            }

        /**
        * Registers a Map of natural to synthetic keys.
        *
        * @param sTable  the table
        * @param mapKeys  the natural to synthetic Map
        */
        public void addSyntheticKeys(String sTable, Map mapKeys)
            {
            synchronized(m_mapSynKeys)
                {
                Map map = (Map) m_mapSynKeys.get(sTable);
                if (map == null)
                    {
                    // The caller's map is stored as is, not copied, so later additions to this
                    // table go into that map.
                    m_mapSynKeys.put(sTable, mapKeys);
                    }
                else
                    {
                    map.putAll(mapKeys);
                    }
                }
            }

        /**
        * Applies the data to the given transaction.
        *
        * @param tx  the transaction
        */
        public void applyToSession(Transaction tx)
            {
            // The commit version is the partition version plus one: the initial -1 gives 0, and a
            // recorded 17 gives 18.
            tx.setCommitVersion(getPartitionVersion() + 1L);

            // setup the session's synthetic keys
            for (Iterator iter = m_mapSynKeys.entrySet().iterator(); iter.hasNext();)
                {
                Entry entry = (Entry) iter.next();
                String sTable = (String) entry.getKey();
                Map mapNatSynKeys = (Map) entry.getValue();
                Collection synKeys = mapNatSynKeys.values();
                Set xidSynKeys = new HashSet(synKeys.size());

                for (Iterator iter2 = synKeys.iterator(); iter2.hasNext();)
                    {
                    // Every value in the inner maps must be a SyntheticKey. Natural keys are
                    // dropped, and each synthetic key is paired with this transaction's xid.
                    xidSynKeys.add(new XidSyntheticKey((SyntheticKey)iter2.next(), tx.getXid()));
                    }

                tx.getSession().recordSyntheticKeys(sTable, xidSynKeys);
                }
            }

        /**
        * Sets the partition version.
        *
        * @param lVersion  the next partition version
        */
        public void setPartitionVersion(long lVersion)
            {
            m_lPartitionVersion = lVersion;
            }

        /**
        * Returns the partition version.
        *
        * @return  the partition version
        */
        public long getPartitionVersion()
            {
            return m_lPartitionVersion;
            }

        /**
        * Returns true if this contains the given key.
        *
        * @param sTable  the table
        * @param oNatKey  the natural key
        *
        * @return  true if the natural key is found
        */
        private boolean containsKey(String sTable, Object oNatKey)
            {
            Map map = (Map) m_mapSynKeys.get(sTable);
            return (map != null && map.containsKey(oNatKey));
            }

        // stores the version of the partition the entry applies to
        private long m_lPartitionVersion = -1L;
        // stores synthetic keys to be added to this session
        private final Map<String, Map<Object, Object>> m_mapSynKeys = new HashMap<String, Map<Object, Object>>();
        }

    // a Map for the data that will be returned to the app developer
    private Map m_mapClientData = new HashMap();
    // a Map for the data that will be put into the caches
    private Map m_mapUpdatedCacheData = new HashMap();
    // stores session data to be populated when this Results entry is applied
    private SessionData m_sessionData = new SessionData();
    // an exception generated by the call
    private RuntimeException m_exception;
    // the classes that a serialized exception is read with: exceptions and the JDK types they hold
    private static final ObjectInputFilter EXCEPTION_FILTER = new ObjectInputFilter()
        {
        private final ObjectInputFilter m_filterJdk = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*");

        public Status checkInput(FilterInfo info)
            {
            Class clz = info.serialClass();
            // Any Throwable subclass is allowed regardless of package. Every other class must lie
            // directly in java.lang or java.util, and anything else is rejected by the trailing
            // !*.
            return clz != null && Throwable.class.isAssignableFrom(clz) ? Status.ALLOWED : m_filterJdk.checkInput(info);
            }
        };
    }
