package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts the rows visible to a transaction; the result is under AggregateOperation.AGGREGATE_KEY.
 */
public class SizeOperation
        extends Operation
    {
    public SizeOperation()
        {
        }

    public SizeOperation(String sService)
        {
        super(sService);
        }

    /**
     * Set the synthetic keys of the rows the current transaction wrote; null means none.
     */
    public void setCurrentXidSynKeys(Set setKeys)
        {
        m_setCurrentXidSynKeys = setKeys == null ? new HashSet() : setKeys;
        }

    public Set getCurrentXidSynKeys()
        {
        return m_setCurrentXidSynKeys;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // Fields follow the superclass's in the stream, in the same order writeExternal writes
        // them.
        super.readExternal(in);
        // Reads into the existing set, so its keys are added to any already there.
        ExternalizableHelper.readCollection(in, m_setCurrentXidSynKeys, null);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        ExternalizableHelper.writeCollection(out, m_setCurrentXidSynKeys);
        }

    // ----- data members ---------------------------------------------------

    private Set m_setCurrentXidSynKeys = new HashSet();
    }
