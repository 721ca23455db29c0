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
    }
