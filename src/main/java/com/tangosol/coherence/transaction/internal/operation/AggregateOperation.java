package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Aggregates the entries that the predicate accepts; the result is under AGGREGATE_KEY.
 */
public class AggregateOperation
        extends Operation
    {
    /**
     * Leaves every field unset; readExternal fills them.
     */
    public AggregateOperation()
        {
        }

    public AggregateOperation(String sService)
        {
        super(sService);
        }

    /**
     * Selects the entries that are aggregated.
     */
    public void setPredicate(Filter filter)
        {
        m_filterPredicate = filter;
        }

    public Filter getPredicate()
        {
        return m_filterPredicate;
        }

    public void setEntryAggregator(InvocableMap.EntryAggregator aggregator)
        {
        m_aggregator = aggregator;
        }

    public InvocableMap.EntryAggregator getEntryAggregator()
        {
        return m_aggregator;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        // The reads must follow the order of writeExternal: the base fields, then predicate, then
        // aggregator.
        m_filterPredicate = (Filter) ExternalizableHelper.readObject(in);
        m_aggregator      = (InvocableMap.EntryAggregator) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        // A null predicate or aggregator is written as null and read back as null.
        ExternalizableHelper.writeObject(out, m_filterPredicate);
        ExternalizableHelper.writeObject(out, m_aggregator);
        }

    // ----- constants and data members -------------------------------------

    /**
     * The key of the aggregated result in the results.
     */
    public static final Object AGGREGATE_KEY = "$aggregate";

    private Filter                       m_filterPredicate;
    private InvocableMap.EntryAggregator m_aggregator;
    }
