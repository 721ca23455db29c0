package com.tangosol.coherence.transaction.internal;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A serializable comparator that uses the natural order when it wraps none.
 */
public class ComparatorWrapper
        implements Comparator, Serializable
    {
    /**
     * The comparator may be null, in which case natural ordering is used.
     */
    public ComparatorWrapper(Comparator comparator)
        {
        m_comparator = comparator;
        }

    public Comparator getComparator()
        {
        return m_comparator;
        }

    public int compare(Object o1, Object o2)
        {
        Comparator comparator = m_comparator;

        // Without a comparator, o1 must be Comparable, or a ClassCastException is thrown.
        return comparator == null
                ? ((Comparable) o1).compareTo(o2)
                : comparator.compare(o1, o2);
        }

    // ----- data members ---------------------------------------------------

    private final Comparator m_comparator;
    }
