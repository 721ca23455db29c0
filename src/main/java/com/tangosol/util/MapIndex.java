package com.tangosol.util;

/**
* An index over the values that an extractor takes from a map's entries.
*/
public interface MapIndex
    {
    /**
    * Return the value extracted from the entry of the key, or null.
    */
    public Object get(Object oKey);
    }
