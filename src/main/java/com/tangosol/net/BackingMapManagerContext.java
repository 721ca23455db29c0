package com.tangosol.net;

/**
* The context in which a backing map manager works.
*/
public interface BackingMapManagerContext
    {
    }
