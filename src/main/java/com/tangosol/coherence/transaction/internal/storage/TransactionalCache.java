/*
 * Presents one logical cache's transactional storage on this member as a read-only
 * ConfigurableCacheMap. Every read (keys, values, entries, size, containment, get and getAll) goes
 * through getCollection. It walks each local partition's version index for the cache, pairs each
 * synthetic key with its xid, reads the stored value and maps the key back to the caller's natural
 * key. Each call builds new unmodifiable collections, and nothing is kept between calls. High
 * units and the unit calculator are delegated to the physical values table's backing map found at
 * construction, and statistics come from the JmxTableStats passed in. Writes and listeners throw
 * UnsupportedOperationException, and the remaining tuning calls do nothing or return -1 or null.
 */
package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.XidManager;
import com.tangosol.net.CacheService;
import com.tangosol.net.cache.CacheStatistics;
import com.tangosol.net.cache.ConfigurableCacheMap;
import com.tangosol.util.Base;
import com.tangosol.util.Filter;
import com.tangosol.util.MapListener;
import com.tangosol.util.SimpleMapEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* A ConfigurableCacheMap implementation that represents the transaction
* storage layer and hides the entry meta-data complications of the physical
* implementation.
*
*/
public class TransactionalCache
        implements ConfigurableCacheMap
    {
    /**
     * Constructor that provides the logical TransactionalCache name and
     * service.
     *
     * @param sCache the name of the cache
     * @param sService the name of the service
     * @param tableStats the cache statistics
     */
    public TransactionalCache(String sCache, String sService,
                              JmxTableStats tableStats)
        {
        m_sCache   = sCache;
        m_sService = sService;
        m_tableStats = tableStats;

        // The physical values table is located through the service's BackingMapManagerContext,
        // using the name the schema derives from the logical cache name.
        Schema schema = new Schema(m_sService);
        String sValuesTable = Schema.getPhysicalValuesTableName(m_sCache);
        Map map = ((CacheService) schema.getService())
                  .getBackingMapManager().getContext().getBackingMap(sValuesTable);

        // Only a ConfigurableCacheMap backing map is kept. Otherwise the field stays null and the
        // high-unit and unit-calculator methods fall back to -1, null or doing nothing.
        if (map instanceof ConfigurableCacheMap)
            {
            m_valuesBackingMap = (ConfigurableCacheMap) map;
            }
        }

    // ----- accessors -----------------------------------------------------

    @Override
    public Set keySet()
        {
        // Each call scans every local partition anew and returns a snapshot, not a live view, so
        // later storage changes are not reflected in a set already returned.
        return (Set) getCollection(CollectionType.KEYS);
        }

    @Override
    public Collection values()
        {
        return getCollection(CollectionType.VALUES);
        }

    @Override
    public Set entrySet()
        {
        return (Set) getCollection(CollectionType.ENTRIES);
        }

    @Override
    public int size()
        {
        // The count comes from a freshly built key set, so it costs a full scan. Because keys go
        // into a HashSet, a natural key reached from several synthetic keys is counted once.
        return keySet().size();
        }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean isEmpty()
        {
        return size() == 0;
        }

    @Override
    public boolean containsKey(Object o)
        {
        // Membership is tested against the snapshot HashSet, so it relies on the key's equals and
        // hashCode.
        return keySet().contains(o);
        }

    @Override
    public boolean containsValue(Object o)
        {
        return values().contains(o);
        }

    @Override
    @SuppressWarnings("unchecked")
    public Object get(Object o)
        {
        // A linear search over a rebuilt entry set, so the cost grows with the number of keys
        // across all local partitions. A key that is absent yields null, which is also what a null
        // value yields.
        for (Object oEnt : entrySet())
            {
            Map.Entry entry = ((Map.Entry) oEnt);
            Object oKey = entry.getKey();

            // Base.equals tolerates a null argument on either side.
            if (Base.equals(o, oKey))
                {
                return entry.getValue();
                }
            }

        return null;
        }

    // ----- mutators ------------------------------------------------------

    @Override
    public Object put(Object oKey, Object oValue)
        {
        // The view is read-only: put, remove, putAll and clear all throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("put is not supported.");
        }

    @Override
    public Object remove(Object o)
        {
        throw new UnsupportedOperationException("remove is not supported.");
        }

    @Override
    public void putAll(Map map)
        {
        throw new UnsupportedOperationException("putAll is not supported.");
        }

    @Override
    public void clear()
        {
        throw new UnsupportedOperationException("clear is not supported.");
        }

    // ----- CacheMap interface --------------------------------------------

    /**
    * {@inheritDoc}
    */
    @Override
    @SuppressWarnings("unchecked")
    public Map getAll(Collection colKeys)
        {
        // gather the entries from all partitions and filter them by the
        // requested keys

        Map<Object, Object> mapReturn = new HashMap<Object, Object>();
        // The requested keys are copied into a HashSet so that each entry can be checked with one
        // lookup. Duplicates collapse, so keys [a, a, b] against stored a=1 give {a=1}, and
        // missing keys are simply absent.
        Set<Object> setKeys = new HashSet<Object>(colKeys);

        // One pass over the rebuilt entry set serves all requested keys, rather than a get call
        // per key.
        for (Object o : entrySet())
            {
            Map.Entry entry = ((Map.Entry) o);
            Object oKey = entry.getKey();

            if (setKeys.contains(oKey))
                {
                mapReturn.put(oKey, entry.getValue());
                }
            }

        return mapReturn;
        }


    // ----- ConfigurableCacheMap interface --------------------------------

    /**
    * {@inheritDoc}
    */
    @Override
    public Object put(Object oKey, Object oValue, long cMillis)
        {
        throw new UnsupportedOperationException("put is not supported.");
        }

    @Override
    public int getUnits()
        {
        // the amount of currently used units
        return -1;
        }

    @Override
    public int getHighUnits()
        {
        // the high limit to the amount of units
        ConfigurableCacheMap mapBM = m_valuesBackingMap;
        // -1 is also returned here when the constructor found no ConfigurableCacheMap for the
        // values table.
        return mapBM == null ? -1 : mapBM.getHighUnits();
        }

    @Override
    public void setHighUnits(int cMax)
        {
        // the high limit to the amount of units
        ConfigurableCacheMap mapBM = m_valuesBackingMap;
        if (mapBM != null)
            {
            // The limit is applied to the physical values table, so it governs the stored values
            // of every transaction, not the visible entries alone.
            mapBM.setHighUnits(cMax);
            }
        }

    @Override
    public int getLowUnits()
        {
        // the low limit to the amount of units
        return -1;
        }

    /**
     * Low units, unit factor, expiry delay, flush delay and eviction policy setters accept a value
     * and ignore it; the matching getters report -1 or null.
     */
    @Override
    public void setLowUnits(int cUnits)
        {
        }

    @Override
    public int getUnitFactor()
        {
        // factor indicating the magnitude of each unit, used for quantizing to
        // something other than 1 byte for a unit
        return -1;
        }

    @Override
    public void setUnitFactor(int nFactor)
        {
        }

    /**
     * Eviction requests do nothing here. Pruning of stored values is driven by the values table's
     * own eviction policy.
     */
    @Override
    public void evict(Object oKey)
        {
        }

    @Override
    public void evictAll(Collection colKeys)
        {
        }

    @Override
    public void evict()
        {
        }

    @Override
    public int getExpiryDelay()
        {
        // number of milliseconds that an entry can remain in the cache without
        // being touched
        return -1;
        }

    @Override
    public void setExpiryDelay(int cMillis)
        {
        }

    @Override
    public int getFlushDelay()
        {
        // flush delay
        return -1;
        }

    @Override
    public void setFlushDelay(int cMillis)
        {
        }

    @Override
    public ConfigurableCacheMap.Entry getCacheEntry(Object oKey)
        {
        // No per-entry cache metadata is exposed, so null is returned for every key.
        return null;
        }

    @Override
    public ConfigurableCacheMap.EvictionPolicy getEvictionPolicy()
        {
        // eviction policy
        return null;
        }

    @Override
    public void setEvictionPolicy(EvictionPolicy policy)
        {
        }

    @Override
    public ConfigurableCacheMap.UnitCalculator getUnitCalculator()
        {
        ConfigurableCacheMap mapBM = m_valuesBackingMap;
        return mapBM == null ? null : mapBM.getUnitCalculator();
        }

    @Override
    public void setUnitCalculator(UnitCalculator calculator)
        {
        ConfigurableCacheMap mapBM = m_valuesBackingMap;
        if (mapBM != null)
            {
            // The calculator is set on the values backing map, so it determines how the high-unit
            // limit above is measured.
            mapBM.setUnitCalculator(calculator);
            }
        }

    // ----- ObservableMap interface --------------------------------------

    @Override
    public void addMapListener(MapListener listener)
        {
        // All six listener registration overloads throw, because this view raises no map events.
        throw new UnsupportedOperationException("addMapListener is not supported.");
        }

    @Override
    public void removeMapListener(MapListener listener)
        {
        throw new UnsupportedOperationException("removeMapListener is not supported.");
        }

    @Override
    public void addMapListener(MapListener listener, Object oKey, boolean fLite)
        {
        throw new UnsupportedOperationException("addMapListener is not supported.");
        }

    @Override
    public void removeMapListener(MapListener listener, Object oKey)
        {
        throw new UnsupportedOperationException("removeMapListener is not supported.");
        }

    @Override
    public void addMapListener(MapListener listener, Filter filter, boolean fLite)
        {
        throw new UnsupportedOperationException("addMapListener is not supported.");
        }

    @Override
    public void removeMapListener(MapListener listener, Filter filter)
        {
        throw new UnsupportedOperationException("removeMapListener is not supported.");
        }

    // ----- CacheStatistics interface -------------------------------------

    @SuppressWarnings("UnnecessaryBoxing")
    public CacheStatistics getCacheStatistics()
        {
        // The statistics object handed to the constructor is returned as is.
        return m_tableStats;
        }

    // ----- helpers -------------------------------------------------------

    protected Collection getCollection(CollectionType type)
        {
        Collection colReturn;

        if (type == CollectionType.VALUES)
            {
            // Values go into a list so that equal values under different keys all appear, as
            // Map.values requires. Keys and entries go into sets.
            colReturn = new ArrayList();
            }
        else
            {
            colReturn = new HashSet();
            }

        String sService = m_sService;
        LocalMemberState lms = LocalMemberState.getMemberState(sService);
        // Only partitions held in this member's local state are visited, so the result reflects
        // this member's storage.
        Collection colParts = lms.getAllPartitions();
        Storage storage = new StorageImpl();

        int nSize = 0;
        for (Object oLps : colParts)
            {
            LocalPartitionState lps = (LocalPartitionState) oLps;
            String sTable = m_sCache;

            // The version index is looked up by the logical cache name. A partition with no index
            // contributes nothing.
            VersionIndex vi = lps.ensureVersionIndex(sTable);

            if (vi != null)
                {
                for (Object oSynKey : vi.getAllKeys())
                    {
                    SyntheticKey synKey = (SyntheticKey) oSynKey;

                    // Long.MAX_VALUE is passed as the version argument. A null xid means the key
                    // is skipped.
                    TransactionId xid = vi.getXid(synKey, Long.MAX_VALUE);

                    if (xid != null)
                        {
                        XidSyntheticKey xidSynKey
                                = new XidSyntheticKey(synKey, xid);

                        TableInfo tableInfo = new TableInfoImpl(sTable, sService);
                        Object oVal = storage.read(tableInfo, xidSynKey);

                        // Values equal to Storage.NIL are left out, so such keys appear in none of
                        // the three collections.
                        if (!Storage.NIL.equals(storage.read(tableInfo, xidSynKey)))
                            {
                            // resolve the StorageKey to the caller's TKey
                            Object oKey = XidManager.getNaturalKey(xidSynKey, tableInfo);

                            // One traversal serves all three collection kinds; the type only
                            // decides what is added per surviving key.
                            switch (type)
                                {
                                case KEYS:
                                    colReturn.add(oKey);
                                    break;

                                case VALUES:
                                    colReturn.add(oVal);
                                    break;

                                case ENTRIES:
                                    colReturn.add(new SimpleMapEntry(oKey, oVal));
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        // The list or set is wrapped unmodifiable, so callers' attempts to change it throw
        // UnsupportedOperationException.
        return type == CollectionType.VALUES ? Collections.unmodifiableCollection(colReturn)
                : Collections.unmodifiableSet((Set) colReturn);
        }


    // ----- CollectionType enum -------------------------------------------

    /**
     * A type of Collection to obtain; keys, values or entries.
     */
    private enum CollectionType
        {
        KEYS, VALUES, ENTRIES;
        }

    // ----- data members --------------------------------------------------

    private String m_sCache;
    private String m_sService;

    private JmxTableStats m_tableStats;

    private ConfigurableCacheMap m_valuesBackingMap;
    }
