package com.tangosol.coherence.component.net.message.requestMessage.distributedCacheRequest;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage$Poll;

/**
 * The poll of a key set request; its result is the response.
 */
public class KeySetRequest$Poll
        extends    RequestMessage$Poll
    {
    // Initializing constructor
    public KeySetRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        // Passes fInit through, so the parent constructor runs __init; this class adds no fields
        // to set up first.
        super(sName, compParent, fInit);
        }

    public static Class get_CLASS()
        {
        return KeySetRequest$Poll.class;
        }
    }
