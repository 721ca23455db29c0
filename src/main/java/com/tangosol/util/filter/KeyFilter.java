package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* A filter that matches the entries whose keys are in a given set.
*/
public class KeyFilter
        implements EntryFilter, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty KeyFilter for deserialization.
    */
    public KeyFilter()
        {
        }

    /**
    * Construct a KeyFilter of the keys.
    */
    public KeyFilter(Set setKeys)
        {
        m_setKeys = setKeys;
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the keys.
    */
    public Set getKeys()
        {
        return m_setKeys;
        }

    // ----- EntryFilter interface ------------------------------------------

    /**
    * Not supported: a KeyFilter only tests entries.
    */
    public boolean evaluate(Object o)
        {
        throw new UnsupportedOperationException("KeyFilter only tests entries");
        }

    /**
    * {@inheritDoc}
    */
    public boolean evaluateEntry(Map.Entry entry)
        {
        return m_setKeys.contains(entry.getKey());
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        Set setKeys = new HashSet();
        ExternalizableHelper.readCollection(in, setKeys, null);
        m_setKeys = setKeys;
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeCollection(out, m_setKeys);
        }

    // ----- data members ---------------------------------------------------

    /**
    * The keys to match.
    */
    private Set m_setKeys;
    }
