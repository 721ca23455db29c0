package com.tangosol.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
* Views of collections whose items are converted as they are read.
*/
public class ConverterCollections
    {
    /**
    * Return a Set view whose items are the set's items converted up; items
    * given to the view are converted down.
    */
    public static Set getSet(Set set, Converter convUp, Converter convDown)
        {
        // The view reads through to the set; nothing is copied.
        return new ConverterSet(set, convUp, convDown);
        }

    // ----- inner class: ConverterSet --------------------------------------

    /**
    * A converting Set view.
    */
    public static class ConverterSet
            extends AbstractSet
        {
        /**
        * Construct the view of the set.
        */
        public ConverterSet(Set set, Converter convUp, Converter convDown)
            {
            m_set      = set;
            m_convUp   = convUp;
            m_convDown = convDown;
            }

        /**
        * {@inheritDoc}
        */
        public Iterator iterator()
            {
            // Each item is converted when next returns it; results are not cached, so every pass
            // converts again.
            final Iterator iter = m_set.iterator();
            return new Iterator()
                {
                public boolean hasNext()
                    {
                    return iter.hasNext();
                    }

                public Object next()
                    {
                    return m_convUp.convert(iter.next());
                    }

                public void remove()
                    {
                    // Removing through the view's iterator removes the underlying item.
                    iter.remove();
                    }
                };
            }

        /**
        * {@inheritDoc}
        */
        public int size()
            {
            // This is the underlying count even when convUp maps two items to equal values.
            return m_set.size();
            }

        /**
        * The underlying set.
        */
        private final Set m_set;

        /**
        * The converter from the underlying items to the view's.
        */
        private final Converter m_convUp;

        /**
        * The converter from the view's items to the underlying ones.
        */
        private final Converter m_convDown;
        }
    }
