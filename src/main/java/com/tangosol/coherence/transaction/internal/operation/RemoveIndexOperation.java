package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Removes an index from a table.
 */
public class RemoveIndexOperation
        extends Operation
    {
    /**
     * Leaves every field unset; readExternal fills them.
     */
    public RemoveIndexOperation()
        {
        }

    public RemoveIndexOperation(String sService)
        {
        super(sService);
        }

    /**
     * The extractor that identifies the index to remove.
     */
    public void setValueExtractor(ValueExtractor extractor)
        {
        m_extractor = extractor;
        }

    public ValueExtractor getValueExtractor()
        {
        return m_extractor;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        // Reads after every base field, in the order writeExternal writes them.
        m_extractor = (ValueExtractor) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        ExternalizableHelper.writeObject(out, m_extractor);
        }

    // ----- data members ---------------------------------------------------

    private ValueExtractor m_extractor;
    }
