package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A TransactionId holding a long id whose upper 32 bits name the block it was allocated from.
 */
public class SimpleXid
        implements TransactionId, ExternalizableLite
    {
    public SimpleXid()
        {
        }

    public SimpleXid(long lId)
        {
        m_lId = lId;
        }

    public long getId()
        {
        return m_lId;
        }

    /**
     * Return the upper 32 bits of the id.
     */
    public long getBlockId()
        {
        // Unsigned shift: for the id 0x0000000500000003, the block is 5, never negative even when
        // the top bit is set.
        return m_lId >>> 32;
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        return o instanceof SimpleXid && ((SimpleXid) o).m_lId == m_lId;
        }

    public int hashCode()
        {
        // Folds the upper half into the lower half, as Long.hashCode does; ids that differ only in
        // their block still hash differently.
        return (int) (m_lId ^ (m_lId >>> 32));
        }

    public String toString()
        {
        return "SimpleXid{" + m_lId + '}';
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // Must mirror writeExternal: a single long, read with the same helper.
        m_lId = ExternalizableHelper.readLong(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeLong(out, m_lId);
        }

    // ----- data members ---------------------------------------------------

    private long m_lId;
    }
