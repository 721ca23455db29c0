package com.tangosol.util;

/**
* A test of a value.
*/
public interface Filter
    {
    /**
     * Return true if the value passes the test.
     */
    public boolean evaluate(Object o);
    }
