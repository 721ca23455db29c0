package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.coherence.transaction.internal.ComparatorWrapper;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Adds an index to a table.
 */
public class AddIndexOperation
        extends Operation
    {
    /**
     * Leaves every field unset; readExternal fills them.
     */
    public AddIndexOperation()
        {
        }

    public AddIndexOperation(String sService)
        {
        super(sService);
        }

    public void setValueExtractor(ValueExtractor extractor)
        {
        m_extractor = extractor;
        }

    public ValueExtractor getValueExtractor()
        {
        return m_extractor;
        }

    /**
     * Whether the index is ordered.
     */
    public void setOrdered(boolean fOrdered)
        {
        m_fOrdered = fOrdered;
        }

    public boolean isOrdered()
        {
        return m_fOrdered;
        }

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
        super.readExternal(in);
        // The reads must follow the order of writeExternal: the base fields, then extractor,
        // ordered flag and comparator. Changing one side alone breaks reading.
        m_extractor  = (ValueExtractor) ExternalizableHelper.readObject(in);
        m_fOrdered   = in.readBoolean();
        m_comparator = (ComparatorWrapper) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        // The extractor or comparator may be null; writeObject and readObject carry a null.
        ExternalizableHelper.writeObject(out, m_extractor);
        out.writeBoolean(m_fOrdered);
        ExternalizableHelper.writeObject(out, m_comparator);
        }

    // ----- data members ---------------------------------------------------

    private ValueExtractor    m_extractor;
    private boolean           m_fOrdered;
    private ComparatorWrapper m_comparator;
    }
