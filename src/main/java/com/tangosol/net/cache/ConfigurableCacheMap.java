package com.tangosol.net.cache;

import com.tangosol.util.Filter;
import com.tangosol.util.MapListener;
import com.tangosol.util.ObservableMap;

import java.util.Collection;
import java.util.Map;

/**
* An observable cache whose size, expiry and eviction can be configured; the
* members that an implementation does not support throw
* UnsupportedOperationException.
*/
public interface ConfigurableCacheMap
        extends ObservableMap
    {
    // ----- CacheMap methods -----------------------------------------------

    /**
    * Return the entries of those of the keys that are in the cache.
    */
    public default Map getAll(Collection colKeys)
        {
        // Every default member here throws, so a cache supports only what it overrides.
        throw new UnsupportedOperationException();
        }

    /**
    * Store the value, expiring it after the given number of milliseconds.
    */
    public default Object put(Object oKey, Object oValue, long cMillis)
        {
        throw new UnsupportedOperationException();
        }

    // ----- units ----------------------------------------------------------

    /**
    * Return the units the entries take.
    */
    public int getUnits();

    /**
    * Return the units above which the cache evicts.
    */
    public int getHighUnits();

    /**
     * This is abstract, unlike setLowUnits, so every implementation must accept a high-units
     * limit.
     */
    public void setHighUnits(int cMax);

    /**
    * Return the units to which the cache evicts.
    */
    public default int getLowUnits()
        {
        throw new UnsupportedOperationException();
        }

    /**
     * Set the units to which the cache evicts. This is unsupported unless overridden.
     */
    public default void setLowUnits(int cUnits)
        {
        throw new UnsupportedOperationException();
        }

    /**
    * Return the number of bytes that one unit stands for.
    */
    public default int getUnitFactor()
        {
        throw new UnsupportedOperationException();
        }

    /**
     * Set the number of bytes that one unit stands for. This is unsupported unless overridden.
     */
    public default void setUnitFactor(int nFactor)
        {
        throw new UnsupportedOperationException();
        }

    // ----- eviction and expiry --------------------------------------------

    /**
    * Evict the entry of the key.
    */
    public default void evict(Object oKey)
        {
        throw new UnsupportedOperationException();
        }

    /**
    * Evict the entries of the keys.
    */
    public default void evictAll(Collection colKeys)
        {
        throw new UnsupportedOperationException();
        }

    /**
    * Evict the entries that have expired.
    */
    public default void evict()
        {
        throw new UnsupportedOperationException();
        }

    /**
    * Return the milliseconds an entry lives after it is stored.
    */
    public default int getExpiryDelay()
        {
        throw new UnsupportedOperationException();
        }

    /**
     * Set the milliseconds an entry lives after it is stored. This is unsupported unless
     * overridden.
     */
    public default void setExpiryDelay(int cMillis)
        {
        throw new UnsupportedOperationException();
        }

    /**
    * Return the milliseconds between flushes of expired entries.
    */
    public default int getFlushDelay()
        {
        throw new UnsupportedOperationException();
        }

    public default void setFlushDelay(int cMillis)
        {
        throw new UnsupportedOperationException();
        }

    /**
    * Return the cache entry of the key, or null.
    */
    public default Entry getCacheEntry(Object oKey)
        {
        throw new UnsupportedOperationException();
        }

    public default EvictionPolicy getEvictionPolicy()
        {
        throw new UnsupportedOperationException();
        }

    /**
     * This is abstract even though getEvictionPolicy has a default that throws, so a cache may
     * accept a policy that it cannot return.
     */
    public void setEvictionPolicy(EvictionPolicy policy);

    /**
     * The unit calculator getter and setter are abstract, so every implementation must provide
     * them.
     */
    public UnitCalculator getUnitCalculator();

    public void setUnitCalculator(UnitCalculator calculator);

    // ----- listeners ------------------------------------------------------

    /**
    * Add a listener for changes to the entry of the key.
    */
    public default void addMapListener(MapListener listener, Object oKey, boolean fLite)
        {
        // This is the listener for a single key, as opposed to the Filter overload below that
        // listens to many changes.
        throw new UnsupportedOperationException();
        }

    public default void removeMapListener(MapListener listener, Object oKey)
        {
        throw new UnsupportedOperationException();
        }

    /**
    * Add a listener for the changes that the filter selects.
    */
    public default void addMapListener(MapListener listener, Filter filter, boolean fLite)
        {
        throw new UnsupportedOperationException();
        }

    public default void removeMapListener(MapListener listener, Filter filter)
        {
        throw new UnsupportedOperationException();
        }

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

        /**
         * Return the name of the policy.
         */
        public String getName();
        }

    // ----- inner interface: UnitCalculator --------------------------------

    /**
    * Computes the units an entry takes.
    */
    public interface UnitCalculator
        {
        /**
         * Return the units that the entry takes. A cache sums these values to compare against its
         * high units.
         */
        public int calculateUnits(Object oKey, Object oValue);

        /**
         * Return the name of the calculator.
         */
        public String getName();
        }
    }
