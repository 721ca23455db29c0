package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * The answer to a cache request: the result, the exception that the request
 * failed with, or a note that it must be sent again to the key's owner.
 */
public class PartitionedCache$Response
        extends    Grid$Response
    {
    // ---- Fields declarations ----

    public static final int RESULT_SUCCESS = 0;
    /**
     * RESULT_RETRY tells the requester to send the request again to the key's owner, not to treat
     * it as failed.
     */
    public static final int RESULT_RETRY   = 1;
    public static final int RESULT_FAILURE = 2;

    /**
     * Property Partitions
     *
     * The partitions that the answering member served, where the request
     * named partitions.
     */
    private PartitionSet __m_Partitions;

    /**
     * Property ResultCode
     */
    private int __m_ResultCode;

    // Initializing constructor
    public PartitionedCache$Response(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$Response.class;
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        // The superclass's fields come first, then the result code, then the partitions, matching
        // write.
        setResultCode(ExternalizableHelper.readInt(input));
        setPartitions((PartitionSet) readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        ExternalizableHelper.writeInt(output, getResultCode());
        writeObject(output, getPartitions());
        }

    public PartitionSet getPartitions()
        {
        return __m_Partitions;
        }

    public void setPartitions(PartitionSet parts)
        {
        __m_Partitions = parts;
        }

    /**
     * A response whose code was never set reads as RESULT_SUCCESS, since the field starts at 0.
     */
    public int getResultCode()
        {
        return __m_ResultCode;
        }

    public void setResultCode(int nCode)
        {
        __m_ResultCode = nCode;
        }
    }
