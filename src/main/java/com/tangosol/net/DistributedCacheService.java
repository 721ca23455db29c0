package com.tangosol.net;

/**
* A cache service whose entries are split into partitions over its members.
*/
public interface DistributedCacheService
        extends CacheService
    {
    /**
     * Return the number of partitions that the service's entries are split into.
     */
    public int getPartitionCount();

    /**
    * Set the manager that creates the maps of the caches' entries from now
    * on.
    */
    public void setBackingMapManager(BackingMapManager mgr);
    }
