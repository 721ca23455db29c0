package com.tangosol.coherence.transaction.exception;

/**
 * Thrown when a closed connection is used.
 */
public class ConnectionClosedException
        extends RuntimeException
    {
    /**
     * The message names the closed connection that was used.
     */
    public ConnectionClosedException(String sMessage)
        {
        super(sMessage);
        }
    }
