package com.tangosol.util;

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
        return NullConverter.INSTANCE;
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
    }
