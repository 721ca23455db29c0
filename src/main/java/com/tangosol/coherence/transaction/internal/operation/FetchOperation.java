package com.tangosol.coherence.transaction.internal.operation;

/**
 * Reads the values of keys.
 */
public class FetchOperation
        extends Operation
    {
    /**
     * Leaves every field unset, for readExternal to fill.
     */
    public FetchOperation()
        {
        }

    public FetchOperation(String sService)
        {
        super(sService);
        }
    }
