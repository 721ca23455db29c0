package com.tangosol.net;

import com.tangosol.util.InvocableMap;

import java.util.Collection;
import java.util.Map;

/**
* A cache of a cache service, known by its name.
*/
public interface NamedCache
        extends InvocableMap
    {
    public String getCacheName();

    public CacheService getCacheService();

    /**
    * Return the entries of the keys that the cache holds.
    */
    public Map getAll(Collection colKeys);
    }
