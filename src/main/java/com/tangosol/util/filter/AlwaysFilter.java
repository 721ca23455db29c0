package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.Map;

/**
* A filter that matches everything.
*/
public class AlwaysFilter
        implements EntryFilter, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an AlwaysFilter.
    */
    public AlwaysFilter()
        {
        }

    // ----- EntryFilter interface ------------------------------------------

    /**
    * Return true.
    */
    public boolean evaluate(Object o)
        {
        return true;
        }

    /**
    * Return true.
    */
    public boolean evaluateEntry(Map.Entry entry)
        {
        return true;
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Any AlwaysFilter is equal to any other.
    */
    public boolean equals(Object o)
        {
        return o instanceof AlwaysFilter;
        }

    /**
    * {@inheritDoc}
    */
    public int hashCode()
        {
        return 11;
        }

    // ----- constants ------------------------------------------------------

    /**
    * The shared instance.
    */
    public static final AlwaysFilter INSTANCE = new AlwaysFilter();
    }
