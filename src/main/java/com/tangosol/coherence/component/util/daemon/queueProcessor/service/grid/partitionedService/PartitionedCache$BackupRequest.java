package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheRequest;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ListMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The changes that the primary owner committed to entries of a cache, sent to
 * the backup owners of their partitions; the answer to the client waits for
 * theirs.
 */
public class PartitionedCache$BackupRequest
        extends    DistributedCacheRequest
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
     * Property Changes
     *
     * The new value of each changed key, null if the entry was removed.
     */
    private Map __m_Changes;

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
        Map map = new HashMap();
        ExternalizableHelper.readMap(input, map, null);
        setChanges(map);
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        writeObject(output, getCacheName());
        ExternalizableHelper.writeMap(output, getChanges());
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

    public Map getChanges()
        {
        return __m_Changes;
        }

    public void setChanges(Map map)
        {
        __m_Changes = map;
        }
    }
