package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.io.ExternalizableLite;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes the versions of rows.
 */
public interface Storage
    {
    /**
     * Return the value stored under the xid key, which may be NIL for a deleted row.
     */
    public Object read(TableInfo info, Object oXidKey);

    /**
     * Return true if a version of the row is stored under the key.
     */
    public boolean contains(TableInfo info, XidSyntheticKey key);

    /**
     * Store the value under the key, with the version the write depends on.
     */
    public void write(TableInfo info, XidSyntheticKey key, Object oValue, long lVersion);

    // ----- inner class Nil ------------------------------------------------

    /**
     * The marker of a deleted or absent row; every Nil equals every other.
     */
    public static class Nil
            implements ExternalizableLite
        {
        public boolean equals(Object o)
            {
            return o instanceof Nil;
            }

        public int hashCode()
            {
            // A constant hash, consistent with equals, since all Nils are equal.
            return 0x4E494C;
            }

        public String toString()
            {
            return "NIL";
            }

        public void readExternal(DataInput in)
                throws IOException
            {
            }

        public void writeExternal(DataOutput out)
                throws IOException
            {
            }
        }

    // ----- constants ------------------------------------------------------

    /**
     * The value of a deleted or absent row.
     */
    public static final Object NIL = new Nil();
    }
