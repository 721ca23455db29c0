package com.tangosol.coherence.transaction.internal.operation;

/**
 * Commits the writes of a transaction: phase 2 of a commit.
 */
public class CommitOperation
        extends Operation
    {
    /**
     * Leaves every field unset, for readExternal to fill.
     */
    public CommitOperation()
        {
        }

    public CommitOperation(String sService)
        {
        super(sService);
        }
    }
