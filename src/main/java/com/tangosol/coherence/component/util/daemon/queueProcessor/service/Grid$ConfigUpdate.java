package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A change of the service configuration, sent by the senior member.
 */
public class Grid$ConfigUpdate
        extends    Message
    {
    // ---- Fields declarations ----

    /**
     * Property ConfigMap
     *
     * The changed keys and their new values.
     */
    private Map __m_ConfigMap;

    public Grid$ConfigUpdate(String sName, Component compParent, boolean fInit)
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
        setMessageType(16);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$ConfigUpdate.class;
        }

    /**
     * Hands the received map straight to the service, so the service sees the same map object this
     * message holds.
     */
    public void onReceived()
        {
        getService().onServiceConfigUpdate(getConfigMap());
        }

    /**
     * Always reads into a new HashMap, so a received update never shares a map with an earlier
     * message. It must read exactly what write produces.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        Map map = new HashMap();
        ExternalizableHelper.readMap(input, map, null);
        setConfigMap(map);
        }

    /**
     * Writes only the config map; read must mirror this layout.
     */
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeMap(output, getConfigMap());
        }

    public Map getConfigMap()
        {
        return __m_ConfigMap;
        }

    public void setConfigMap(Map map)
        {
        __m_ConfigMap = map;
        }
    }
