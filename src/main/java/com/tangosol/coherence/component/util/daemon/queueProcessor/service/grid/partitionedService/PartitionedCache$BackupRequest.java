package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ListMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The changes that the primary owner committed to entries while it carried
 * out a request, sent to the backup owners of their partitions; the answer
 * to the request waits for theirs.
 */
public class PartitionedCache$BackupRequest
        extends    RequestMessage
    {
    // ---- Fields declarations ----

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
     * By cache id, the new value of each changed key, null if the entry was
     * removed.
     */
    private Map __m_Changes;

    /**
     * Child component classes, by name.
     */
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
        // Registers the Poll child under the name "Poll" so that it can be instantiated by that
        // name.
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

    /**
     * The receiving service applies the changes to its backup storage.
     */
    public void onReceived()
        {
        ((PartitionedCache) getService()).onBackupRequest(this);
        }

    /**
     * The client response is transient, so the receiver never gets one. Only the changes arrive,
     * in a new HashMap.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        Map map = new HashMap();
        ExternalizableHelper.readMap(input, map, null);
        setChanges(map);
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // Only the changes are written. The client response stays with the sender.
        ExternalizableHelper.writeMap(output, getChanges());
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
