package com.tangosol.coherence.component.net.message;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;

/**
 * A poll whose result is the last response it took.
 */
public class RequestMessage$Poll
        extends    Poll
    {
    // Initializing constructor
    public RequestMessage$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return RequestMessage$Poll.class;
        }

    public void onResponse(Message msg)
        {
        // The result is set before the base handling runs, and each response replaces the last, so
        // the poll keeps the latest.
        setResult(msg);
        super.onResponse(msg);
        }
    }
