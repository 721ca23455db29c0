package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.InvocableMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Runs an entry processor against the entries of the keys.
 */
public class InvokeKeyOperation
        extends Operation
    {
    /**
     * Leaves every field unset; readExternal fills them.
     */
    public InvokeKeyOperation()
        {
        }

    public InvokeKeyOperation(String sService)
        {
        super(sService);
        }

    /**
     * Runs against the entry of each key of the operation.
     */
    public void setEntryProcessor(InvocableMap.EntryProcessor processor)
        {
        m_processor = processor;
        }

    public InvocableMap.EntryProcessor getEntryProcessor()
        {
        return m_processor;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        // Reads after every base field, in the order writeExternal writes them.
        m_processor = (InvocableMap.EntryProcessor) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        ExternalizableHelper.writeObject(out, m_processor);
        }

    // ----- data members ---------------------------------------------------

    private InvocableMap.EntryProcessor m_processor;
    }
