package com.tangosol.coherence.transaction.internal.storage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An XidSyntheticKey held in an index, which also tells whether its row version is a deletion.
 */
public class IndexedXidSyntheticKey
        extends XidSyntheticKey
    {
    public IndexedXidSyntheticKey()
        {
        }

    /**
     * Copies the key and xid of an existing XidSyntheticKey and adds the deletion flag.
     */
    public IndexedXidSyntheticKey(XidSyntheticKey key, boolean fDeleted)
        {
        super(new SyntheticKey(key.getKey()), key.getXid());
        m_fDeleted = fDeleted;
        }

    /**
     * Return true if the value of this row version is the NIL marker.
     */
    public boolean isEntryDeleted()
        {
        return m_fDeleted;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // The flag follows the superclass's fields, so the read order must match writeExternal.
        super.readExternal(in);
        m_fDeleted = in.readBoolean();
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        out.writeBoolean(m_fDeleted);
        }

    // ----- data members ---------------------------------------------------

    private boolean m_fDeleted;
    }
