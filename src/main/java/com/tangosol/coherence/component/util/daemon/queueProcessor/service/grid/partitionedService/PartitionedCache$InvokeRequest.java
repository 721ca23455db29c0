package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheKeyRequest;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheKeyRequest$Poll;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ListMap;

import java.io.IOException;
import java.util.Map;

/**
 * Runs an entry processor against the entry of a key on its primary owner.
 */
public class PartitionedCache$InvokeRequest
        extends    DistributedCacheKeyRequest
    {
    // ---- Fields declarations ----

    /**
     * Property Processor
     */
    private InvocableMap.EntryProcessor __m_Processor;

    private static ListMap __mapChildren;

    static
        {
        __initStatic();
        }

    // Initializing constructor
    public PartitionedCache$InvokeRequest(String sName, Component compParent, boolean fInit)
        {
        // False defers __init until this class's fields exist; it runs once, only when fInit is
        // true.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(60);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        // Polls of this request are DistributedCacheKeyRequest$Poll, shared by all instances.
        __mapChildren.put("Poll", DistributedCacheKeyRequest$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$InvokeRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public void run()
        {
        ((PartitionedCache) getService()).onInvokeRequest(this);
        }

    /**
     * The superclass's fields come first, then the processor, matching write. Reordering either
     * method misreads the stream.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        setProcessor((InvocableMap.EntryProcessor) readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        writeObject(output, getProcessor());
        }

    public InvocableMap.EntryProcessor getProcessor()
        {
        return __m_Processor;
        }

    public void setProcessor(InvocableMap.EntryProcessor agent)
        {
        __m_Processor = agent;
        }
    }
