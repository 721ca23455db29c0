package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.distributedCacheRequest.KeySetRequest;
import com.tangosol.coherence.component.net.message.requestMessage.distributedCacheRequest.KeySetRequest$Poll;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ListMap;

import java.io.IOException;
import java.util.Map;

/**
 * Runs an entry processor against the entries of the keys, or those that the
 * filter selects (the key set is then empty), in the partitions named.
 */
public class PartitionedCache$InvokeAllRequest
        extends    KeySetRequest
    {
    // ---- Fields declarations ----

    /**
     * Property Filter
     */
    private Filter __m_Filter;

    /**
     * Property Partitions
     */
    private PartitionSet __m_Partitions;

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
    public PartitionedCache$InvokeAllRequest(String sName, Component compParent, boolean fInit)
        {
        // As in the other requests, false defers __init until this class's fields exist.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(63);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        // Polls of this request are KeySetRequest$Poll, registered once for all instances.
        __mapChildren.put("Poll", KeySetRequest$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$InvokeAllRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public void run()
        {
        ((PartitionedCache) getService()).onInvokeAllRequest(this);
        }

    /**
     * Fields are read in the order write puts them: the superclass's fields, then filter,
     * partitions and processor. A change to one method must be made in the other, or every later
     * field is misread.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        // Null when the keys select the entries. collectEntries reads the key set only in that
        // case.
        setFilter((Filter) readObject(input));
        setPartitions((PartitionSet) readObject(input));
        setProcessor((InvocableMap.EntryProcessor) readObject(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        // Written even when null, so the reader always finds three objects after the superclass's
        // fields.
        writeObject(output, getFilter());
        writeObject(output, getPartitions());
        writeObject(output, getProcessor());
        }

    public Filter getFilter()
        {
        return __m_Filter;
        }

    public void setFilter(Filter filter)
        {
        __m_Filter = filter;
        }

    public PartitionSet getPartitions()
        {
        return __m_Partitions;
        }

    public void setPartitions(PartitionSet parts)
        {
        __m_Partitions = parts;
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
