package com.tangosol.util;

import java.util.Map;

/**
* A Map whose changes can be observed.
*/
public interface ObservableMap
        extends Map
    {
    /**
    * Add a listener for changes to the map.
    */
    public void addMapListener(MapListener listener);

    /**
    * Remove a listener added with addMapListener.
    */
    public void removeMapListener(MapListener listener);
    }
