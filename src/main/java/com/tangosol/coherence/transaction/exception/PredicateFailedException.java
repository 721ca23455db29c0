package com.tangosol.coherence.transaction.exception;

/**
 * Thrown when a predicate rejects the current value of an entry.
 */
public class PredicateFailedException
        extends RuntimeException
    {
    /**
     * The message says which predicate failed, and for what entry.
     */
    public PredicateFailedException(String sMessage)
        {
        super(sMessage);
        }
    }
