package com.tangosol.util.filter;

import com.tangosol.util.Filter;

import java.util.Map;

/**
* A Filter that can test a map entry as a whole.
*/
public interface EntryFilter
        extends Filter
    {
    public boolean evaluateEntry(Map.Entry entry);
    }
