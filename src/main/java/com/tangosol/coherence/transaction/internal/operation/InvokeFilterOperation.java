package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Runs an entry processor against the entries that the predicate accepts.
 */
public class InvokeFilterOperation
        extends Operation
    {
    /**
     * Leaves every field unset; readExternal fills them.
     */
    public InvokeFilterOperation()
        {
        }

    public InvokeFilterOperation(String sService)
        {
        super(sService);
        }

    /**
     * Selects the entries that the processor runs against.
     */
    public void setPredicate(Filter filter)
        {
        m_filterPredicate = filter;
        }

    public Filter getPredicate()
        {
        return m_filterPredicate;
        }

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
        // The reads must follow the order of writeExternal: the base fields, then predicate, then
        // processor.
        m_filterPredicate = (Filter) ExternalizableHelper.readObject(in);
        m_processor       = (InvocableMap.EntryProcessor) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        // A null predicate or processor is written as null and read back as null.
        ExternalizableHelper.writeObject(out, m_filterPredicate);
        ExternalizableHelper.writeObject(out, m_processor);
        }

    // ----- data members ---------------------------------------------------

    private Filter                      m_filterPredicate;
    private InvocableMap.EntryProcessor m_processor;
    }
