package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Finds the keys whose entries the predicate accepts, within the partition set if one is given.
 */
public class KeySetOperation
        extends Operation
    {
    /**
     * Leaves every field unset; readExternal fills them.
     */
    public KeySetOperation()
        {
        }

    public KeySetOperation(String sService)
        {
        super(sService);
        }

    public void setPredicate(Filter filter)
        {
        m_filterPredicate = filter;
        }

    public Filter getPredicate()
        {
        return m_filterPredicate;
        }

    /**
     * A null partition set leaves the search unlimited by partition.
     */
    public void setPartitionSet(PartitionSet partitions)
        {
        m_partitions = partitions;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        // The reads must follow the order of writeExternal: the base fields, then predicate, then
        // partition set. EntrySetOperation reads its own field after these.
        m_filterPredicate = (Filter) ExternalizableHelper.readObject(in);
        m_partitions      = (PartitionSet) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        // A null predicate or partition set is written as null and read back as null.
        ExternalizableHelper.writeObject(out, m_filterPredicate);
        ExternalizableHelper.writeObject(out, m_partitions);
        }

    // ----- data members ---------------------------------------------------

    private Filter       m_filterPredicate;
    private PartitionSet m_partitions;
    }
