package com.tangosol.util;

import com.tangosol.net.BackingMapManagerContext;

/**
* An entry whose key and value are held in their serialized form.
*/
public interface BinaryEntry
        extends InvocableMap.Entry
    {
    /**
     * Return the key in its serialized form.
     */
    public Binary getBinaryKey();

    /**
    * The context of the service that holds the entry.
    */
    public BackingMapManagerContext getContext();
    }
