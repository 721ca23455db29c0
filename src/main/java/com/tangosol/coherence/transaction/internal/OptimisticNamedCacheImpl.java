package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.OptimisticNamedCache;
import com.tangosol.coherence.transaction.exception.ConnectionClosedException;
import com.tangosol.coherence.transaction.internal.operation.AddIndexOperation;
import com.tangosol.coherence.transaction.internal.operation.AggregateOperation;
import com.tangosol.coherence.transaction.internal.operation.DeleteOperation;
import com.tangosol.coherence.transaction.internal.operation.EntrySetOperation;
import com.tangosol.coherence.transaction.internal.operation.FetchOperation;
import com.tangosol.coherence.transaction.internal.operation.InsertOperation;
import com.tangosol.coherence.transaction.internal.operation.InvokeFilterOperation;
import com.tangosol.coherence.transaction.internal.operation.InvokeKeyOperation;
import com.tangosol.coherence.transaction.internal.operation.KeySetOperation;
import com.tangosol.coherence.transaction.internal.operation.MutatingOperation;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.operation.PutAllOperation;
import com.tangosol.coherence.transaction.internal.operation.PutOperation;
import com.tangosol.coherence.transaction.internal.operation.RemoveIndexOperation;
import com.tangosol.coherence.transaction.internal.operation.RemoveOperation;
import com.tangosol.coherence.transaction.internal.operation.SizeOperation;
import com.tangosol.coherence.transaction.internal.operation.UpdateOperation;
import com.tangosol.coherence.transaction.internal.storage.FixedPartitionKey;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Session;
import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.util.EntrySetWrapper;
import com.tangosol.coherence.transaction.internal.util.KeySetWrapper;
import com.tangosol.coherence.transaction.internal.util.PartitionedEntrySetWrapper;
import com.tangosol.coherence.transaction.internal.util.PartitionedKeySetWrapper;
import com.tangosol.coherence.transaction.internal.util.ValuesWrapper;
import com.tangosol.net.CacheService;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Filter;
import com.tangosol.util.ImmutableArrayList;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapListener;
import com.tangosol.util.MapTriggerListener;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.ValueUpdater;
import com.tangosol.util.aggregator.Count;
import com.tangosol.util.extractor.IdentityExtractor;
import com.tangosol.util.extractor.IndexAwareExtractor;
import com.tangosol.util.extractor.KeyExtractor;
import com.tangosol.util.filter.AlwaysFilter;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.InFilter;
import com.tangosol.util.filter.MapEventTransformerFilter;
import com.tangosol.util.processor.UpdaterProcessor;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the OptimisticNamedCache interface.
 */
