package com.tangosol.util;

/**
* An index over the values that an extractor takes from a map's entries.
*/
public interface MapIndex
    {
    }
