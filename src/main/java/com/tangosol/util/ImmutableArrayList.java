package com.tangosol.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

/**
* An unmodifiable list over an array; it is also a Set when its items are
* distinct.
*/
public class ImmutableArrayList
        extends AbstractList
        implements Set
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a list over the array; the array is not copied.
    */
    public ImmutableArrayList(Object[] ao)
        {
        // The list shares the array, so later changes to the array show in the list.
        m_ao = ao;
        }

    /**
    * Construct a list of a copy of the items ao[of] to ao[of + c - 1].
    */
    public ImmutableArrayList(Object[] ao, int of, int c)
        {
        // Throws if of is negative or past the end, or if c is negative; when of + c runs past the
        // end, the copy is padded with nulls.
        this(Arrays.copyOfRange(ao, of, of + c));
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

    /**
    * {@inheritDoc}
    */
    public Spliterator spliterator()
        {
        // List and Set both supply a default spliterator, so this class must choose one; it
        // reports ORDERED but not DISTINCT, since items may repeat.
        return Spliterators.spliterator(this, Spliterator.ORDERED);
        }

    // ----- ImmutableArrayList methods -------------------------------------

    /**
    * Return an unmodifiable Set of the items.
    */
    public Set getSet()
        {
        // Duplicates are dropped, keeping the order of first occurrence.
        return Collections.unmodifiableSet(new LinkedHashSet(this));
        }

    // ----- data members ---------------------------------------------------

    /**
    * The items.
    */
    private final Object[] m_ao;
    }
