package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;

import java.io.IOException;
import java.util.Map;

/**
 * A change of the sender's member configuration: the key, and the new value
 * or the removal.
 */
public class Grid$MemberConfigUpdate
        extends    Message
    {
    private Object __m_Key;

    private Object __m_Value;

    private boolean __m_Remove;

    public Grid$MemberConfigUpdate(String sName, Component compParent, boolean fInit)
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
        setMessageType(17);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$MemberConfigUpdate.class;
        }

    public void onReceived()
        {
        Grid service = getService();
        // Changes the map kept for the sending member's id, not this member's own map.
        Map  map     = service.getServiceMemberSet().ensureMemberConfigMap(getFromMember().getId());
        if (isRemove())
            {
            // On removal the value is ignored.
            map.remove(getKey());
            }
        else
            {
            map.put(getKey(), getValue());
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // Reads the key, the value, then the remove flag; this order must match write.
        setKey(readObject(input));
        setValue(readObject(input));
        setRemove(input.readBoolean());
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // Writes the value even for a removal, where it is null, so read always finds the same
        // three fields.
        writeObject(output, getKey());
        writeObject(output, getValue());
        output.writeBoolean(isRemove());
        }

    public Object getKey()
        {
        return __m_Key;
        }

    public void setKey(Object o)
        {
        __m_Key = o;
        }

    public Object getValue()
        {
        return __m_Value;
        }

    public void setValue(Object o)
        {
        __m_Value = o;
        }

    public boolean isRemove()
        {
        return __m_Remove;
        }

    public void setRemove(boolean f)
        {
        __m_Remove = f;
        }
    }
