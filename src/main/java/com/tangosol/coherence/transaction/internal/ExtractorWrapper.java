package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.Base;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Wraps a user extractor for one table so that it extracts null from deleted rows.
 */
public class ExtractorWrapper
        implements ValueExtractor, ExternalizableLite
    {
    /**
     * Needed so that readExternal can fill an instance during deserialization.
     */
    public ExtractorWrapper()
        {
        }

    public ExtractorWrapper(ValueExtractor extractor, ServiceContext context, String sTable)
        {
        m_extractor = extractor;
        m_context   = context;
        m_sTable    = sTable;
        }

    /**
     * Return null for the NIL marker of a deleted row, else what the wrapped extractor returns.
     */
    public Object extract(Object o)
        {
        // A deleted row is stored as NIL, which is not a user value, so the wrapped extractor
        // never sees it.
        return Storage.NIL.equals(o) ? null : m_extractor.extract(o);
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        // The context is left out of equality and hashing because it is transient and not
        // serialized. Two wrappers are equal when their extractor and table match.
        if (o instanceof ExtractorWrapper)
            {
            ExtractorWrapper that = (ExtractorWrapper) o;

            return Base.equals(m_extractor, that.m_extractor)
                    && Base.equals(m_sTable, that.m_sTable);
            }
        return false;
        }

    public int hashCode()
        {
        // Uses the same two fields as equals, so equal wrappers hash alike.
        return (m_extractor == null ? 0 : m_extractor.hashCode())
                ^ (m_sTable == null ? 0 : m_sTable.hashCode());
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // The read order must match the order in writeExternal.
        m_extractor = (ValueExtractor) ExternalizableHelper.readObject(in);
        m_sTable    = (String) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_extractor);
        ExternalizableHelper.writeObject(out, m_sTable);
        }

    // ----- data members ---------------------------------------------------

    private ValueExtractor           m_extractor;
    /**
     * This field is not written by writeExternal, so it is null in a deserialized copy.
     */
    private transient ServiceContext m_context;
    private String                   m_sTable;
    }
