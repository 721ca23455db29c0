package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;

import java.io.IOException;

/**
 * Asks the senior of a secured service to let the sender pass its checkpoint.
 */
public class ClusterService$ServiceSecureRequest
        extends    Message
    {
    private Object __m_RequestInfo;

    public ClusterService$ServiceSecureRequest(String sName, Component compParent, boolean fInit)
        {
        // The superclass is passed false so it does not initialize; __init then runs here, and
        // only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(132);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceSecureRequest.class;
        }

    /**
     * Every request gets a plain Response, whatever RequestInfo holds, so the sender is always let
     * through its checkpoint.
     */
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        Grid$Response  msg     = (Grid$Response) service.instantiateMessage("Response");
        msg.respondTo(this);
        service.send(msg);
        }

    /**
     * Reads exactly the one object that write sends; both sides must keep the same fields.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setRequestInfo(readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        writeObject(output, getRequestInfo());
        }

    public Object getRequestInfo()
        {
        return __m_RequestInfo;
        }

    public void setRequestInfo(Object o)
        {
        __m_RequestInfo = o;
        }
    }
