package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;

/**
 * Tells the service that the cluster knows a new service.
 */
public class Grid$NotifyServiceAnnounced
        extends    Message
    {
    /**
     * Transient, so Java serialization skips the name. There is no onReceived override here, so
     * receipt uses the inherited handling.
     */
    private transient String __m_NotifyServiceName;

    public Grid$NotifyServiceAnnounced(String sName, Component compParent, boolean fInit)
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
        setMessageType(4);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$NotifyServiceAnnounced.class;
        }

    public String getNotifyServiceName()
        {
        return __m_NotifyServiceName;
        }

    public void setNotifyServiceName(String s)
        {
        __m_NotifyServiceName = s;
        }
    }
