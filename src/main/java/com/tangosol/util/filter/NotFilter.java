package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMapHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.Map;

/**
* A filter that negates another filter.
*/
public class NotFilter
        implements EntryFilter, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty NotFilter for deserialization.
    */
    public NotFilter()
        {
        }

    /**
    * Construct a NotFilter of the filter.
    */
    public NotFilter(Filter filter)
        {
        m_filter = filter;
        }

    // ----- EntryFilter interface ------------------------------------------

    /**
    * {@inheritDoc}
    */
    public boolean evaluate(Object o)
        {
        return !m_filter.evaluate(o);
        }

    /**
    * {@inheritDoc}
    */
    public boolean evaluateEntry(Map.Entry entry)
        {
        return !InvocableMapHelper.evaluateEntry(m_filter, entry);
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        m_filter = (Filter) ExternalizableHelper.readObject(in);
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_filter);
        }

    // ----- data members ---------------------------------------------------

    /**
    * The filter to negate.
    */
    private Filter m_filter;
    }
