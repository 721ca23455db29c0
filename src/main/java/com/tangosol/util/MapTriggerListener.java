package com.tangosol.util;

/**
* A listener that carries a trigger to run against changes of a map.
*/
public interface MapTriggerListener
        extends MapListener
    {
    }
