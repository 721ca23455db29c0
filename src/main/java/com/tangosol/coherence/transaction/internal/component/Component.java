package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;

/**
 * One step of the processing of a message.
 */
public interface Component
    {
    /**
     * Process the message and return the message that carries the outcome.
     */
    public Message invoke(Message msg);
    }
