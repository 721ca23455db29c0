package com.tangosol.util;

/**
* An entry whose key and value are held in their serialized form.
*/
public interface BinaryEntry
        extends InvocableMap.Entry
    {
    }
