package com.tangosol.coherence.transaction.internal.operation;

/**
 * Undoes the writes of a transaction.
 */
public class RollbackOperation
        extends Operation
    {
    /**
     * Leaves the service unset; the other constructor names it.
     */
    public RollbackOperation()
        {
        }

    public RollbackOperation(String sService)
        {
        super(sService);
        }
    }
