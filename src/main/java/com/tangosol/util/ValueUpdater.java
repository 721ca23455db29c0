package com.tangosol.util;

/**
* Updates a value within an object.
*/
public interface ValueUpdater
    {
    /**
     * Changes the target in place. Nothing is returned to the caller.
     */
    public void update(Object oTarget, Object oValue);
    }
