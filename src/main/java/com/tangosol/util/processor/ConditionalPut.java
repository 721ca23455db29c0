package com.tangosol.util.processor;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.InvocableMapHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
* A processor that sets an entry's value if the entry passes a filter.
*/
public class ConditionalPut
        extends AbstractProcessor
        implements ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty ConditionalPut for deserialization.
    */
    public ConditionalPut()
        {
        }

    /**
    * Construct a ConditionalPut of the filter and value; fReturn asks for
    * the current value when the filter fails.
    */
    public ConditionalPut(Filter filter, Object oValue, boolean fReturn)
        {
        m_filter  = filter;
        m_oValue  = oValue;
        m_fReturn = fReturn;
        }

    // ----- EntryProcessor interface ---------------------------------------

    /**
    * Set the value and return null if the entry passes; else return the
    * current value if asked for, or null.
    */
    public Object process(InvocableMap.Entry entry)
        {
        if (InvocableMapHelper.evaluateEntry(m_filter, entry))
            {
            entry.setValue(m_oValue);
            return null;
            }
        return m_fReturn ? entry.getValue() : null;
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        m_filter  = (Filter) ExternalizableHelper.readObject(in);
        m_oValue  = ExternalizableHelper.readObject(in);
        m_fReturn = in.readBoolean();
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_filter);
        ExternalizableHelper.writeObject(out, m_oValue);
        out.writeBoolean(m_fReturn);
        }

    // ----- data members ---------------------------------------------------

    /**
    * The filter.
    */
    private Filter m_filter;

    /**
    * The value to set.
    */
    private Object m_oValue;

    /**
    * Whether to return the current value when the filter fails.
    */
    private boolean m_fReturn;
    }
