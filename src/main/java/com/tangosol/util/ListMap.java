package com.tangosol.util;

import java.util.LinkedHashMap;

/**
* A map that keeps its entries in insertion order.
*/
public class ListMap
        extends LinkedHashMap
    {
    /**
    * Construct an empty ListMap.
    */
    public ListMap()
        {
        }
    }
