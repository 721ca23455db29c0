package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * A change of an entry, sent by its primary owner to the member whose
 * listener of the cache selected it.
 */
public class PartitionedCache$MapEventMessage
        extends    Message
    {
    // ---- Fields declarations ----

    private long   __m_CacheId;
    private int    __m_EventId;
    private Object __m_Key;
    private Object __m_NewValue;
    private Object __m_OldValue;

    /**
     * Property RegistrationId
     *
     * The listener registration that selected the change.
     */
    private long   __m_RegistrationId;

    // Initializing constructor
    public PartitionedCache$MapEventMessage(String sName, Component compParent, boolean fInit)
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
        setMessageType(64);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$MapEventMessage.class;
        }

    /**
     * Handled on receipt through onReceived, not through run like the requests here.
     */
    public void onReceived()
        {
        ((PartitionedCache) getService()).onMapEvent(this);
        }

    /**
     * No superclass fields are read or written. The order is cache id, registration id, event id,
     * key, old value, new value, and it must match write field for field.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // The cache id and registration id tell the receiver which cache and which listener
        // registration the change is for.
        setCacheId(ExternalizableHelper.readLong(input));
        setRegistrationId(ExternalizableHelper.readLong(input));
        setEventId(ExternalizableHelper.readInt(input));
        setKey(readObject(input));
        setOldValue(readObject(input));
        setNewValue(readObject(input));
        }

    /**
     * The longs and the int go first, through ExternalizableHelper, and the three objects follow.
     * A change here must be made in read too.
     */
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeLong(output, getCacheId());
        ExternalizableHelper.writeLong(output, getRegistrationId());
        ExternalizableHelper.writeInt(output, getEventId());
        writeObject(output, getKey());
        writeObject(output, getOldValue());
        writeObject(output, getNewValue());
        }

    public long getCacheId()
        {
        return __m_CacheId;
        }

    public void setCacheId(long lId)
        {
        __m_CacheId = lId;
        }

    public int getEventId()
        {
        return __m_EventId;
        }

    public void setEventId(int nId)
        {
        __m_EventId = nId;
        }

    public Object getKey()
        {
        return __m_Key;
        }

    public void setKey(Object oKey)
        {
        __m_Key = oKey;
        }

    public Object getNewValue()
        {
        return __m_NewValue;
        }

    public void setNewValue(Object oValue)
        {
        __m_NewValue = oValue;
        }

    public Object getOldValue()
        {
        return __m_OldValue;
        }

    public void setOldValue(Object oValue)
        {
        __m_OldValue = oValue;
        }

    public long getRegistrationId()
        {
        return __m_RegistrationId;
        }

    public void setRegistrationId(long lId)
        {
        __m_RegistrationId = lId;
        }
    }
