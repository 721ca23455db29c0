package com.tangosol.coherence.transaction.internal;

/**
* Carries out the operation of a message and returns the message with its
* results.
*/
public interface Endpoint
    {
    public Object dispatch(Message msg);
    }
