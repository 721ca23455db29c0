package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.InvocableMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.Map;

/**
* A filter that matches the entries that exist in their map.
*/
public class PresentFilter
        implements EntryFilter, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a PresentFilter.
    */
    public PresentFilter()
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
    * Match an entry unless it is an InvocableMap.Entry that is not present.
    */
    public boolean evaluateEntry(Map.Entry entry)
        {
        return !(entry instanceof InvocableMap.Entry)
                || ((InvocableMap.Entry) entry).isPresent();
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
    * Any PresentFilter is equal to any other.
    */
    public boolean equals(Object o)
        {
        return o instanceof PresentFilter;
        }

    /**
    * {@inheritDoc}
    */
    public int hashCode()
        {
        return 13;
        }

    // ----- constants ------------------------------------------------------

    /**
    * The shared instance.
    */
    public static final PresentFilter INSTANCE = new PresentFilter();
    }
