package com.tangosol.coherence.transaction.internal.operation;

/**
 * Writes a value to each key of a map.
 */
public class PutAllOperation
        extends MutatingOperation
    {
    /**
     * Leaves every field unset, for readExternal to fill.
     */
    public PutAllOperation()
        {
        }

    public PutAllOperation(String sService)
        {
        super(sService);
        }
    }
