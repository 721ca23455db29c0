package com.tangosol.util;

import java.util.Map;

/**
* A Map whose changes can be observed.
*/
public interface ObservableMap
        extends Map
    {
    }
