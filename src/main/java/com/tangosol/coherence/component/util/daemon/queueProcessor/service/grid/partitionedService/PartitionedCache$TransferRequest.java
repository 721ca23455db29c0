package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$TransferRequest;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

/**
 * The transfer of one partition's entries of one cache; CacheId 0 moves only
 * the ownership of a partition of a service with no cache.
 */
public class PartitionedCache$TransferRequest
        extends    PartitionedService$TransferRequest
    {
    // ---- Fields declarations ----

    /**
     * Property CacheId
     */
    private long __m_CacheId;

    /**
     * Property CacheName
     */
    private String __m_CacheName;

    /**
     * Property Resource
     *
     * The entries, as Map.Entry objects of binary keys and values.
     */
    private Object[] __m_Resource;

    // Initializing constructor
    public PartitionedCache$TransferRequest(String sName, Component compParent, boolean fInit)
        {
        // Passing false keeps the base constructor from running __init, so __init runs once here
        // and only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$TransferRequest.class;
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // The read order must match write exactly: base fields, cache id, cache name, entry count,
        // then key and value for each entry.
        super.read(input);
        setCacheId(ExternalizableHelper.readLong(input));
        setCacheName((String) readObject(input));
        // The count comes first; zero gives an empty array, which is what a transfer carrying only
        // ownership (CacheId 0) sends.
        Object[] aEntry = new Object[ExternalizableHelper.readInt(input)];
        for (int i = 0; i < aEntry.length; i++)
            {
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching write.
            aEntry[i] = new AbstractMap.SimpleImmutableEntry(readObject(input), readObject(input));
            }
        setResource(aEntry);
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        ExternalizableHelper.writeLong(output, getCacheId());
        writeObject(output, getCacheName());
        // This needs a non-null array of Map.Entry objects; transfer always sets at least an empty
        // array.
        Object[] aEntry = getResource();
        ExternalizableHelper.writeInt(output, aEntry.length);
        for (int i = 0; i < aEntry.length; i++)
            {
            Map.Entry entry = (Map.Entry) aEntry[i];
            writeObject(output, entry.getKey());
            writeObject(output, entry.getValue());
            }
        }

    public long getCacheId()
        {
        return __m_CacheId;
        }

    public void setCacheId(long lId)
        {
        __m_CacheId = lId;
        }

    public String getCacheName()
        {
        return __m_CacheName;
        }

    public void setCacheName(String sName)
        {
        __m_CacheName = sName;
        }

    public Object[] getResource()
        {
        return __m_Resource;
        }

    public void setResource(Object[] aEntry)
        {
        __m_Resource = aEntry;
        }
    }
