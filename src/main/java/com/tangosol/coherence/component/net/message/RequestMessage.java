package com.tangosol.coherence.component.net.message;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * A message that asks its addressees for a response, which its poll
 * collects.
 */
public abstract class RequestMessage
        extends    Message
    {
    // Initializing constructor
    public RequestMessage(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        // Returns the class literal, so there is no Class.forName lookup and no
        // NoClassDefFoundError path.
        return RequestMessage.class;
        }
    }
