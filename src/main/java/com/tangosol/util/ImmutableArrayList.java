package com.tangosol.util;

import java.util.AbstractList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
* An unmodifiable list over an array; the array is not copied.
*/
public class ImmutableArrayList
        extends AbstractList
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a list over the array.
    */
    public ImmutableArrayList(Object[] ao)
        {
        m_ao = ao;
        }

    // ----- List interface -------------------------------------------------

    /**
    * {@inheritDoc}
    */
    public Object get(int i)
        {
        return m_ao[i];
        }

    /**
    * {@inheritDoc}
    */
    public int size()
        {
        return m_ao.length;
        }

    // ----- ImmutableArrayList methods -------------------------------------

    /**
    * Return an unmodifiable Set of the items.
    */
    public Set getSet()
        {
        return Collections.unmodifiableSet(new LinkedHashSet(this));
        }

    // ----- data members ---------------------------------------------------

    /**
    * The items.
    */
    private final Object[] m_ao;
    }
