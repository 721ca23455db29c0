package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * The id of a service name, from the senior; -1 if the sender is not the
 * senior.
 */
public class ClusterService$ServiceUpdateResponse
        extends    Message
    {
    private int __m_ServiceId;

    private String __m_ServiceName;

    private String __m_ServiceType;

    public ClusterService$ServiceUpdateResponse(String sName, Component compParent, boolean fInit)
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
        setMessageType(131);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceUpdateResponse.class;
        }

    /**
     * Reads in the order write sends: id, then name, then type. Changing one side alone would make
     * the other misread the stream.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setServiceId(ExternalizableHelper.readInt(input));
        // The cast throws ClassCastException if the object in the stream is not a String.
        setServiceName((String) readObject(input));
        setServiceType((String) readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // The id goes out as a plain int, so the -1 of a member that is not the senior travels
        // like any other id.
        ExternalizableHelper.writeInt(output, getServiceId());
        writeObject(output, getServiceName());
        writeObject(output, getServiceType());
        }

    public int getServiceId()
        {
        return __m_ServiceId;
        }

    public void setServiceId(int n)
        {
        __m_ServiceId = n;
        }

    public String getServiceName()
        {
        return __m_ServiceName;
        }

    public void setServiceName(String s)
        {
        __m_ServiceName = s;
        }

    public String getServiceType()
        {
        return __m_ServiceType;
        }

    public void setServiceType(String s)
        {
        __m_ServiceType = s;
        }
    }
