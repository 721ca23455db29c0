package com.tangosol.net;

import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapIndex;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.ValueExtractor;

import java.util.Map;

/**
* BackingMapContext provides access to the backing map of a cache and its
* related information.
*
* @see BackingMapManagerContext
*/
public interface BackingMapContext
    {

    /**
    * Obtain the {@link BackingMapManagerContext} associated with this
    * BackingMapContext.
    *
    * @return the BackingMapManagerContext
    */
    public BackingMapManagerContext getManagerContext();

    /**
    * Obtain the name of the cache this BackingMapContext is associated with.
    *
    * @return the cache name
    */
    public String getCacheName();

    /**
    * Return the backing map.
    *
    * @return the backing map
    */
    public ObservableMap getBackingMap();

    /**
    * Obtain the MapIndex Map for this cache, a {@link Map} from
    * {@link ValueExtractor} to {@link MapIndex}.
    *
    * @return a Map from the ValueExtractor to corresponding MapIndex
    */
    public Map<ValueExtractor, MapIndex> getIndexMap();

    /**
    * Obtain an {@link InvocableMap.Entry Entry} for a key in the backing map.
    *
    * @param oKey  the key in the backing map
    *
    * @return a {@link InvocableMap.Entry Entry} representation for the key
    */
    public InvocableMap.Entry getBackingMapEntry(Object oKey);
    }
