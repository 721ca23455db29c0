package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A key that stands for a whole partition.
 */
public class FixedPartitionKey
        implements PartitionIdentity, ExternalizableLite
    {
    public FixedPartitionKey()
        {
        }

    /**
     * Schema.getPartitionSetKeys makes one key per partition, always with index 0.
     */
    public FixedPartitionKey(int nPartition, int nIndex)
        {
        m_nPartition = nPartition;
        m_nIndex     = nIndex;
        }

    public int getPartition()
        {
        return m_nPartition;
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        if (o instanceof FixedPartitionKey)
            {
            FixedPartitionKey that = (FixedPartitionKey) o;

            return m_nPartition == that.m_nPartition && m_nIndex == that.m_nIndex;
            }
        return false;
        }

    public int hashCode()
        {
        // For example, partition 2 and index 0 give 62.
        return m_nPartition * 31 + m_nIndex;
        }

    public String toString()
        {
        return "FixedPartitionKey{partition=" + m_nPartition + ", index=" + m_nIndex + '}';
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // The read order must match the write order below: partition first, then index.
        m_nPartition = ExternalizableHelper.readInt(in);
        m_nIndex     = ExternalizableHelper.readInt(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeInt(out, m_nPartition);
        ExternalizableHelper.writeInt(out, m_nIndex);
        }

    // ----- data members ---------------------------------------------------

    private int m_nPartition;
    private int m_nIndex;
    }
