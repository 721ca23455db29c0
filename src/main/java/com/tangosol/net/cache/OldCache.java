package com.tangosol.net.cache;

/**
* A holder of the OldCache.EvictionPolicy type.
*/
public class OldCache
    {
    /**
    * An eviction policy of a cache.
    */
    public interface EvictionPolicy
            extends ConfigurableCacheMap.EvictionPolicy
        {
        }
    }
