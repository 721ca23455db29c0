package com.tangosol.util;

import java.util.Map;

/**
* A Map against whose entries processors can be invoked.
*/
public interface InvocableMap
        extends Map
    {
    /**
    * An entry of an InvocableMap.
    */
    public interface Entry
            extends Map.Entry
        {
        }

    /**
    * An agent that processes entries of an InvocableMap.
    */
    public interface EntryProcessor
        {
        }
    }
