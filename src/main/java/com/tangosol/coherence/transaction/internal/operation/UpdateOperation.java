package com.tangosol.coherence.transaction.internal.operation;

/**
 * Replaces the value of a key if the predicate accepts the current value.
 */
public class UpdateOperation
        extends MutatingOperation
    {
    public UpdateOperation()
        {
        }

    /**
     * Leaves the predicate and value to MutatingOperation.
     */
    public UpdateOperation(String sService)
        {
        super(sService);
        }
    }
