package com.tangosol.util.aggregator;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.InvocableMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.Set;

/**
* An aggregator that counts the entries.
*/
public class Count
        implements InvocableMap.EntryAggregator, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a Count.
    */
    public Count()
        {
        }

    // ----- EntryAggregator interface --------------------------------------

    /**
    * Return the number of entries as an Integer.
    */
    public Object aggregate(Set setEntries)
        {
        // Counts the entries whatever their values, so an empty set gives 0. There is no state,
        // which is why readExternal and writeExternal stay empty.
        return Integer.valueOf(setEntries.size());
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
    }