@SuppressWarnings("unchecked")
public class OptimisticNamedCacheImpl
        implements OptimisticNamedCache
    {
    /**
     * Constructs an OptimisticNamedCacheImpl instance.
     *
     * @param connection the connection that is using the cache
     * @param sTable     the name of the cache
     */
    public OptimisticNamedCacheImpl(ServiceConnection connection, String sTable)
        {
        m_connection = connection;
        m_sTable     = sTable;

        // The connection's service must be a CacheService. Its name selects the ServiceContext
        // that supplies the schema and the director endpoint.
        CacheService service = m_connection.getService();
        ClassLoader  loader  = m_connection.getClassLoader();

        // Every operation this cache builds is dispatched through the local-director endpoint.
        m_context       = ServiceContext.getContext(service.getInfo().getServiceName());
        m_localDirector = m_context.getCompositionManager().getEndpoint(
            "local-director");

        // insure storage exists
        m_context.getSchema().ensureStorage(sTable, loader);

        // register cache statistics
        LocalMemberState.getMemberState(getServiceName()).getJmxStats()
            .registerCache(sTable, service);
        }

    /**
     * Conditionally update a value based on a validated test (happens atomically).
     *
     * @param oKey      key that identifies the object to update
     * @param oNewValue the new value of the object
     * @param filter    a filter that is used to test the validity of the old value
     */
    public void update(Object oKey, Object oNewValue, Filter filter)
        {
        // The key, the new value and a predicate on the old value travel in one operation, so test
        // and write happen together.
        MutatingOperation operation = new UpdateOperation(getServiceName());
        operation.addKey(oKey);
        operation.setValue(oNewValue);
        operation.setPredicate(filter);

        invoke(operation);
        }

    /**
     * Conditionally delete a key/value based on a validated test (happens atomically).
     *
     * @param oKey   key that identifies the object to delete
     * @param filter a filter that is used to test the validity of the old value
     */
    public void delete(Object oKey, Filter filter)
        {
        MutatingOperation operation = new DeleteOperation(getServiceName());
        operation.addKey(oKey);
        // Storage.NIL as the value marks the key for deletion. The filter is tested against the
        // old value before the delete applies.
        operation.setValue(Storage.NIL);
        operation.setPredicate(filter);

        invoke(operation);
        }

    /**
     * Insert a key/value based on non-existence (happens atomically).
     *
     * @param oKey   key that identifies the object to insert
     * @param oValue the value of the object
     */
    public void insert(Object oKey, Object oValue)
        {
        MutatingOperation operation = new InsertOperation(getServiceName());
        operation.addKey(oKey);
        operation.setValue(oValue);
        // The insert predicate makes the write conditional on the key not existing yet.
        operation.setPredicate(Operation.INSERT_PREDICATE);

        invoke(operation);
        }

    // ----- NamedCache interface methods ----------------------------------------

    /**
     * Get all objects for the given keys from the cache.
     *
     * @see NamedCache#getAll(Collection)
     */
    public Map getAll(Collection colKeys)
        {
        // Keys are fetched in one operation, and the results come back keyed by the requested
        // keys.
        Operation   operation = new FetchOperation(getServiceName());
        Set<Object> setKeys   = new HashSet<>();

        // Copying into a HashSet drops duplicate keys; [a, a, b] becomes two keys. A null
        // collection throws NullPointerException here.
        setKeys.addAll(colKeys);
        operation.addKeys(setKeys);

        return invoke(operation).getResults();
        }

    /**
     * Return the keys of the entries matching the filter; a null filter
     * selects all entries, read partition by partition.
     *
     * @see NamedCache#keySet(Filter)
     */
    public Set keySet(Filter filter)
        {
        KeySetOperation operation = new KeySetOperation(getServiceName());

        // A null filter means the whole cache. The operation is not dispatched here; it is handed
        // to a wrapper together with a partition set, and that wrapper drives the reads.
        if (filter == null)
            {
            operation.setPredicate(new FilterWrapper(
                    AlwaysFilter.INSTANCE, m_context, m_sTable));
            // The set is sized to the service's partition count, for example 257 partitions giving
            // ids 0 to 256. The cast requires the service to be a DistributedCacheService,
            // otherwise a ClassCastException is thrown.
            operation.setPartitionSet(new PartitionSet(((DistributedCacheService) m_context.getService()).getPartitionCount()));

            return new PartitionedKeySetWrapper(operation, this);
            }

        // With a filter, the query runs immediately, and the returned key set is wrapped with this
        // cache.
        operation.setPredicate(new FilterWrapper(filter, m_context, m_sTable));

        Map map = invoke(operation).getResults();

        return new KeySetWrapper(map.keySet(), this);
        }

    /**
     * Return the entries matching the filter.
     *
     * @see NamedCache#entrySet(Filter)
     */
    public Set entrySet(Filter filter)
        {
        return entrySet(filter, null);
        }

    /**
     * Return the entries matching the filter, using the given comparator;
     * a null filter selects all entries, read partition by partition.
     *
     * @see NamedCache#entrySet(Filter, Comparator)
     */
    public Set entrySet(Filter filter, Comparator comparator)
        {
        EntrySetOperation operation = new EntrySetOperation(getServiceName());

        // The comparator is always wrapped, even when null, so the operation never carries a bare
        // null comparator.
        operation.setComparator(new ComparatorWrapper(comparator));

        if (filter == null)
            {
            operation.setPredicate(new FilterWrapper(
                    AlwaysFilter.INSTANCE, m_context, m_sTable));
            operation.setPartitionSet(new PartitionSet(((DistributedCacheService) m_context.getService()).getPartitionCount()));

            return new PartitionedEntrySetWrapper(operation, this);
            }

        // With a filter, the query runs immediately, and the entries are wrapped with this cache.
        operation.setPredicate(new FilterWrapper(filter, m_context, m_sTable));

        Map map = invoke(operation).getResults();

        return new EntrySetWrapper(map.entrySet(), this, operation.getComparator());
        }

    /**
     * Add an index.
     *
     * @see NamedCache#addIndex(ValueExtractor, boolean, Comparator)
     */
    public void addIndex(ValueExtractor extractor, boolean fOrdered, Comparator comparator)
        {
        // IndexAwareExtractor is rejected before any operation is built, so nothing is dispatched.
        if (extractor instanceof IndexAwareExtractor)
            {
            throw new UnsupportedOperationException(
                    "Custom indexes are not supported for transactional caches.");
            }

        AddIndexOperation operation = new AddIndexOperation(getServiceName());
        // The extractor is wrapped with the service context and table name, the same way filters
        // are.
        operation.setValueExtractor(new ExtractorWrapper(
            extractor, m_context, m_sTable));
        operation.setOrdered(fOrdered);
        operation.setComparator(new ComparatorWrapper(comparator));

        invoke(operation);
        }

    /**
     * Remove an index.
     *
     * @see NamedCache#removeIndex(ValueExtractor)
     */
    public void removeIndex(ValueExtractor extractor)
        {
        RemoveIndexOperation operation = new RemoveIndexOperation(getServiceName());
        // Removal wraps the extractor the same way as addIndex, so it names the same index.
        operation.setValueExtractor(new ExtractorWrapper(
            extractor, m_context, m_sTable));

        invoke(operation);
        }

    /**
     * Get an object from the cache
     *
     * @see java.util.Map#get(Object oKey)
     */
    public Object get(Object oKey)
        {
        // Fails before dispatch: ConnectionClosedException if the connection is closed,
        // IllegalStateException if the cache was released or destroyed.
        checkClosed();

        Operation operation = new FetchOperation(getServiceName());

        operation.addKey(oKey);

        // Single-key results are read from the client data map. A key with no entry yields null.
        return invoke(operation).getResults().getClientData()
                .get(oKey);
        }

    /**
     * Add all objects from the map into the cache.
     *
     * @see java.util.Map#putAll(Map map)
     */
    public void putAll(Map map)
        {
        MutatingOperation operation = new PutAllOperation(getServiceName());

        // The whole map goes in one operation rather than one put per key.
        operation.setValues(map);

        invoke(operation);
        }

    /**
     * Return the EntrySet of the cache.
     *
     * @see java.util.Map#entrySet()
     */
    public Set entrySet()
        {
        return entrySet(null, null);
        }

    /**
     * Return the KeySet of the cache.
     *
     * @see java.util.Map#keySet()
     */
    public Set keySet()
        {
        return keySet(null);
        }

    /**
     * Remove the Object referenced by the key from the cache.
     *
     * @see java.util.Map#remove(Object)
     */
    public Object remove(Object oKey)
        {
        MutatingOperation operation = new RemoveOperation(getServiceName());

        operation.addKey(oKey);
        // Removal is expressed as a write of Storage.NIL. The returned value is whatever the
        // results map holds for the key, or null if absent.
        operation.setValue(Storage.NIL);

        return invoke(operation).getResults().get(oKey);
        }

    /**
     * Return the size of the cache.
     *
     * @see java.util.Map#size()
     */
    public int size()
        {
        SizeOperation operation = new SizeOperation(getServiceName());
        Schema        schema    = m_connection.getSchema();

        // Size is aggregated over the schema's fixed partition keys. The total comes back as an
        // Integer under AGGREGATE_KEY.
        Set<FixedPartitionKey> setPartitions = schema.getPartitionSetKeys();

        operation.addKeys(setPartitions);

        return ( ( Integer ) invoke(operation).getResults().get(
                AggregateOperation.AGGREGATE_KEY) ).intValue();
        }

    /**
     * Tests to see if the cache is empty or not.
     *
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty()
        {
        // isEmpty runs a full size operation across all partition keys.
        return size() == 0;
        }

    /**
     * Returns true if the key exists in the cache.
     *
     * @see java.util.Map#containsKey(Object oKey)
     */
    public boolean containsKey(Object oKey)
        {
        // Counts entries whose key equals oKey, going through aggregate so the filter is wrapped
        // for this table. Any count above zero means present.
        return ( ( Integer ) aggregate(
                new EqualsFilter(new KeyExtractor(IdentityExtractor.INSTANCE),
                    oKey), new Count())).intValue() > 0;
        }

    /**
     * Returns true if the value exists in the cache.
     *
     * @see java.util.Map#containsValue(Object oValue)
     */
    public boolean containsValue(Object oValue)
        {
        // Matches on equality of the whole stored value, so every matching entry is counted, not
        // just the first.
        return ( ( Integer ) aggregate(
                new EqualsFilter(IdentityExtractor.INSTANCE, oValue),
                new Count())).intValue() > 0;
        }

    /**
     * Add an object to the cache.
     *
     * @see java.util.Map#put(Object, Object)
     */
    public Object put(Object oKey, Object oValue)
        {
        MutatingOperation operation = new PutOperation(getServiceName());

        operation.addKey(oKey);
        operation.setValue(oValue);
        // A null predicate makes the put unconditional, unlike update and insert.
        operation.setPredicate(null);

        return invoke(operation).getResults().get(oKey);
        }

    /**
     * Empty the cache.
     *
     * @see java.util.Map#clear()
     */
    public void clear()
        {
        InvokeFilterOperation operation = new InvokeFilterOperation(
                getServiceName());
        Filter                filter    = new FilterWrapper(AlwaysFilter.INSTANCE,
                m_context,
                m_sTable);

        operation.setPredicate(filter);
        // An UpdaterProcessor with a null updater sets each entry's value directly. Here every
        // entry matching AlwaysFilter is set to Storage.NIL, the same deletion marker that remove
        // uses.
        operation.setEntryProcessor(new UpdaterProcessor(( ValueUpdater ) null,
                Storage.NIL));

        invoke(operation);
        }

    /**
     * Return all values from the cache.
     *
     * @see java.util.Map#values()
     */
    public Collection values()
        {
        EntrySetOperation operation = new EntrySetOperation(getServiceName());

        operation.setPredicate(new FilterWrapper(
                AlwaysFilter.INSTANCE, m_context, m_sTable));
        // values() has no filter form, so it always takes the partitioned path over every
        // partition.
        operation.setPartitionSet(new PartitionSet(((DistributedCacheService)  m_context.getService()).getPartitionCount()));

        return new ValuesWrapper(operation, this);
        }

    /**
     * Add a mapListener to the cache.
     *
     * @see NamedCache#addMapListener(com.tangosol.util.MapListener)
     */
    public void addMapListener(MapListener listener)
        {
        // Trigger listeners are rejected before any registration on the versions table.
        if (listener instanceof MapTriggerListener)
            {
            throw new UnsupportedOperationException("MapTriggers are not " +
                    "supported for transactional caches");
            }

        // A null filter inside MapEventTransformerFilter lets every event through to the
        // transformer, which is built with the cache and service names. Listeners are registered
        // on the versions table, not the values table.
        Filter transformerFilter = new MapEventTransformerFilter(null,
                new MapEventTransformerImpl(getCacheName(), getServiceName()));
        MapListenerWrapper listenerWrapper = new MapListenerWrapper(listener, this);

        m_connection.getSchema().getVersionsTableByName(getCacheName())
            .addMapListener(listenerWrapper, transformerFilter, false);
        }

    /**
     * Remove the MapListener from the cache.
     *
     * @see NamedCache#removeMapListener(com.tangosol.util.MapListener)
     */
    public void removeMapListener(MapListener listener)
        {
        // A fresh wrapper is built for removal. For it to remove anything, a MapListenerWrapper
        // around the same listener must compare equal to the one added.
        MapListenerWrapper listenerWrapper = new MapListenerWrapper(
                listener, this);

        m_connection.getSchema().getVersionsTableByName(getCacheName())
            .removeMapListener(listenerWrapper, new MapEventTransformerFilter(null,
                new MapEventTransformerImpl(getCacheName(), getServiceName())));
        }

    /**
     * Add a mapListener to the cache for specific key value.
     *
     * @see NamedCache#addMapListener(MapListener, Object, boolean)
     */
    public void addMapListener(MapListener listener, Object oKey, boolean fLite)
        {
        if (listener instanceof MapTriggerListener)
            {
            throw new UnsupportedOperationException("MapTriggers are not " +
                    "supported for transactional caches");
            }

        // The key is given to the transformer rather than to the versions table, so the
        // registration itself covers the whole table.
        Filter transformerFilter = new MapEventTransformerFilter(null,
                new MapEventTransformerImpl(getCacheName(), getServiceName(), oKey));
        MapListenerWrapper listenerWrapper = new MapListenerWrapper(listener, this);

        m_connection.getSchema().getVersionsTableByName(getCacheName())
            .addMapListener(listenerWrapper, transformerFilter, false);
        }

    /**
     * Remove a MapListener from the cache for a particular key value.
     *
     * @see NamedCache#removeMapListener(MapListener, Object)
     */
    public void removeMapListener(MapListener listener, Object oKey)
        {
        MapListenerWrapper listenerWrapper = new MapListenerWrapper(listener, this);

        m_connection.getSchema().getVersionsTableByName(getCacheName())
            .removeMapListener(listenerWrapper, new MapEventTransformerFilter(null,
                new MapEventTransformerImpl(getCacheName(), getServiceName(), oKey)));
        }

    /**
     * Add a mapListener to the cache for specific filter.
     *
     * @see NamedCache#addMapListener(MapListener, Filter, boolean)
     */
    public void addMapListener(MapListener listener, Filter filter, boolean fLite)
        {
        if (listener instanceof MapTriggerListener)
            {
            throw new UnsupportedOperationException("MapTriggers are not " +
                    "supported for transactional caches");
            }
        // The filter is likewise given to the transformer, and the registration covers the whole
        // table.
        Filter transformerFilter = new MapEventTransformerFilter(null,
                new MapEventTransformerImpl(getCacheName(), getServiceName(), filter));
        MapListenerWrapper listenerWrapper = new MapListenerWrapper(listener, this);

        m_connection.getSchema().getVersionsTableByName(getCacheName())
            .addMapListener(listenerWrapper, transformerFilter, false);
        }

    /**
     * Remove a MapListener from the cache for a particular filter
     *
     * @see NamedCache#removeMapListener(MapListener, Filter)
     */
    public void removeMapListener(MapListener listener, Filter filter)
        {
        MapListenerWrapper listenerWrapper = new MapListenerWrapper(listener, this);

        m_connection.getSchema().getVersionsTableByName(getCacheName())
            .removeMapListener(listenerWrapper, new MapEventTransformerFilter(null,
                new MapEventTransformerImpl(getCacheName(), getServiceName(), filter)));
        }

    /**
     * Return the cache name.
     *
     * @see NamedCache#getCacheName()
     */
    public String getCacheName()
        {
        return m_sTable;
        }

    /**
     * Obtain the cache service.
     *
     * @see NamedCache#getCacheService()
     */
    public CacheService getCacheService()
        {
        // Each call returns a new ServiceWrapper over the same context.
        return new ServiceWrapper(m_context);
        }

    /**
     * Returns true always.
     *
     * @see NamedCache#isActive()
     */
    public boolean isActive()
        {
        // Returns true even after release or destroy.
        return true;
        }

    /**
     * Mark the cache as released.
     *
     * @see NamedCache#release()
     */
    public void release()
        {
        // Only the flag changes. checkClosed reports it, and nothing else is released.
        m_valid = false;
        }

    /**
     * Destroy all caches for this cache and the cache itself.
     *
     * @see NamedCache#destroy()
     */
    public void destroy()
        {
        // The flag is cleared first, so get fails at once even if a later destroy step throws.
        m_valid = false;

        CacheService service    = m_connection.getService();
        Schema       schema     = m_connection.getSchema();
        TableInfo    table      = new TableInfoImpl(m_sTable,
                service.getInfo().getServiceName());
        NamedCache   valuesTable = schema.getValuesTableByName(m_sTable);

        // The index keyed by ValuesKeyExtractor is removed from the values table before that table
        // is destroyed. After that, the versions and natural-keys tables for the same name are
        // destroyed.
        valuesTable.removeIndex(new ValuesKeyExtractor(table));
        service.destroyCache(valuesTable);
        service.destroyCache(schema.getVersionsTableByName(m_sTable));
        service.destroyCache(schema.getNaturalKeysTableByName(m_sTable));
        }

    /**
     * UnsupportedOperationException
     *
     * @see NamedCache#put(Object, Object, long)
     */
    public Object put(Object oKey, Object oValue, long cMillis)
        {
        throw new UnsupportedOperationException("Expiry is currently not available" +
                " when using a transactional cache");
        }

    /**
     * UnsupportedOperationException
     *
     * @see com.tangosol.util.ConcurrentMap#lock(Object, long)
     */
    public boolean lock(Object oKey, long cMillis)
        {
        throw new UnsupportedOperationException("The ConcurrentMap API is currently" +
                " not available when using a transactional cache");
        }

    /**
     * UnsupportedOperationException
     *
     * @see com.tangosol.util.ConcurrentMap#lock(Object)
     */
    public boolean lock(Object oKey)
        {
        throw new UnsupportedOperationException("The ConcurrentMap API is currently" +
                " not available when using a transactional cache");
        }

    /**
     * UnsupportedOperationException
     *
     * @see NamedCache#unlock(Object)
     */
    public boolean unlock(Object oKey)
        {
        throw new UnsupportedOperationException("The ConcurrentMap API is currently" +
                " not available when using a transactional cache");
        }

    // ----- Invocable methods ----------------------------------------------

    /**
     * Invoke an operation against an entry.
     *
     * @param oKey of entry
     * @param ep   entry processer
     *
     * @return the return from the operation
     */
    public Object invoke(Object oKey, InvocableMap.EntryProcessor ep)
        {
        InvokeKeyOperation operation = new InvokeKeyOperation(getServiceName());

        // A single key goes through the same operation type as invokeAll by keys, and its result
        // is read back by that key.
        operation.addKey(oKey);
        operation.setEntryProcessor(ep);

        return invoke(operation).getResults().get(oKey);
        }

    /**
     * Invoke an operation against a collection of keys.
     *
     * @param keys the key collection
     * @param ep   entry processor
     *
     * @return the result from invocation
     */
    public Map invokeAll(Collection keys, InvocableMap.EntryProcessor ep)
        {
        // The caller's keys are snapshotted into an array, so later changes to that collection do
        // not affect the dispatched operation.
        Set                  setKeys   = new ImmutableArrayList(
                keys.toArray(),
                0,
                keys.size());
        InvokeKeyOperation   operation = new InvokeKeyOperation(getServiceName());

        operation.addKeys(setKeys);
        operation.setEntryProcessor(ep);

        return invoke(operation).getResults();
        }

    /**
     * Invoke an operation against a collection of filtered entries.
     *
     * @param filter the filter
     * @param ep     the entry processor
     *
     * @return the result from invocation
     */
    public Map invokeAll(Filter filter, InvocableMap.EntryProcessor ep)
        {
        InvokeFilterOperation operation = new InvokeFilterOperation(
                getServiceName());

        // The caller's filter is wrapped with the service context and table name before dispatch,
        // as in every query method.
        filter = new FilterWrapper(filter, m_context, m_sTable);
        operation.setPredicate(filter);
        operation.setEntryProcessor(ep);

        return invoke(operation).getResults();
        }

    /**
     * Aggregate a collection of keys.
     *
     * @param keys the keys
     * @param agg  the aggregator
     *
     * @return the result from invocation
     */
    public Object aggregate(Collection keys, InvocableMap.EntryAggregator agg)
        {
        Set    setKeys = new ImmutableArrayList(keys.toArray(),
                                                         0,
                                                         keys.size());
        // Keys are turned into an InFilter on the entry key, so aggregating by keys uses the
        // filter path. Keys with no entry simply do not match.
        Filter filter  = new InFilter(
                new KeyExtractor(IdentityExtractor.INSTANCE), setKeys);

        return aggregate(filter, agg);
        }

    /**
     * Aggregate a filtered collection of entries.
     *
     * @param filter the filter
     * @param agg    the aggregator
     *
     * @return the result from invocation
     */
    public Object aggregate(Filter filter, InvocableMap.EntryAggregator agg)
        {
        AggregateOperation operation = new AggregateOperation(getServiceName());

        // The filter is wrapped for this table, and the aggregate's value is read back from
        // AGGREGATE_KEY.
        filter = new FilterWrapper(filter, m_context, m_sTable);
        operation.setPredicate(filter);
        operation.setEntryAggregator(agg);

        return invoke(operation).getResults()
                .get(AggregateOperation.AGGREGATE_KEY);
        }

    // ----- internal methods -----------------------------------------------

    /**
     * Invoke an operation against the local director.
     *
     * @param operation cache operation to invoke
     *
     * @return the results of the operation
     */
    public Message invoke(Operation operation)
        {
        // The table, auto-commit mode and xid are read from the connection's current transaction
        // each time invoke runs. An operation is therefore bound to whatever transaction is
        // current at dispatch, not when it was built.
        operation.setTableName(m_sTable);
        operation.setAutoCommit(getTransaction().isAutoCommit());
        operation.setXid(getTransaction().getXid());

        Message msg = new Message(operation);

        // The transaction travels as the message context, and the director's reply replaces msg,
        // so results are always read from the returned message.
        msg.setContext(getTransaction());
        msg = ( Message ) m_localDirector.dispatch(msg);

        // Every caller dereferences getResults() straight away, so a dispatch that comes back
        // without results is turned into an explicit error here rather than a later
        // NullPointerException.
        if (msg.getResults() == null)
            {
            throw new RuntimeException(
                "Unknown error occurred: Invocation did not return a value");
            }

        return msg;
        }

    /**
     * Return tx.
     *
     * @return tx
     */
    protected Transaction getTransaction()
        {
        return m_connection.getTransaction();
        }

    /**
     * Return transaction session.
     *
     * @return session
     */
    protected Session getSession()
        {
        return getTransaction().getSession();
        }

    /**
     * Returns if this connection is eager.
     *
     * @return TRUE if this connection is eager else FALSE
     */
    protected boolean isEager()
        {
        return m_connection.isEager();
        }

    /**
     * Throws an exception if closed.
     *
     * @throws ConnectionClosedException if connection is closed
     */
    protected void checkClosed()
        {
        if (m_connection.isClosed())
            {
            throw new ConnectionClosedException("ServiceConnection is closed");
            }

        if (!m_valid)
            {
            throw new IllegalStateException("Cache has been released.");
            }
        }

    /**
     * Return the service name.
     *
     * @return sServiceName
     */
    protected String getServiceName()
        {
        // The service name is read from the connection on each call, and every operation is
        // created with it.
        return m_connection.getService().getInfo().getServiceName();
        }

    public ServiceContext getServiceContext()
        {
        return m_context;
        }


    /**
     * A flag indicating whether or not the cache has been released/destroyed.
     */
    private boolean            m_valid = true;

    /**
     * The name of the cache that this NamedCache object represents.
     */
    private final String           m_sTable;

    /**
     * The ServiceConnection that generated the cache object.
     */
    private final ServiceConnection m_connection;

    /**
     * Context looked up by service name in the constructor.
     */
    private ServiceContext m_context;

    /**
     * Endpoint through which every operation of this cache is dispatched.
     */
    Endpoint m_localDirector;
    }
