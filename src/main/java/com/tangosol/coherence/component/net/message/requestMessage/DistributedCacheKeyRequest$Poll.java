package com.tangosol.coherence.component.net.message.requestMessage;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage$Poll;

/**
 * The poll of a key request; its result is the response.
 */
public class DistributedCacheKeyRequest$Poll
        extends    RequestMessage$Poll
    {
    // Initializing constructor
    public DistributedCacheKeyRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        // Passes fInit through, so the parent constructor runs __init; this class adds no fields
        // to set up first.
        super(sName, compParent, fInit);
        }

    public static Class get_CLASS()
        {
        return DistributedCacheKeyRequest$Poll.class;
        }
    }
