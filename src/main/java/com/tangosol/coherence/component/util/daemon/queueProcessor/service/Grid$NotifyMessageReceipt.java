package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * Tells the service that one of its messages has been sent.
 */
public class Grid$NotifyMessageReceipt
        extends    Message
    {
    /**
     * Transient, so Java serialization skips the sent message.
     */
    private transient Message __m_Message;

    public Grid$NotifyMessageReceipt(String sName, Component compParent, boolean fInit)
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
        setMessageType(9);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$NotifyMessageReceipt.class;
        }

    /**
     * Calls onSent on the message this notice carries. That message must be set, or receipt throws
     * a NullPointerException.
     */
    public void onReceived()
        {
        getMessage().onSent();
        }

    public Message getMessage()
        {
        return __m_Message;
        }

    public void setMessage(Message msg)
        {
        __m_Message = msg;
        }
    }
