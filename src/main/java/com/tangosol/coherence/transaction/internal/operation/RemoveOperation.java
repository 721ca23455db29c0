package com.tangosol.coherence.transaction.internal.operation;

/**
 * Removes a key.
 */
public class RemoveOperation
        extends MutatingOperation
    {
    /**
     * Leaves every field unset, for readExternal to fill.
     */
    public RemoveOperation()
        {
        }

    public RemoveOperation(String sService)
        {
        super(sService);
        }
    }
