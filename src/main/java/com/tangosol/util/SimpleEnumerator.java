package com.tangosol.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
* An Iterator and Enumeration over the items of an array.
*/
public class SimpleEnumerator
        implements Iterator, Enumeration
    {
    /**
    * Construct an enumerator over the array.
    */
    public SimpleEnumerator(Object[] ao)
        {
        // The array is kept as given, so later changes to it show up in the iteration.
        m_ao = ao;
        }

    /**
     * remove() is not overridden, so the Iterator default throws UnsupportedOperationException.
     */
    public boolean hasNext()
        {
        return m_iNext < m_ao.length;
        }

    public Object next()
        {
        if (!hasNext())
            {
            throw new NoSuchElementException();
            }
        // The index advances only after a successful read.
        return m_ao[m_iNext++];
        }

    public boolean hasMoreElements()
        {
        return hasNext();
        }

    public Object nextElement()
        {
        return next();
        }

    // ----- data members ---------------------------------------------------

    private Object[] m_ao;

    private int m_iNext;
    }
