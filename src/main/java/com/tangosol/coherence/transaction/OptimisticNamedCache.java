package com.tangosol.coherence.transaction;

import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapListener;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * A NamedCache whose operations run within a transaction.
 */
public interface OptimisticNamedCache
        extends NamedCache
    {
    /**
     * Replace the value of the key if the filter accepts its current value.
     */
    public void update(Object oKey, Object oValue, Filter filter);

    /**
     * Remove the key if the filter accepts its current value.
     */
    public void delete(Object oKey, Filter filter);

    /**
     * Add the key and value if the key is absent.
     */
    public void insert(Object oKey, Object oValue);

    /**
     * Return the entries that the filter accepts, ordered by the comparator.
     */
    public Set entrySet(Filter filter, Comparator comparator);

    /**
     * Run the processor against the entries that the filter accepts.
     */
    public Map invokeAll(Filter filter, InvocableMap.EntryProcessor agent);

    /**
     * Registers the listener for one key; with fLite set, events need not carry the old and new
     * values.
     */
    public void addMapListener(MapListener listener, Object oKey, boolean fLite);

    /**
     * Must match the listener and key given to addMapListener.
     */
    public void removeMapListener(MapListener listener, Object oKey);

    /**
     * Destroy the cache and its storage.
     */
    public void destroy();
    }
