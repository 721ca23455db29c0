package com.tangosol.coherence.component.net.message.requestMessage;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * A request about entries of one cache of a partitioned cache service; the
 * member that receives it runs it.
 */
public abstract class DistributedCacheRequest
        extends    RequestMessage
    {
    // ---- Fields declarations ----

    /**
     * Property CacheId
     */
    private long __m_CacheId;

    // Initializing constructor
    public DistributedCacheRequest(String sName, Component compParent, boolean fInit)
        {
        // Passes fInit through, so __init runs in the parent constructor.
        super(sName, compParent, fInit);
        }

    public static Class get_CLASS()
        {
        return DistributedCacheRequest.class;
        }

    public void onReceived()
        {
        // The request runs at once, inside onReceived, on whatever thread delivers the message.
        run();
        }

    /**
     * Carry out the request on the member that received it.
     */
    public abstract void run();

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // Subclasses call this first in read(), as they call write() first in write(), so the
        // cache id always leads the body.
        setCacheId(ExternalizableHelper.readLong(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeLong(output, getCacheId());
        }

    public String getDescription()
        {
        // Subclasses may add their own fields after this.
        return "CacheId=" + getCacheId();
        }

    public long getCacheId()
        {
        return __m_CacheId;
        }

    public void setCacheId(long lId)
        {
        __m_CacheId = lId;
        }
    }
