package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.Base;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The key of a row's version written by one transaction.
 */
public class XidSyntheticKey
        implements PartitionIdentity, ExternalizableLite
    {
    /**
     * Needed to read an instance back through readExternal.
     */
    public XidSyntheticKey()
        {
        }

    public XidSyntheticKey(SyntheticKey key, TransactionId xid)
        {
        // Only the long of the SyntheticKey is kept; toString and getPartition work from it.
        m_lKey = key.getKey();
        m_xid  = xid;
        }

    /**
     * Return the long of the row's SyntheticKey.
     */
    public long getKey()
        {
        return m_lKey;
        }

    public TransactionId getXid()
        {
        return m_xid;
        }

    public int getPartition()
        {
        // The partition comes from the key's long alone, so every version of a row lands in the
        // row's partition.
        return SyntheticKey.getPartition(m_lKey);
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        if (o instanceof XidSyntheticKey)
            {
            XidSyntheticKey that = (XidSyntheticKey) o;

            return m_lKey == that.m_lKey && Base.equals(m_xid, that.m_xid);
            }
        return false;
        }

    public int hashCode()
        {
        // Folds the long like Long.hashCode; a null xid adds 0. Example: key 0x100000002 folds to
        // 0x100000002 ^ 0x1 = 3, giving 3 * 31 = 93 plus the xid hash.
        return (int) (m_lKey ^ (m_lKey >>> 32)) * 31 + (m_xid == null ? 0 : m_xid.hashCode());
        }

    public String toString()
        {
        return getClass().getSimpleName() + "{key=" + new SyntheticKey(m_lKey) + ", xid=" + m_xid + '}';
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // Must read in the order and format that writeExternal writes.
        m_lKey = ExternalizableHelper.readLong(in);
        m_xid  = (TransactionId) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeLong(out, m_lKey);
        ExternalizableHelper.writeObject(out, m_xid);
        }

    // ----- data members ---------------------------------------------------

    private long          m_lKey;
    private TransactionId m_xid;
    }
