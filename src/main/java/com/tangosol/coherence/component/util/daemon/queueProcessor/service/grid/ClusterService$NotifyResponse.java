package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.Continuation;

/**
 * Runs a continuation on the service thread.
 */
public class ClusterService$NotifyResponse
        extends    Message
    {
    /**
     * Transient: the continuation is set within this member and is not serialized.
     */
    private transient Continuation __m_Continuation;

    public ClusterService$NotifyResponse(String sName, Component compParent, boolean fInit)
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
        setMessageType(121);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NotifyResponse.class;
        }

    public void onReceived()
        {
        // The continuation is run on the service thread with a null result; a message without a
        // continuation throws NullPointerException here.
        getContinuation().proceed(null);
        }

    public Continuation getContinuation()
        {
        return __m_Continuation;
        }

    public void setContinuation(Continuation continuation)
        {
        __m_Continuation = continuation;
        }
    }
