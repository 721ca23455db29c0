package com.tangosol.coherence.transaction.internal.operation;

/**
 * Writes a value to a key.
 */
public class PutOperation
        extends MutatingOperation
    {
    /**
     * Leaves every field unset, for readExternal to fill.
     */
    public PutOperation()
        {
        }

    public PutOperation(String sService)
        {
        super(sService);
        }
    }
