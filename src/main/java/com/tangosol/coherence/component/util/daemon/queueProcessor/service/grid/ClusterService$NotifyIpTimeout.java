package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

import java.net.InetAddress;

/**
 * Tells the service that an address could not be reached.
 */
public class ClusterService$NotifyIpTimeout
        extends    Message
    {
    /**
     * Transient: the address is set within this member and is not part of the serialized form.
     */
    private transient InetAddress __m_TimedOutAddress;

    public ClusterService$NotifyIpTimeout(String sName, Component compParent, boolean fInit)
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
        setMessageType(119);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$NotifyIpTimeout.class;
        }

    public void onReceived()
        {
        ((ClusterService) getService()).onNotifyIpTimeout(getTimedOutAddress());
        }

    public InetAddress getTimedOutAddress()
        {
        return __m_TimedOutAddress;
        }

    public void setTimedOutAddress(InetAddress addr)
        {
        __m_TimedOutAddress = addr;
        }
    }
