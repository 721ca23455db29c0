package com.tangosol.coherence.transaction;

import java.io.Serializable;

/**
 * Identifies a transaction.
 */
public interface TransactionId
        extends Serializable
    {
    /**
     * Returns the numeric identifier of the transaction.
     */
    public long getId();
    }
