package com.tangosol.util;

import java.util.concurrent.ConcurrentHashMap;

/**
* A thread-safe hash map.
*/
public class SafeHashMap
        extends ConcurrentHashMap
    {
    /**
    * Construct an empty SafeHashMap.
    */
    public SafeHashMap()
        {
        }
    }
