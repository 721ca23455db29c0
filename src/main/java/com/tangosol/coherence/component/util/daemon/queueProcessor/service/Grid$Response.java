package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;

import java.io.IOException;

/**
 * A response that carries a result.
 */
public class Grid$Response
        extends    Message
    {
    private Object __m_Result;

    public Grid$Response(String sName, Component compParent, boolean fInit)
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
        setMessageType(10);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$Response.class;
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // read must consume exactly what write produces, in the same order: here a single object,
        // the result. A field added to one side must be added to the other.
        setResult(readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        writeObject(output, getResult());
        }

    public Object getResult()
        {
        return __m_Result;
        }

    public void setResult(Object o)
        {
        __m_Result = o;
        }
    }
