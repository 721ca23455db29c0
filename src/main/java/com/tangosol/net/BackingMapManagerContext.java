package com.tangosol.net;

import com.tangosol.util.Converter;

import java.util.Map;

/**
* The context in which a backing map manager works: the service, the maps of
* its caches on this member, and the conversion of keys and values to and
* from their internal (binary) form.
*/
public interface BackingMapManagerContext
    {
    public CacheService getCacheService();

    /**
    * Check whether this member is the primary owner of the key, given in
    * internal form.
    */
    public boolean isKeyOwned(Object oKey);

    /**
    * Return the partition of the key, given in internal form.
    */
    public int getKeyPartition(Object oKey);

    /**
    * Return the decoration of the index that the value, in internal form,
    * carries, or null.
    */
    public Object getInternalValueDecoration(Object oValue, int nId);

    /**
    * Return the map that holds the entries of the cache that this member
    * owns, or null if the cache is unknown.
    */
    public Map getBackingMap(String sCacheName);

    /**
     * Converts a key into the internal form that isKeyOwned and getKeyPartition expect.
     */
    public Converter getKeyToInternalConverter();

    /**
     * The inverse of the key-to-internal converter.
     */
    public Converter getKeyFromInternalConverter();

    /**
     * Converts a value into the internal form that getInternalValueDecoration expects.
     */
    public Converter getValueToInternalConverter();

    public Converter getValueFromInternalConverter();
    }
