package com.tangosol.util;

/**
* Extracts a value from an object.
*/
public interface ValueExtractor
    {
    /**
     * Called with an entry's value, or with its key when wrapped in a KeyExtractor.
     */
    public Object extract(Object oTarget);
    }
