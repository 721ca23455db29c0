package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheKeyRequest;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.Binary;
import com.tangosol.util.ListMap;

import java.io.IOException;
import java.util.Map;

/**
 * A change that the primary owner committed to an entry, sent to the
 * partition's backup owners; the answer to the client waits for theirs.
 */
public class PartitionedCache$BackupRequest
        extends    DistributedCacheKeyRequest
    {
    // ---- Fields declarations ----

    /**
     * Property CacheName
     */
    private String __m_CacheName;

    /**
     * Property ClientResponse
     *
     * The answer to the client's request, sent once the backup owners have
     * answered.
     */
    private transient PartitionedCache$Response __m_ClientResponse;

    /**
     * Property Value
     *
     * The entry's new value, null if it was removed.
     */
    private Binary __m_Value;

    private static ListMap __mapChildren;

    static
        {
        __initStatic();
        }

    // Initializing constructor
    public PartitionedCache$BackupRequest(String sName, Component compParent, boolean fInit)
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
        setMessageType(61);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", PartitionedCache$BackupRequest$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$BackupRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public void run()
        {
        ((PartitionedCache) getService()).onBackupRequest(this);
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        setCacheName((String) readObject(input));
        setValue((Binary) readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        writeObject(output, getCacheName());
        writeObject(output, getValue());
        }

    public String getCacheName()
        {
        return __m_CacheName;
        }

    public void setCacheName(String sName)
        {
        __m_CacheName = sName;
        }

    public PartitionedCache$Response getClientResponse()
        {
        return __m_ClientResponse;
        }

    public void setClientResponse(PartitionedCache$Response msgResponse)
        {
        __m_ClientResponse = msgResponse;
        }

    public Binary getValue()
        {
        return __m_Value;
        }

    public void setValue(Binary binValue)
        {
        __m_Value = binValue;
        }
    }
