package com.tangosol.coherence.component.net.message.requestMessage.distributedCacheRequest;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.DistributedCacheRequest;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ImmutableArrayList;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A request about a set of keys of one cache.
 */
public abstract class KeySetRequest
        extends    DistributedCacheRequest
    {
    // ---- Fields declarations ----

    /**
     * Property KeySet
     */
    private Set __m_KeySet;

    // Initializing constructor
    public KeySetRequest(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    public static Class get_CLASS()
        {
        return KeySetRequest.class;
        }

    /**
     * Check whether the keys are sent in an order that the reader keeps.
     */
    public boolean isKeySetSorted()
        {
        // Always false here, so read() builds a HashSet. A subclass that returns true gets the set
        // from an ImmutableArrayList of the keys instead.
        return false;
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        // The count comes before the keys, as write() puts it. A negative count makes the array
        // allocation throw NegativeArraySizeException.
        Object[] aoKey = new Object[ExternalizableHelper.readInt(input)];
        for (int i = 0; i < aoKey.length; i++)
            {
            aoKey[i] = readObject(input);
            }
        // Duplicate keys in the stream collapse into one entry in the HashSet.
        setKeySet(isKeySetSorted() ? new ImmutableArrayList(aoKey).getSet() : new HashSet(Arrays.asList(aoKey)));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        Set setKey = getKeySet();
        // The size is written before the keys, so the set must not change while it is written or
        // the count read back will not match.
        ExternalizableHelper.writeInt(output, setKey.size());
        for (Iterator iter = setKey.iterator(); iter.hasNext(); )
            {
            writeObject(output, iter.next());
            }
        }

    public Set getKeySet()
        {
        return __m_KeySet;
        }

    public void setKeySet(Set setKey)
        {
        __m_KeySet = setKey;
        }
    }
