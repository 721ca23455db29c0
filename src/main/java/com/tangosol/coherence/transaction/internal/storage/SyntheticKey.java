package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The key of a row: a long holding (partition << 40) | index of the row in the partition.
 */
public class SyntheticKey
        implements PartitionIdentity, ExternalizableLite
    {
    public SyntheticKey()
        {
        }

    public SyntheticKey(long lKey)
        {
        m_lKey = lKey;
        }

    /**
     * The index must be from 0 to 2^40 - 1. Any other value would change the partition bits,
     * because nothing masks it.
     */
    public SyntheticKey(int nPartition, long lIndex)
        {
        m_lKey = ((long) nPartition << INDEX_BITS) | lIndex;
        }

    public long getKey()
        {
        return m_lKey;
        }

    public int getPartition()
        {
        return getPartition(m_lKey);
        }

    /**
     * Return the partition packed in the key.
     */
    public static int getPartition(long lKey)
        {
        // An unsigned shift, so the top bits come back as the partition.
        return (int) (lKey >>> INDEX_BITS);
        }

    /**
     * Return the index packed in the key.
     */
    public static long getIndex(long lKey)
        {
        return lKey & INDEX_MASK;
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        return o instanceof SyntheticKey && ((SyntheticKey) o).m_lKey == m_lKey;
        }

    /**
     * Folds the high half into the low, so keys that differ only in the partition still hash
     * apart.
     */
    public int hashCode()
        {
        return (int) (m_lKey ^ (m_lKey >>> 32));
        }

    public String toString()
        {
        return "SyntheticKey{partition=" + getPartition(m_lKey) + ", index=" + getIndex(m_lKey) + '}';
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        m_lKey = ExternalizableHelper.readLong(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeLong(out, m_lKey);
        }

    // ----- constants and data members -------------------------------------

    private static final int  INDEX_BITS = 40;
    private static final long INDEX_MASK = (1L << INDEX_BITS) - 1;

    private long m_lKey;
    }
