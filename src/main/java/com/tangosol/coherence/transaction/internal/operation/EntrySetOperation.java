package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.coherence.transaction.internal.ComparatorWrapper;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Finds the entries that the predicate accepts, within the partition set if one is given.
 */
public class EntrySetOperation
        extends KeySetOperation
    {
    /**
     * Leaves every field unset; readExternal fills them.
     */
    public EntrySetOperation()
        {
        }

    public EntrySetOperation(String sService)
        {
        super(sService);
        }

    /**
     * The comparator travels with the operation; a null one is written as null.
     */
    public void setComparator(ComparatorWrapper comparator)
        {
        m_comparator = comparator;
        }

    public ComparatorWrapper getComparator()
        {
        return m_comparator;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // Reads after every KeySetOperation field, in the order writeExternal writes them, so the
        // comparator comes last.
        super.readExternal(in);
        m_comparator = (ComparatorWrapper) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        ExternalizableHelper.writeObject(out, m_comparator);
        }

    // ----- data members ---------------------------------------------------

    private ComparatorWrapper m_comparator;
    }
