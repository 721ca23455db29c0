package com.tangosol.net;

/**
* A cluster service that holds named caches.
*/
public interface CacheService
        extends Service
    {
    /**
    * Return the cache of the name, creating it if there is none.
    */
    public NamedCache ensureCache(String sName, ClassLoader loader);

    /**
    * Remove the cache and its entries from every member.
    */
    public void destroyCache(NamedCache cache);

    /**
    * The manager that creates the maps in which the entries of the caches
    * are kept.
    */
    public BackingMapManager getBackingMapManager();
    }
