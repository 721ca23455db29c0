package com.tangosol.net.cache;

/**
* The statistics of a cache.
*/
public interface CacheStatistics
    {
    }
