package com.tangosol.net;

import com.tangosol.util.ObservableMap;

/**
* Creates the maps in which a cache service keeps the entries of its caches.
*/
public interface BackingMapManager
    {
    /**
    * Called by the service before it asks for a map.
    */
    public void init(BackingMapManagerContext context);

    public BackingMapManagerContext getContext();

    /**
    * Return a new map for the entries, in internal form, of the cache.
    */
    public ObservableMap instantiateBackingMap(String sName);
    }
