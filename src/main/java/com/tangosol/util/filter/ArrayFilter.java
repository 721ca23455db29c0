package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
* A filter that combines an array of filters.
*/
public abstract class ArrayFilter
        implements EntryFilter, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty ArrayFilter for deserialization.
    */
    public ArrayFilter()
        {
        }

    /**
    * Construct an ArrayFilter of the filters.
    */
    public ArrayFilter(Filter[] aFilter)
        {
        m_aFilter = aFilter;
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the array of filters itself (not a copy).
    */
    public Filter[] getFilters()
        {
        return m_aFilter;
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        Filter[] aFilter = new Filter[ExternalizableHelper.readInt(in)];
        for (int i = 0; i < aFilter.length; i++)
            {
            aFilter[i] = (Filter) ExternalizableHelper.readObject(in);
            }
        m_aFilter = aFilter;
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        Filter[] aFilter = m_aFilter;
        ExternalizableHelper.writeInt(out, aFilter.length);
        for (int i = 0; i < aFilter.length; i++)
            {
            ExternalizableHelper.writeObject(out, aFilter[i]);
            }
        }

    // ----- data members ---------------------------------------------------

    /**
    * The filters.
    */
    private Filter[] m_aFilter;
    }
