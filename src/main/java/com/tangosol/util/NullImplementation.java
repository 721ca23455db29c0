package com.tangosol.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
* Implementations that do nothing.
*/
public class NullImplementation
    {
    /**
    * Return a Converter that returns what it is given.
    */
    public static Converter getConverter()
        {
        // The converter holds no state, so one shared instance serves every caller.
        return NullConverter.INSTANCE;
        }

    /**
    * Return a shared empty, unmodifiable ObservableMap.
    */
    public static ObservableMap getObservableMap()
        {
        // The map never changes, so it has no events to report and its listeners can be dropped.
        return NullObservableMap.INSTANCE;
        }

    // ----- inner class: NullConverter -------------------------------------

    /**
    * A Converter that returns what it is given.
    */
    public static class NullConverter
            implements Converter
        {
        /**
        * {@inheritDoc}
        */
        public Object convert(Object o)
            {
            return o;
            }

        /**
        * The shared instance.
        */
        public static final NullConverter INSTANCE = new NullConverter();
        }

    // ----- inner class: NullObservableMap ---------------------------------

    /**
    * An empty, unmodifiable ObservableMap that ignores listeners.
    */
    public static class NullObservableMap
            extends AbstractMap
            implements ObservableMap
        {
        /**
        * {@inheritDoc}
        */
        public Set entrySet()
            {
            // AbstractMap builds size, get, containsKey and iteration on this empty set. Its put
            // throws UnsupportedOperationException.
            return Collections.emptySet();
            }

        /**
        * {@inheritDoc}
        */
        public void addMapListener(MapListener listener)
            {
            }

        /**
        * {@inheritDoc}
        */
        public void removeMapListener(MapListener listener)
            {
            }

        /**
        * The shared instance.
        */
        public static final NullObservableMap INSTANCE = new NullObservableMap();
        }
    }
