package com.tangosol.coherence.transaction.internal.operation;

/**
 * Removes a key if the predicate accepts the current value.
 */
public class DeleteOperation
        extends MutatingOperation
    {
    /**
     * Leaves every field unset, for readExternal to fill.
     */
    public DeleteOperation()
        {
        }

    public DeleteOperation(String sService)
        {
        super(sService);
        }
    }
