package com.tangosol.net.cache;

import com.tangosol.util.Filter;
import com.tangosol.util.MapListener;
import com.tangosol.util.ObservableMap;

import java.util.Collection;
import java.util.Map;

/**
* An observable cache whose size, expiry and eviction can be configured.
*/
public interface ConfigurableCacheMap
        extends ObservableMap
    {
    // ----- CacheMap methods -----------------------------------------------

    /**
    * Return the entries of those of the keys that are in the cache.
    */
    public Map getAll(Collection colKeys);

    /**
    * Store the value, expiring it after the given number of milliseconds.
    */
    public Object put(Object oKey, Object oValue, long cMillis);

    // ----- units ----------------------------------------------------------

    /**
    * Return the units the entries take.
    */
    public int getUnits();

    /**
    * Return the units above which the cache evicts.
    */
    public int getHighUnits();

    public void setHighUnits(int cMax);

    /**
    * Return the units to which the cache evicts.
    */
    public int getLowUnits();

    public void setLowUnits(int cUnits);

    /**
    * Return the number of bytes that one unit stands for.
    */
    public int getUnitFactor();

    public void setUnitFactor(int nFactor);

    // ----- eviction and expiry --------------------------------------------

    /**
    * Evict the entry of the key.
    */
    public void evict(Object oKey);

    /**
    * Evict the entries of the keys.
    */
    public void evictAll(Collection colKeys);

    /**
    * Evict the entries that have expired.
    */
    public void evict();

    /**
    * Return the milliseconds an entry lives after it is stored.
    */
    public int getExpiryDelay();

    public void setExpiryDelay(int cMillis);

    /**
    * Return the milliseconds between flushes of expired entries.
    */
    public int getFlushDelay();

    public void setFlushDelay(int cMillis);

    /**
    * Return the cache entry of the key, or null.
    */
    public Entry getCacheEntry(Object oKey);

    public EvictionPolicy getEvictionPolicy();

    public void setEvictionPolicy(EvictionPolicy policy);

    public UnitCalculator getUnitCalculator();

    public void setUnitCalculator(UnitCalculator calculator);

    // ----- listeners ------------------------------------------------------

    /**
    * Add a listener for changes to the entry of the key.
    */
    public void addMapListener(MapListener listener, Object oKey, boolean fLite);

    public void removeMapListener(MapListener listener, Object oKey);

    /**
    * Add a listener for the changes that the filter selects.
    */
    public void addMapListener(MapListener listener, Filter filter, boolean fLite);

    public void removeMapListener(MapListener listener, Filter filter);

    // ----- inner interface: Entry -----------------------------------------

    /**
    * An entry of a ConfigurableCacheMap.
    */
    public interface Entry
            extends Map.Entry
        {
        }

    // ----- inner interface: EvictionPolicy --------------------------------

    /**
    * Decides which entries a cache evicts.
    */
    public interface EvictionPolicy
        {
        /**
        * Called when an entry is used.
        */
        public void entryTouched(Entry entry);

        /**
        * Called when the cache should evict down to at most cMaximum units.
        */
        public void requestEviction(int cMaximum);

        public String getName();
        }

    // ----- inner interface: UnitCalculator --------------------------------

    /**
    * Computes the units an entry takes.
    */
    public interface UnitCalculator
        {
        public int calculateUnits(Object oKey, Object oValue);

        public String getName();
        }
    }
