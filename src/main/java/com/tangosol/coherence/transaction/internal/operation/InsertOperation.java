package com.tangosol.coherence.transaction.internal.operation;

/**
 * Writes a value to a key that is absent.
 */
public class InsertOperation
        extends MutatingOperation
    {
    /**
     * Leaves every field unset, for readExternal to fill.
     */
    public InsertOperation()
        {
        }

    public InsertOperation(String sService)
        {
        super(sService);
        }
    }
